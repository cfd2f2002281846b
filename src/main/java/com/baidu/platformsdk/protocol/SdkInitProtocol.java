/*
 * Runs the SDK's start-up handshake: it builds a request whose device and app identifiers are
 * encrypted with a freshly generated session key, and then turns the server's reply into stored
 * session and configuration state. buildBody creates the key and signs it with the public key held
 * by ProtocolContext, and getResponseKey hands that same key back to ProtocolCoder. tryRecover
 * branches on the result code. A success installs a SessionCrypto and applies versions, server
 * time, URLs and feature switches to ProtocolContext, ConstantSetting, AccountUtils and static
 * holders. Other codes store a new public key, correct the clock or follow one redirect, recorded
 * in configReady and redirected.
 */
package com.baidu.platformsdk.protocol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.common.util.CommonParam;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.config.SdkBaiduConfig;
import com.baidu.platformsdk.protocol.crypto.AesCipher;
import com.baidu.platformsdk.protocol.crypto.Base64Encoder;
import com.baidu.platformsdk.protocol.crypto.SignUtil;
import com.baidu.platformsdk.utils.AccountUtils;
import com.baidu.platformsdk.utils.AppVersionUtil;
import com.baidu.platformsdk.utils.DeviceInfoUtil;
import com.baidu.platformsdk.utils.JsonUtil;
import com.baidu.platformsdk.utils.LogUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handshake protocol with no decoded result value (Void); instances come only from newInstance
 * because the constructor is private.
 */
public class SdkInitProtocol extends ProtocolCoder<Void> {

	/**
	 * Passed to setActId by newInstance.
	 */
	private static final short PROTOCOL_VERSION = 1;

	/**
	 * 创建协议实例
	 * 
	 * @param context
	 *            context
	 * @return 协议实例
	 */
	public static SdkInitProtocol
			newInstance(final Context context, boolean redirected) {
		// Binds the instance to ProtocolConstants.sdkInitUrl and the shared ProtocolContext. A
		// caller that passes redirected as true gets an instance whose tryRecover will not follow
		// another 1004 redirect.
		SdkInitProtocol protocol = new SdkInitProtocol(context,
				ProtocolConstants.sdkInitUrl, ProtocolContext.getInstance());
		protocol.setEncryptType(ENCRYPT_RAW);
		protocol.setActId((short) PROTOCOL_VERSION);
		protocol.redirected = redirected;
		return protocol;
	}

	private SdkInitProtocol(Context context, String url,
			ProtocolContext protocolContext) {
		super(context, url, protocolContext);
	}

	/**
	 * Session key for one request and response pair: buildBody replaces it on every call,
	 * putEncrypted encrypts with it, getResponseKey returns it, and a successful reply stores it
	 * in SessionCrypto. It is null until buildBody has run.
	 */
	private byte[] sessionKey;

	@Override
	protected JSONObject buildBody(ProtocolContext protocolContext)
			throws JSONException {
		// The field must be set before any putEncrypted call, because putEncrypted reads
		// this.sessionKey rather than the local copy.
		sessionKey = generateKey();
		byte[] sessionKey = this.sessionKey;

		JSONObject body = new JSONObject();

		Context context = getContext();

		// SignUtil.sign is given the server public key from ProtocolContext and the session key,
		// and the result is Base64-encoded. A 1002 reply replaces that public key, so the next
		// buildBody signs with the new one.
		String sign =
				Base64Encoder.encode(
						SignUtil.sign(protocolContext.getPublicKey(getContext()), sessionKey));
		body.put("Sign", sign);

		// Each putEncrypted field is AES-encrypted with the session key and Base64-encoded. A null
		// or empty identifier is still sent as the encryption of an empty string, so the key is
		// present unless encryption throws.
		putEncrypted(protocolContext, body,
				"AppKey",
				protocolContext.getAppKey());

		putEncrypted(protocolContext, body, "IMSI",
				getImsi(context));

		putEncrypted(protocolContext, body, "IMEI",
				getImei(context));

		putEncrypted(protocolContext, body, "AdId",
				getAdId(context));

		putEncrypted(protocolContext, body, "MAC1",
				getMac1(context));

		putEncrypted(protocolContext, body, "MAC",
				getMac(context));

		putEncrypted(protocolContext, body, "ICCID",
				getIccid(context));

        putEncrypted(protocolContext, body, "MCC",
                DeviceInfoUtil.getMcc(context));

        putEncrypted(protocolContext, body, "MNC",
                DeviceInfoUtil.getMnc(context));

		putEncrypted(protocolContext, body, "CUID_ENCRYPT",
				getChannelId(context));
        putEncrypted(protocolContext, body, "DeviceId",
                DeviceInfoUtil.getDeviceId(context));

		// These three fields go in plain text, outside the session-key encryption.
		body.put("AccountTypePrefer",
				String.valueOf(protocolContext.getAccountTypePrefer(context)));

		body.put("AppVersionName",
				AppVersionUtil.getVersionName(getContext()));

		body.put("AppVersionCode",
				AppVersionUtil.getVersionCode(getContext()));

		return body;
	}

