/*
 * Turns a request into a binary packet for an HTTP exchange, and turns the server's reply back
 * into a result code, a description and typed data. On the way out, encodeRequest builds a 64-byte
 * header and appends the JSON from buildBody, sent raw, gzipped or AES-encrypted. This header
 * holds the session request key, encryption type, action id, a checksum slice and the app id,
 * while applyHeaders adds device and channel HTTP headers. On the way in, onReceive Base64-decodes
 * the reply, checks the header status and checksum, decodes and parses the payload, and stores the
 * outcome in resultCode, resultDesc and extraData. dispatchCallback must run afterwards to pass
 * that stored outcome to the callback and then to onResult, while subclasses supply getUrl,
 * buildBody, tryRecover and onResult.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.platformsdk.AssistActivity;
import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.CallbackInvoker;
import com.baidu.platformsdk.ErrorDialogActivity;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.protocol.crypto.AesCipher;
import com.baidu.platformsdk.protocol.crypto.ByteConverter;
import com.baidu.platformsdk.protocol.crypto.DigestUtil;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.JsonUtil;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.SdkTypeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic over T, the extra data a subclass extracts from a reply; each decode leaves its outcome
 * in instance fields that dispatchCallback later reads.
 */
public class ProtocolCoder<T> {

	/**
	 * Encryption types accepted by setEncryptType; the chosen value is written to request header
	 * byte 34, and decodeByType matches the same values against byte 0 of a reply.
	 */
	public static final int ENCRYPT_RAW = 0;

	public static final int ENCRYPT_GZIP = 1;

	public static final int ENCRYPT_AES = 4;

	/**
	 * Length of the request key copied into the request header, and also the length of a reply
	 * header: the reply payload and its checksum both start at this offset.
	 */
	private final static int SESSION_KEY_SIZE = 32;

	private final static int TOKEN_SIZE = 32;

	/**
	 * Size of the request header from buildHeader; a request with no body is exactly these 64
	 * bytes.
	 */
	private final static int FIXED_HEADER_SIZE = 64;

	private static final String CHARSET = "utf-8";

	private Context context;

	/**
	 * Set to true just before onReceive starts the error activity for an ErrorCode of -5000.
	 */
	protected boolean showingErrorDialog = false;

	private String url;

	private ProtocolContext protocolContext;

	private ICallback<T> callback;

	/**
	 * -1 means unset: buildHeader then leaves byte 34 at zero, and encodeBody returns no body.
	 */
	private int encryptType = -1;

	/**
	 * Integer.MIN_VALUE until a result is stored; a header-only reply with status 0 leaves it
	 * there, and the -5000 path resets it to this while the dialog is pending.
	 */
	private int resultCode = Integer.MIN_VALUE;

	private String resultDesc;

	private T extraData;

	/**
	 * -1 means unset, which leaves header bytes 35-36 zero.
	 */
	private short actId = -1;

	private int appId = -1;

	protected ProtocolCoder(Context context, String url,
			ProtocolContext protocolContext) {
		this.url = url;
		// Only the application context is kept; the error activity is started from it, which is
		// why that intent carries FLAG_ACTIVITY_NEW_TASK.
		this.context = context.getApplicationContext();
		this.protocolContext = protocolContext;
		this.appId = protocolContext.getAppId();
	}

	/**
	 * A non-empty value from the getUrl hook replaces the constructor URL and is kept in the
	 * field, so later calls still return it if the hook then returns empty.
	 */
	final String resolveUrl() {
		String url = this.getUrl();
		if (!TextUtils.isEmpty(url)) {
			this.url = url;
		}
		return this.url;
	}

	protected final Context getContext() {
		return context;
	}

	/**
	 * Null when the context has no session; buildHeader then leaves the first 32 header bytes
	 * zero.
	 */
	private final byte[] getRequestKey() {
		SessionCrypto sc = protocolContext.getSessionCrypto();
		if (null == sc) {
			return null;
		}
		return sc.getRequestKey();
	}