	/**
	 * Reads the CUID through CommonParam; any exception or a null result becomes an empty string,
	 * which putEncrypted then encrypts as usual.
	 */
	private static String getChannelId(Context context) {
        String result = "";
        try {
            result = CommonParam.getCUID(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
		if (result == null) {
            result = "";
        }
		return result;
	}

	/**
	 * 加密并放入网络参数
	 * 
	 * @param protocolContext
	 * @param body
	 * @param key
	 * @param value
	 */
	private void
	putEncrypted(final ProtocolContext protocolContext,
			JSONObject body, String key, String value) {
		// On any exception the key is simply left out of the body and the request goes on; every
		// specific catch block below does the same as the final Exception one.
		try {
			if (TextUtils.isEmpty(value)) {
                value = "";
            }
			// Example: "abc" becomes the UTF-8 bytes 61 62 63, is encrypted with sessionKey, and
			// the cipher bytes are stored as Base64 text under the given key.
			value =
					Base64Encoder.encode(AesCipher.encrypt(sessionKey, value.getBytes("utf-8")));
			body.put(key, value);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成短密钥
	 * 
	 * @return 密钥
	 */
	static private byte[] generateKey() {
		// Delegates to AesCipher; buildBody stores the result as the key for this request.
		return AesCipher.generateKey();
	}

	@Override
	protected byte[] getResponseKey() {
		// Returns the key from the latest buildBody, so a reply must be read by the same instance
		// that built its request, and before it builds another.
		return sessionKey;
	}

	/**
	 * Set by the 1002, 1003 and 1004 branches of tryRecover and never cleared here; read through
	 * getRequestKey.
	 */
	private boolean configReady = false;
	/**
	 * Starts from newInstance's argument and becomes true after one followed 1004 redirect; read
	 * through buildHeader.
	 */
	private boolean redirected = false;

	@Override
	protected boolean tryRecover(ProtocolContext protocolContext,
			int resultCode, MutablePair<String, Void> result, JSONObject body) {
		// The base handling runs first for every result code; the branches below add to it.
		super.tryRecover(protocolContext, resultCode, result, body);

		String backCallUrl = JsonUtil.getString(body,
				"SdkSysBackCallUrl");

		// A 1004 carrying SdkSysBackCallUrl is followed only once per instance: the URL is stored,
		// both flags are set and true is returned. A second 1004, or one without a URL, reaches
		// the final else and returns true.
		if (resultCode == 1004 && !TextUtils
				.isEmpty(backCallUrl) && !redirected) {

			ProtocolConstants.setBackCallUrl(backCallUrl);

			configReady = true;
			redirected = true;

			LogUtils.info("BaiduPlatformSDK",
					" sys url redirection.");
			return true;
		} else {
			// Success path. The session id and SdkConfig are both checked before anything is
			// stored, so a bad reply returns false without touching ProtocolContext or
			// ConstantSetting.
			if (resultCode == 0) {
				String sessionIdText =
						JsonUtil.getString(body,
								"SessionId");
				if (!TextUtils.isEmpty(sessionIdText)) {

					byte[] sessionIdRemote = null;
					try {
						sessionIdRemote = sessionIdText.getBytes("utf-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Only a session id of exactly 32 UTF-8 bytes is accepted; a 31-character id,
					// for example, goes to the else branch and reports a format error for
					// SessionId.
					if (sessionIdRemote != null && sessionIdRemote.length == 16
							* 2) {

						// Pairs the server's session id with the key this instance generated; it
						// is installed only together with a valid SdkConfig.
						SessionCrypto crypto = new SessionCrypto();
						crypto.setSessionId(sessionIdRemote);
						crypto.setSessionKey(sessionKey);

						SdkBaiduConfig sdkConfig =
								parseSdkBaiduConfig(protocolContext,
										getContext(), body);
						// A missing SdkConfig, or an empty app id, app key or tpl in it, stops
						// here with a format message, and none of the later settings are applied.
						if (sdkConfig != null) {

						    protocolContext.setSdkBaiduConfig(sdkConfig);
							protocolContext.setSessionCrypto(getContext(),
									crypto);

							result.first = "ok";
							
							TagRecorder.retryTag(getContext());
						} else {
							result.first = formatMessage("SdkConfig");
							return false;
						}

						// These flags are true only for the exact string "1"; a missing field
						// turns them off rather than keeping an earlier value.
						String guideToBaidu =
								JsonUtil.getString(body,
										"GuideUserToBaidu");
						
						ConstantSetting.getInstance()
								.setGuideUserToBaidu("1".equals(guideToBaidu));
						ConstantSetting.getInstance().setLoginSwitches(body);

						ProtocolConstants
								.setPayUrlState("1".equals(
										JsonUtil.getString(body,
												"PayUrlState")));

						// Only a positive KeepAliveTime replaces HeartbeatConfig.keepAliveTime;
						// zero, negative or missing values leave the current value in place.
						Number val =
								JsonUtil.getNumber(body,
										"KeepAliveTime");
						if (val != null && val.longValue() > 0)
							HeartbeatConfig.keepAliveTime = val.longValue();

						// From here on the helpers skip bad or missing input without making the
						// success path fail; the version helpers only log when their value is
						// absent.
						applyBackCallUrl(protocolContext, getContext(), body);
						
						applySeda(body);

						if (!applyBasicConfigVer(protocolContext,
								getContext(), body)) {
							LogUtils.debug("BaiduPlatformSDK",
									"format BasicConfigVer");
						}

						if (!applyServerTime(protocolContext, body)) {
							LogUtils.debug("BaiduPlatformSDK",
									"format ServerTime");
						}

						if (!applyErrorDescVer(protocolContext,
								getContext(), body)) {
							LogUtils.debug("BaiduPlatformSDK",
									"format ErrorDescVer");
						}

						if (!applyPayConfigVer(protocolContext,
								getContext(), body)) {
							LogUtils.debug("BaiduPlatformSDK",
									"format PayConfigVer");
						}

						if (!applyRealNameAuthVer(protocolContext,
								getContext(), body)) {
							LogUtils.debug("BaiduPlatformSDK",
									"format RealNameAuthVer");
						}
						
						// saveConfig runs once here, after the setters above that write into
						// protocolContext; the switches that follow write to ConstantSetting and
						// AccountUtils instead.
						persistConfig(protocolContext, getContext());
						
						applyBridetraConfig(protocolContext, getContext(), body);

						apply91Config(protocolContext, getContext(), body);

						applyPerfConfig(protocolContext, getContext(), body);

						applyRealNameSettings(getContext(), body);

						applySchemes(getContext(), body);

						// 绑定手机号码开关标示位，接口返回"sdk_bindPhoneFlag":{"isOpen":"1"}
						applyBindPhoneFlag(getContext(), body);

						return true;
					} else {
						result.first =
								formatMessage("SessionId");
						return false;
					}
				} else {
					result.first = absentMessage("SessionId");
					return false;
				}
			} else if (resultCode == 1002) {
				// 1002 replaces the public key that the next buildBody signs with; without PubKey
				// the call fails with an absent message.
				String pubKeyTxt = JsonUtil.getString(body,
						"PubKey");

				if (!TextUtils.isEmpty(pubKeyTxt)) {
					protocolContext
							.setPublicKey(getContext(), pubKeyTxt);

					configReady = true;
					return true;
				} else {
					result.first = absentMessage("PubKey");
					return false;
				}
			} else if (resultCode == 1003) {
				// 1003 asks ProtocolContext to correct the system time and marks configReady;
				// nothing is read from the body.
				protocolContext.fixSysTime(getContext());
				
				configReady = true;
				return true;
			} else {
				// Any other result code, including a repeated 1004, is left to the base handling
				// and reported as true here.
				return true;
			}
		}
	}

    /**
     * Reads ConfigureVersion.ErrorDescVer and returns false when the object or the value is
     * missing or empty, which tryRecover only logs.
     */
    private boolean applyErrorDescVer(ProtocolContext context,
            Context applicationContext, JSONObject body) {
        JSONObject configVersion = body.optJSONObject("ConfigureVersion");
        if (configVersion != null) {
            String version = JsonUtil.getString(configVersion,
                    "ErrorDescVer");
            if (!TextUtils.isEmpty(version)) {
                context.setErrorDescVer(applicationContext, version);
                return true;
            }
        }
        return false;
    }

    /**
     * Same pattern as applyErrorDescVer, for PayConfigVer.
     */
    private boolean applyPayConfigVer(ProtocolContext context,
            Context applicationContext, JSONObject body) {
        JSONObject configVersion = body.optJSONObject("ConfigureVersion");
        if (configVersion != null) {
            String version = JsonUtil.getString(configVersion,
                    "PayConfigVer");
            if (!TextUtils.isEmpty(version)) {
                context.setPayConfigVer(applicationContext, version);
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the other version helpers, a non-numeric value is stored as 0 and still returns true:
     * "3" stores 3, while "v3" stores 0.
     */
    private boolean applyRealNameAuthVer(ProtocolContext context,
            Context applicationContext, JSONObject body) {
        JSONObject configVersion = body.optJSONObject("ConfigureVersion");
        if (configVersion != null) {
            String s = JsonUtil.getString(configVersion,
                    "RealNameAuthVer");
            if (!TextUtils.isEmpty(s)) {
                int i = 0;
                try {
                    i = Integer.valueOf(s);
                } catch (Exception e) {
                }
                AccountUtils.setRealNameAuthVer(applicationContext, i);
                return true;
            }
        }
        return false;
    }

    private void persistConfig(ProtocolContext context,
                                Context applicationContext) {
        context.saveConfig(applicationContext);
    }

    /**
     * The trimmed BackCallUrl is stored only if java.net.URL accepts it; text without a known
     * protocol, such as a bare host name, throws MalformedURLException and is dropped.
     */
    private boolean applyBackCallUrl(ProtocolContext context,
                               Context applicationContext, JSONObject body) {
        String s = JsonUtil.getString(body, "BackCallUrl");
        if (s != null) {
            s = s.trim();
        }
        if (!TextUtils.isEmpty(s)) {
            URL url = null;
            try {
                url = new URL(s);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                url = null;
            }
            if (url == null) {
                return false;
            }
            ProtocolConstants.setBackCallUrl(s);
            return true;
        }
        return false;
    }
    
    /**
     * A non-empty Seda replaces the static ProtocolConstants.seda; an empty or missing one keeps
     * the old value.
     */
    private boolean applySeda(JSONObject body) {
        String s = JsonUtil.getString(body, "Seda");
        if (!TextUtils.isEmpty(s)) {
            ProtocolConstants.seda = s;
            return true;
        }
        return false;
    }

    /**
     * Same pattern as applyErrorDescVer, for BasicConfigVer.
     */
    private boolean applyBasicConfigVer(ProtocolContext context,
            Context applicationContext, JSONObject body) {
        JSONObject configVersion = body.optJSONObject("ConfigureVersion");
        if (configVersion != null) {
            String version = JsonUtil.getString(configVersion,
                    "BasicConfigVer");
            if (!TextUtils.isEmpty(version)) {
                context.setBasicConfigVer(applicationContext, version);
                return true;
            }
        }
        return false;
    }

    /**
     * Needs SdkConfig with its nested section whose appid, appkey and tpl are all non-empty; any
     * gap or exception yields null, which makes tryRecover fail.
     */
    private SdkBaiduConfig parseSdkBaiduConfig(ProtocolContext context, Context applicationContext, JSONObject body) {
        try {
            JSONObject sdkConfigJson = body.optJSONObject("SdkConfig");
            if (sdkConfigJson == null) {
                return null;
            }
            JSONObject sdkBaiduJson = sdkConfigJson.optJSONObject("sdk_baidu");
            if (sdkBaiduJson == null) {
                return null;
            }
    
            String appId = JsonUtil.getString(sdkBaiduJson, "appid");
            String appKey = JsonUtil.getString(sdkBaiduJson, "appkey");
            String tpl = JsonUtil.getString(sdkBaiduJson, "tpl");
    
            if (TextUtils.isEmpty(appId)) {
                return null;
            }
            if (TextUtils.isEmpty(appKey)) {
                return null;
            }
            if (TextUtils.isEmpty(tpl)) {
                return null;
            }
    
            SdkBaiduConfig sdkConfig = new SdkBaiduConfig();
            sdkConfig.setAppId(appId);
            sdkConfig.setAppKey(appKey);
            sdkConfig.setTpl(tpl);
    
            return sdkConfig;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    private void applyBridetraConfig(ProtocolContext context, Context applicationContext, JSONObject body) {
        // The open switch is reset to true on every call, and only an Open of exactly "0" turns it
        // off, so a missing section leaves it on. OpenLogin is written only when the section
        // exists, and is true only for "1".
        ConstantSetting.getInstance().setBridetraOpen(true);
        try {
            JSONObject sdkConfigJson = body.optJSONObject("SdkConfig");
            if (sdkConfigJson == null) {
                return;
            }
            JSONObject bridetraJson = sdkConfigJson.optJSONObject("sdk_bridetra");
            if (bridetraJson == null) {
                return;
            }
    
            String open = JsonUtil.getString(bridetraJson, "Open");
            String openLogin = JsonUtil.getString(bridetraJson, "OpenLogin");
    
            if ("0".equals(open)) {
                ConstantSetting.getInstance().setBridetraOpen(false);
            }
            AccountUtils.setBridetraOpenLogin(applicationContext, "1".equals(openLogin));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * When SdkConfig.sdk_91 exists, its OpenLogin is stored as true for "1" and false for any
	 * other or missing value; without the section the stored setting is untouched.
	 */
	private void apply91Config(ProtocolContext context, Context applicationContext, JSONObject body) {
        try {
            JSONObject sdkConfigJson = body.optJSONObject("SdkConfig");
            if (sdkConfigJson == null) {
                return;
            }
            JSONObject sdk91Json = sdkConfigJson.optJSONObject("sdk_91");
            if (sdk91Json == null) {
                return;
            }

            String openLogin = JsonUtil.getString(sdk91Json, "OpenLogin");

            if ("1".equals(openLogin)) {
                AccountUtils.set91OpenLogin(applicationContext, true);
            } else {
                AccountUtils.set91OpenLogin(applicationContext, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Perf is turned on only for an Open of "1" and off for any other value; a missing section
	 * leaves ConstantSetting unchanged.
	 */
	private void applyPerfConfig(ProtocolContext context,
			Context applicationContext, JSONObject body) {
		try {
			JSONObject sdkConfigJson = body.optJSONObject("SdkConfig");
			if (sdkConfigJson == null) {
				return;
	        }
			JSONObject perfJson = sdkConfigJson.optJSONObject("sdk_perf");
			if (perfJson == null) {
				return;
			}

			String open = JsonUtil.getString(perfJson, "Open");

			if ("1".equals(open)) {
			    ConstantSetting.getInstance().setPerfOpen(true);
            } else {
                ConstantSetting.getInstance().setPerfOpen(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Open and Force are true only for "1"; CheckWay works the other way round, so only "2" sets
	 * false and a missing value sets true.
	 */
	private void applyRealNameSettings(Context applicationContext, JSONObject body) {
        try {
            JSONObject sdkConfigJson = body.optJSONObject("SdkConfig");
            if (sdkConfigJson == null) {
                return;
            }
            JSONObject realName = sdkConfigJson.optJSONObject("sdk_RealNameAuth");
            if (realName == null) {
                return;
            }

            String open = JsonUtil.getString(realName, "Open");
            ConstantSetting.getInstance().setRealNameAuthOpen("1".equals(open));

            String force = JsonUtil.getString(realName, "Force");
            ConstantSetting.getInstance().setRealNameAuthForce("1".equals(force));

            String checkWay = JsonUtil.getString(realName, "CheckWay");
            ConstantSetting.getInstance().setRealNameAuthCheckWay(!"2".equals(checkWay));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Joins the non-empty scheme values, each followed by '#': for schemes "a", "" and "b" the
	 * stored string is "a#b#". Nothing is saved if every scheme is empty, and an element that is
	 * not an object throws and is caught, so no partial string is saved.
	 */
	private void applySchemes(Context applicationContext, JSONObject body) {
        StringBuffer sb = new StringBuffer();
        try {
            JSONObject sdkConfigJson = body.optJSONObject("SdkConfig");
            if (sdkConfigJson == null) {
                return;
            }
            JSONArray schemes = sdkConfigJson.optJSONArray("sdk_scheme");
            if (schemes == null) {
                return;
            }

            JSONObject scheme;
            for (int i = 0; i < schemes.length(); i ++) {
                scheme = (JSONObject) schemes.get(i);
                String tmp = JsonUtil.getString(scheme, "scheme");
                if (!TextUtils.isEmpty(tmp)) {
                    sb.append(tmp);
                    sb.append("#");
                }
            }

            String realScheme = sb.toString();

            if (!TextUtils.isEmpty(realScheme)) {
                AccountUtils.setSchemes(applicationContext, realScheme);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * 绑定手机号码开关标示位，接口返回"sdk_bindPhoneFlag":{"isOpen":"1"}
	 * @param applicationContext
	 * @param body
	 */
	private void applyBindPhoneFlag(Context applicationContext, JSONObject body) {
		// An isOpen of exactly "1" turns binding on and any other value turns it off, while a
		// missing section leaves the current setting.
		try {
			JSONObject sdkConfigJson = body.optJSONObject("SdkConfig");
			if (sdkConfigJson == null) {
				return;
			}
			JSONObject realName = sdkConfigJson.optJSONObject("sdk_bindPhoneFlag");
			if (realName == null) {
				return;
			}

			String open = JsonUtil.getString(realName, "isOpen");
			ConstantSetting.getInstance().setBindPhoneOpen("1".equals(open));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses ServerTime as yyyy-MM-dd HH:mm:ss in the device's default time zone and passes the
	 * milliseconds to ServerClock; an unparsable string returns false and leaves the clock
	 * unchanged.
	 */
	@SuppressLint("SimpleDateFormat")
    private boolean applyServerTime(ProtocolContext context, JSONObject body) {
        String serverTime = JsonUtil.getString(body,
                "ServerTime");
        if (!TextUtils.isEmpty(serverTime)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = sdf.parse(serverTime);
                ServerClock.setServerTime(date.getTime());
                return true;
            } catch (ParseException e) {
                
            }
        }
        return false;
    }

    /**
     * getImei, getAdId and getImsi each turn a null or empty identifier into an empty string.
     */
    private static String getImei(Context context) {
		String imei = DeviceInfoUtil.getImei(context);
		if (!TextUtils.isEmpty(imei))
			return imei;
		else
			return "";
	}

	private static String getAdId(Context context) {
		String adId = DeviceInfoUtil.getAdId(context);
		if (!TextUtils.isEmpty(adId))
			return adId;
		else
			return "";
	}

	private static String getImsi(Context context) {
		String imsi = DeviceInfoUtil.getImsi(context);
		if (!TextUtils.isEmpty(imsi))
			return imsi;
		else
			return "";
	}

	/**
	 * Keeps only letters and digits and upper-cases them, so "ab-12" becomes "AB12"; null or empty
	 * input gives an empty string.
	 */
	private static String getMac1(Context context) {
		String macAddr = DeviceInfoUtil.getMac1(context);
		if (!TextUtils.isEmpty(macAddr)) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < macAddr.length(); i++) {
				char c = macAddr.charAt(i);
				if (Character.isLetterOrDigit(c))
					sb.append(c);
			}
			String fmtMacAddr = sb.toString().toUpperCase(Locale.getDefault());
			return fmtMacAddr;
		} else
			return "";
	}

    /**
     * Apps targeting an SDK level above 22 reuse getMac1, so MAC and MAC1 carry the same value; at
     * 22 and below, the other DeviceInfoUtil reading gets the same normalisation.
     */
    private static String getMac(Context context) {
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        if (targetSdkVersion > 22) {
            return getMac1(context);
        } else {
            String macAddr = DeviceInfoUtil.getMac(context);
            if (!TextUtils.isEmpty(macAddr)) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < macAddr.length(); i++) {
                    char c = macAddr.charAt(i);
                    if (Character.isLetterOrDigit(c))
                        sb.append(c);
                }
                String fmtMacAddr = sb.toString().toUpperCase(Locale.getDefault());
                return fmtMacAddr;
            } else
                return "";
        }
    }

	/**
	 * Only null is mapped to an empty string here; an empty value passes through, and putEncrypted
	 * treats it the same way.
	 */
	private static String getIccid(Context context) {
		String simNum = DeviceInfoUtil.getIccid(context);
		if (simNum == null)
			return "";
		return simNum;
	}

	/**
	 * Returns configReady, which becomes true once this instance has handled a 1002, 1003 or 1004
	 * reply.
	 */
	public boolean getRequestKey() {
		return configReady;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getUrl() {
		// Re-reads the static sdkInitUrl on each call and uses it when it is non-empty; otherwise
		// it falls back to the URL given to the base class.
		if (!TextUtils.isEmpty(ProtocolConstants.sdkInitUrl))
			return ProtocolConstants.sdkInitUrl;
		else
			return super.getUrl();
	}

	/**
	 * Returns redirected, which is true after a followed 1004 redirect or when newInstance was
	 * given true.
	 */
	public boolean buildHeader() {
		return redirected;
	}

}