	/**
	 * This key feeds AES both when decoding replies and when encoding request bodies; null makes
	 * aesDecrypt and aesEncrypt throw IllegalArgumentException.
	 */
	protected byte[] getResponseKey() {
		SessionCrypto sc = protocolContext.getSessionCrypto();
		if (null == sc) {
			return null;
		}
		return sc.getResponseKey();
	}

	protected final ProtocolContext getProtocolContext() {
		return this.protocolContext;
	}

	protected void logResult(int resultCode, String resultDesc, T extraData) {
		LogUtils.logMessage("BaiduPlatformSDK", "ACT:" + actId + "," + "resultCode:" + resultCode + "," + "resultDesc:"
                + resultDesc);
	}

	final void setCallback(ICallback<T> callback) {
		this.callback = callback;
	}

	/**
	 * Order is log, then the given callback, then the onResult hook; a null callback still reaches
	 * onResult, but an exception from the callback is printed and skips onResult.
	 */
	final void dispatchCallback(ICallback<T> callback) {
		try {
			logResult(this.resultCode, this.resultDesc, this.extraData);
			if (null != callback) {
				callback.onCallback(this.resultCode, this.resultDesc,
						this.extraData);
			}
			onResult(this.resultCode, this.resultDesc, this.extraData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void cancelRequest(ICallback<T> callback) {
		LogUtils.logMessage("BaiduPlatformSDK", "request cancel");
	}

	/**
	 * Leaves extraData as it was; setResultWithData replaces all three values.
	 */
	final void setResult(int resultCode, String resultDesc) {
		this.resultCode = resultCode;
		this.resultDesc = resultDesc;
	}

	final void setResultWithData(int resultCode, String resultDesc, T extraData) {
		this.resultCode = resultCode;
		this.resultDesc = resultDesc;
		this.extraData = extraData;
	}

	public final int getResultCode() {
		return resultCode;
	}

	public final String getResultDesc() {
		return resultDesc;
	}

	public final T getExtraData() {
		return extraData;
	}

	/**
	 * Accepts only 0, 1 and 4, and any other value throws RuntimeException; encodeBody builds a
	 * body only for these three types.
	 */
	protected final void setEncryptType(int encryptType) {
		this.encryptType = encryptType;
		switch (this.encryptType) {
		case ENCRYPT_RAW:
		case ENCRYPT_GZIP:
		case ENCRYPT_AES:
			break;
		default:
			throw new RuntimeException("unknown et.");
		}
	}

	protected final void setActId(short actId) {
		this.actId = actId;
	}
	
	short getActId() {
		return this.actId;
	}

	/**
	 * Reads the type from byte 0 and decodes everything after the 32-byte header; any exception,
	 * such as a missing AES key, yields null, which onReceive reports as a decrypt error.
	 */
	private byte[] decryptPayload(byte[] datas) {
		int packageType = readHeaderType(datas);
		byte[] result = null;
		try {
			result = decodeByType(packageType, datas, SESSION_KEY_SIZE,
					datas.length - (SESSION_KEY_SIZE));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The reply carries 4 characters of the payload's hex digest: byte 7 gives where the slice
	 * starts in the digest, and bytes 8-11 hold the characters.
	 */
	private boolean verifyChecksum(byte[] datas) {
		try {
			byte[] payload = new byte[datas.length - (SESSION_KEY_SIZE)];
			System.arraycopy(datas, (SESSION_KEY_SIZE), payload, 0,
					payload.length);
			String crc = DigestUtil.hexDigest(payload);
			if (crc != null) {
				// Example: byte 7 equal to 10 compares digest characters 10-13 with bytes 8-11,
				// ignoring case; a slice past the digest's end, or a negative byte that makes
				// substring throw, gives false.
				byte off = datas[7];
				int end = off + 4;
				if (end <= crc.length()) {
					crc = crc.substring(off, end);
					byte[] bs = new byte[4];
					System.arraycopy(datas, 8, bs, 0, bs.length);
					String bsStr = new String(bs, CHARSET);
					if (bsStr.equalsIgnoreCase(crc)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private byte[] base64Decode(byte[] datas){
		try {
			// Malformed Base64 throws and is turned into null, which onReceive reports as a
			// decrypt error.
			return Base64.decode(datas, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private JSONObject parseJson (byte[] datas){
		try {
			// The cast sits inside the try, so a top-level value that is not a JSON object also
			// yields null.
			return (JSONObject) JsonUtil.parse(datas, CHARSET);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Every exit stores its outcome with setResult or setResultWithData rather than returning it;
	 * size, Base64, checksum, decoding and JSON failures all become code -2 with the localized
	 * data-error text.
	 */
	final void onReceive(byte[] datas) {
		String resultDescription = null;

		if (datas.length == 0) {
			resultDescription = formatError("receive size error");
			setResult(-2, resultDescription);
			return;
		}

		datas = base64Decode(datas);
		if (datas == null) {
			resultDescription = formatError("decrypt error");
			setResult(-2, resultDescription);
			return;
		}

		// A reply shorter than the 32-byte header cannot hold the status and checksum fields read
		// below.
		if (datas.length < SESSION_KEY_SIZE) {
			resultDescription = formatError("receive size error");
			setResult(-2, resultDescription);
			return;
		}
		// Any non-zero status ends decoding here, after handleResultCode has invalidated the
		// session for 2 or the token for 18; the context then maps the status to the stored code
		// and text.
		int packageId = readSessionId(datas);
		if (handleResultCode(packageId)) {
			// a non-zero status in the header is resolved by the protocol context
			MutablePair<Integer, String> result = protocolContext.resolveError(getContext(),
					packageId);
			setResult(result.first, result.second);
			return;
		}
		// A header-only reply with status 0 has no body, so the stored result is left untouched.
		if (datas.length == SESSION_KEY_SIZE) {
			return;
		}
		if (!verifyChecksum(datas)) {
			resultDescription = formatError("checksum error");
			setResult(-2, resultDescription);
			return;
		}

		datas = decryptPayload(datas);
		if (null == datas) {
			resultDescription = formatError("decrypt error");
			setResult(-2, resultDescription);
			return;
		}

		final JSONObject jsonObject = parseJson(datas);
		LogUtils.logClassMessage(ProtocolCoder.class, "Post: 下行 : ACT = "+this.actId + (jsonObject == null ? "" : jsonObject));
		LogUtils.logMessage("ProtocolCoder", "Post: 下行 : ACT = "+this.actId + (jsonObject == null ? "" : jsonObject));
		if (null == jsonObject) {
			resultDescription = formatError("json error");
			setResult(-2, resultDescription);
			return;
		}
		
		// optString with a null fallback returns null for an absent key, and isEmpty treats null
		// and empty alike.
		String resultCodeStr = jsonObject.optString("ResultCode", null);
		if(TextUtils.isEmpty(resultCodeStr)){
			resultDescription = absentMessage("ResultCode");
			setResult(-2, resultDescription);
			return;
		}
		
		int resultCode = -2;
		try {
			// A non-numeric ResultCode such as "ok" stores -2 with the format message.
			resultCode = Integer.parseInt(resultCodeStr);
		} catch (NumberFormatException e) {
			resultDescription = formatMessage("ResultCode");
			setResult(-2, resultDescription);
			return;
		}
		
		// parse ResultDesc
		String resultDesc = jsonObject.optString("Result", null);
		// onFailure
		if (resultCode != 0) {
			// A non-zero ResultCode records an analytics event with the action id and whole reply,
			// and stores code and Result text; the ErrorCode and tryRecover steps below can still
			// replace this result.
			Hashtable<String, String> tables = new Hashtable<String, String>();
			tables.put("actid", String.valueOf(getActId()));
			tables.put("msg", jsonObject.toString());
			BiRecorder.record("sdkErrV", tables);
			setResult(resultCode, resultDesc);
		}

		String errorCodeStr = jsonObject.optString("ErrorCode", null);
		int errorCode = -2;
		try {
			// An absent ErrorCode makes optString return null, and Integer.parseInt(null) throws
			// NumberFormatException, so -2 applies.
			errorCode = Integer.parseInt(errorCodeStr);
		} catch (NumberFormatException e) {
			errorCode = -2;
		}

		// ErrorCode -5000 hands the outcome to a dialog; if Content, BtnOneMsg or a numeric
		// BtnOneType is missing, the method returns with the reset result and shows nothing.
		if (errorCode == -5000) {
			setResult(Integer.MIN_VALUE, "");
			JSONObject errorJson = jsonObject.optJSONObject("ErrorMsg");
			if (errorJson == null) {
				return;
			}

			String errorContent = errorJson.optString("Content", null);
			if (TextUtils.isEmpty(errorContent)) {
				return;
			}

			String btnOneMsg = errorJson.optString("BtnOneMsg", null);
			if (TextUtils.isEmpty(btnOneMsg)) {
				return;
			}

			String btnOneTypeStr = errorJson.optString("BtnOneType", null);
			if (TextUtils.isEmpty(btnOneTypeStr)) {
				return;
			}

			int btnOneType = -2;
			try {
				btnOneType = Integer.parseInt(btnOneTypeStr);
			} catch (NumberFormatException e) {
				return;
			}

			String btnOneUrl = errorJson.optString("BtnOneUrl", null);
			ErrorMessage errorMessage = new ErrorMessage();
			errorMessage.setContent(errorContent);
			errorMessage.setBtnOneMsg(btnOneMsg);
			errorMessage.setBtnOneType(btnOneType);
			errorMessage.setBtnOneUrl(btnOneUrl);

			String btnTwoMsg = errorJson.optString("BtnTwoMsg", null);
			int tempCode = -2;
			String btnTwoUrl = null;
			// The second button is added only when BtnTwoMsg is present and BtnTwoType parses;
			// otherwise the message keeps one button.
			if (!TextUtils.isEmpty(btnTwoMsg)) {
				String btnTwoTypeStr = errorJson.optString("BtnTwoType", null);
				btnTwoUrl = errorJson.optString("BtnTwoUrl", null);
				if (!TextUtils.isEmpty(btnTwoTypeStr)) {
					try {
						tempCode = Integer.parseInt(btnTwoTypeStr);
						errorMessage.setBtnTwoMsg(btnTwoMsg);
						errorMessage.setBtnTwoType(tempCode);
						errorMessage.setBtnTwoUrl(btnTwoUrl);
					} catch (NumberFormatException e) {
					}
				}
			}
			this.showingErrorDialog = true;
			final String finalResultDesc = resultDesc;
			final int finalResultCode = resultCode;
			LogUtils.logClassMessage(ProtocolCoder.class, "start show error dialog");
			Intent intent = new Intent(context,
					AssistActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("bundle_key_error_msg", errorMessage);
			// When the dialog finishes, code -5001 runs tryRecover on this reply's JSON,
			// preferring the reply's Result text over the hook's text, and any other code stores
			// -2 with empty text; both then dispatch to the callback field set by setCallback.
			AssistActivity.setInvoker(new CallbackInvoker(
					new ICallback<T>() {

						@SuppressWarnings("unchecked")
						@Override
						public void onCallback(int resultCode, String data,
								T extraData) {
							LogUtils.logClassMessage(ProtocolCoder.class, "cannel dialog" + data);
							if (resultCode == -5001) {
								MutablePair<String, T> pair = new MutablePair<String, T>(
										null, null);
								if (!tryRecover(protocolContext, finalResultCode,
										pair, jsonObject)) {
									setResult(-2,
											pair.first);
								} else {
									String resultDesc = TextUtils
											.isEmpty(finalResultDesc) ? pair.first
											: finalResultDesc;
									setResultWithData(finalResultCode, resultDesc,
											pair.second);
								}
							} else {
								setResult(-2, "");
							}
							dispatchCallback(callback);
						}
					}, ErrorDialogActivity.class));
			context.startActivity(intent);
			// Returns with the reset result in place; the final outcome comes from the dialog
			// callback.
			return;
		}
		
		// Reached for every ErrorCode except -5000, whether ResultCode was zero or not; tryRecover
		// gets the parsed ResultCode and fills pair with text and data.
		MutablePair<String, T> pair = new MutablePair<String, T>(null, null);
		if (tryRecover(protocolContext, resultCode, pair, jsonObject)) {
			String resultDesc2 = resultDesc;
			// Example: Result absent and the hook sets pair.first to X, so X is stored with the
			// ResultCode and pair.second.
			if(TextUtils.isEmpty(resultDesc)){
				resultDesc2 = pair.first;
			}
			setResultWithData(resultCode, resultDesc2, pair.second);
			return;
		}

		// tryRecover returned false, so its pair.first, null if the hook never set it, becomes the
		// description for code -2.
		resultDescription = pair.first;
		setResult(-2, resultDescription);
	}

	/**
	 * Decodes the payload according to the package type.
	 */
	private byte[] decodeByType(int packageType, byte[] datas, int offset,
			int length) throws Exception {
		// An unknown type falls through to null; the AES case uses the response key.
		switch (packageType) {
		case ENCRYPT_RAW:
			byte[] result = new byte[length];
			System.arraycopy(datas, offset, result, 0, result.length);
			return result;
		case ENCRYPT_GZIP:
			return gunzip(datas, offset, length);
		case ENCRYPT_AES:
			return aesDecrypt(getResponseKey(), datas, offset, length);
		default:
			// noop
		}
		return null;
	}

	/**
	 * gzip 解压缩
	 * 
	 * @param data
	 * @return
	 */
	private static byte[] gunzip(byte[] data, int offset, int length) {
		byte[] result = null;
		ByteArrayOutputStream baos = null;
		GZIPInputStream gzipIS = null;
		try {
			baos = new ByteArrayOutputStream(length);
			ByteArrayInputStream bais = new ByteArrayInputStream(data, offset,
					length);
			gzipIS = new GZIPInputStream(bais);
			byte[] buff = new byte[1024];
			int n = 0;
			// Reads 1024-byte chunks until end of stream; any exception, such as a truncated or
			// non-gzip payload, leaves result null.
			while ((n = gzipIS.read(buff)) != -1) {
				baos.write(buff, 0, n);
			}
			result = baos.toByteArray();
			baos.close();
		} catch (Exception e) {

		} finally {
			if (null != gzipIS) {
				try {
					gzipIS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * aes解密
	 * 
	 * @param data
	 * @return
	 */
	private static byte[] aesDecrypt(byte[] aes, byte[] data, int offset,
			int length) {
		// A null key throws instead of returning null; decryptPayload catches it.
		if (aes == null) {
			throw new IllegalArgumentException("Invalid Session");
		}
		byte[] result = new byte[length];
		System.arraycopy(data, offset, result, 0, result.length);
		try {
			result = AesCipher.decrypt(aes, result);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	private static int readHeaderType(byte[] data) {
		// The byte is returned signed, so values 128-255 become negative and match no type in
		// decodeByType.
		return data[0];
	}

	private static int readSessionId(byte[] data) {
		byte[] sessionIdByte = new byte[4];
		// Bytes 3-6 are converted by ByteConverter.bytesToInt; handleResultCode treats the result
		// as a status, with 0 meaning success.
		System.arraycopy(data, 3, sessionIdByte, 0, 4);
		return ByteConverter.bytesToInt(sessionIdByte);
	}

	final void applyHeaders(HttpURLConnection connection) {
		addDefaultHeaders(connection);
	}

	protected static void addHeader(String key, String value, HttpURLConnection connection) {
		// Values are percent-encoded with Uri.encode, so a space in a model name travels as %20;
		// addRequestProperty adds a value rather than replacing an existing one for the key.
		connection.addRequestProperty(key, Uri.encode(value));
	}

	/**
	 * Debug is sent only for the debug domain, and SDKType only when SdkTypeUtil returns something
	 * other than -1.
	 */
	private void addDefaultHeaders(HttpURLConnection connection) {
		addHeader("Platform", "2", connection);
		// sdk 版本号
		addHeader("SDKVersion", "4.3.1", connection);
		// 手机系统版本
		addHeader("FWVersion", Build.VERSION.RELEASE, connection);
		// 型号
		addHeader("PhoneType", android.os.Build.MODEL, connection);
		// 分辨率
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Pixel width and height joined by x, for example 1080x1920.
		addHeader("Resolution", dm.widthPixels+"x"+dm.heightPixels, connection);
		// 是否WiFi 0:否，1:是
		addHeader("Network", String.valueOf(isWifi(context) ? 1 : 0), connection);
		// 是否越狱,0:否，1:是
		addHeader("Jailbreak", String.valueOf(isRoot() ? 1 : 0), connection);
		// 渠道ID
		addHeader("ChannelID", getChannelId(context), connection);
		// 是否服务器测试包
		if (ProtocolConstants.domain == BDPlatformSetting.Domain.DOMAIN_DEBUG) {
			addHeader("Debug", String.valueOf(1), connection);
		}

		// SDK类型
		int sdkType = SdkTypeUtil.getSdkType(context);
		if(sdkType != -1){
			addHeader("SDKType", String.valueOf(sdkType), connection);
		}
	}

	private String getChannelId(Context context) {
		return protocolContext.getChannelId(context);
	}

	/**
	 * check whether the network is wifi
	 * 
	 * @param context
	 * @return return true,if wifi connected
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// True only when WiFi network info exists and is both available and connected.
		if (wifi != null && wifi.isAvailable() && wifi.isConnected())
			return true;
		else
			return false;
	}

	/**
	 * root access is not checked; always returns false
	 * 
	 * @return false
	 */
	public static boolean isRoot() {
		return false;
	}

	/**
	 * Layout: bytes 0-31 request key, 32-33 the short 3, 34 encryption type, 35-36 action id,
	 * 37-41 checksum start and characters filled by buildPacket, 42-45 app id; fields still at -1
	 * stay zero.
	 */
	private byte[] buildHeader() {
		byte[] headers = new byte[FIXED_HEADER_SIZE];
		Arrays.fill(headers, (byte) 0);
		byte[] requestKeys = getRequestKey();
		if (requestKeys != null) {
			// Copies exactly 32 bytes, so a shorter request key makes arraycopy throw.
			System.arraycopy(requestKeys, 0, headers, 0, 32);
		}
		byte[] headerType = ByteConverter.shortToBytes((short) 3);
		System.arraycopy(headerType, 0, headers, 32, 2);
		if (this.encryptType != -1) {
			headers[34] = (byte) this.encryptType;
		}
		if (this.actId != -1) {
			byte[] actIdByte = ByteConverter.shortToBytes(this.actId);
			System.arraycopy(actIdByte, 0, headers, 35, 2);
		}
		if (this.appId != -1) {
			byte[] appIdByte = ByteConverter.intToBytes(this.appId);
			System.arraycopy(appIdByte, 0, headers, 42, 4);
		}
		return headers;
	}

	private byte[] buildPacket(byte[] headers, String json)
			throws InvalidKeyException, NoSuchPaddingException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, Exception {
		// A null or empty body returns the bare 64-byte header.
		if (TextUtils.isEmpty(json)) {
			return headers;
		}
		byte[] payload = encodeBody(json);
		Random random = new Random();
		// A start of 0 to 28 picks a 4-character digest slice: start 28 takes characters 28-31, so
		// any digest of 32 or more hex characters fits and a shorter one returns null. A 100-byte
		// payload gives a 164-byte packet.
		int endIndex = random.nextInt(29);
		headers[37] = (byte) (endIndex);
		String crc = DigestUtil.hexDigest(payload);
		if (crc == null || crc.length() < endIndex + 4) {
			return null;
		}
		crc = crc.substring(endIndex, endIndex + 4);
		byte[] crcBytes = crc.getBytes(CHARSET);
		System.arraycopy(crcBytes, 0, headers, 38, 4);

		byte[] packet = new byte[headers.length + payload.length];
		System.arraycopy(headers, 0, packet, 0, headers.length);
		System.arraycopy(payload, 0, packet, headers.length, payload.length);
		return packet;
	}

	private byte[] encodeBody(String json) throws InvalidKeyException,
			NoSuchPaddingException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, Exception {
		byte[] body = json.getBytes(CHARSET);
		// An unset type falls past every branch and returns null.
		if (this.encryptType == ENCRYPT_RAW) {
			return body;
		} else if (this.encryptType == ENCRYPT_GZIP) {
			return gzip(json);
		} else if (this.encryptType == ENCRYPT_AES) {
			body = aesEncrypt(getResponseKey(), json.getBytes(CHARSET));
			return body;
		}
		return null;
	}

	/**
	 * aes加密
	 * 
	 * @param data
	 * @return
	 */
	private static byte[] aesEncrypt(byte[] aes, byte[] data)
			throws InvalidKeyException, NoSuchPaddingException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, Exception {
		if (aes == null) {
			throw new IllegalArgumentException("Invalid Session");
		}
		byte[] result = AesCipher.encrypt(aes, data);
		return result;
	}

	private static byte[] gzip(String json) {
		try {
			byte[] e = json.getBytes(CHARSET);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream ungzip = new GZIPOutputStream(out);
			ungzip.write(e);
			ungzip.flush();
			// Closing the gzip stream writes its trailer, so toByteArray must come after close; an
			// IOException returns null.
			ungzip.close();
			byte[] result = out.toByteArray();
			return result;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Any exception from building the header or body, or from encoding, is printed and turns into
	 * null; a null body from buildBody sends the header alone.
	 */
	final byte[] encodeRequest() {
		try {
			byte[] headers = buildHeader();
			JSONObject json = buildBody(getProtocolContext());
			String jsonStr = null;
			if (json != null) {
				jsonStr = json.toString();
			}
			LogUtils.logClassMessage(ProtocolCoder.class,
                    "Post: 上行 : ACT = " + this.actId + (jsonStr == null ? "" : jsonStr));
			LogUtils.logMessage("ProtocolCoder",
                    "Post: 上行 : ACT = " + this.actId + (jsonStr == null ? "" : jsonStr));
			return buildPacket(headers, jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	final String formatError(String msg) {
		return dataErrorMessage("%s", msg);
	}

	protected final String absentMessage(String ele) {
		return dataErrorMessage("%s %s", "absent", ele);
	}

	protected final String formatMessage(String ele) {
		return dataErrorMessage("%s %s", "format", ele);
	}

	protected final String illegalMessage(String ele) {
		return dataErrorMessage("%s %s", "illegal", ele);
	}

	protected final String dataErrorMessage(String format, Object... args) {
		final Context context = getContext();
		// The localized string is found by resource name through ResourceHelper at call time.
		int resId = ResourceHelper.getStringId(context,"bdp_request_data_error");
		String result = context.getString(resId);
		return result;
	}

	protected final String netErrorMessage(String format, Object... args) {
		final Context context = getContext();
		// Same lookup as dataErrorMessage, for the network-error string.
		int resId = ResourceHelper.getStringId(context,"bdp_request_net_error");
		String result = context.getString(resId);
		return result;
	}

	/**
	 * Returns true for any non-zero status, including 2 and 18 after their invalidation, and false
	 * only for 0.
	 */
	protected final boolean handleResultCode(int resultCode) {
		switch (resultCode) {
		case 2:
			protocolContext.invalidate(context, "session invalid 2");
			protocolContext.onSessionInvalid(getContext(), resultCode);
			break;
		case 18:
			protocolContext.invalidate(context, "accesstoken invalid 18");
			protocolContext.onAccessTokenInvalid(getContext(), resultCode);
			break;
		}

		Log.i("GameService", "ProtocolCoder :" + resultCode);

		if (0 == resultCode) {
			return false;
		}

		return true;
	}

	
	
	
	
	
	//=============================================方便重写的函数=======================================//
	
	protected String getUrl(){
		// Override to supply the endpoint; null or empty keeps the constructor URL, as resolveUrl
		// shows.
		return null;
	}
	
	
	protected JSONObject buildBody(ProtocolContext context) throws JSONException{
		// Override to supply the request JSON; null sends a header-only packet.
		return null;
	}
	
	/**
	 * Called by dispatchCallback after the callback, with the same stored values.
	 */
	protected void onResult(int resultCode, String resultDesc, T extraData) {
		
	}

	protected boolean tryRecover(ProtocolContext protocolContext, int resultCode, MutablePair<String, T> pair,
			JSONObject json) {
		// Override to accept a reply: put text in pair.first and data in pair.second and return
		// true; false makes onReceive store -2 with pair.first. The -5000 dialog callback also
		// calls it when the dialog returns -5001.
		return false;
	}

}
