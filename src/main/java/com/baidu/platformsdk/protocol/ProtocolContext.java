/*
 * Holds the per-process request state behind one instance that getInstance, getDefault, create and
 * obtain all return, so a change made through any of them is seen by all. App id, key and channel
 * start from system properties; the public key is also written to private SharedPreferences, the
 * config versions only when saveConfig is called, and the session lives only in memory. Token and
 * login events are passed on to the passport context, and header status codes are turned into
 * string resources.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.config.SdkBaiduConfig;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.LogUtils;

/**
 * What every request carries: app id and key, channel, the server's public key, the session,
 * and the config versions the server last named.
 */
public class ProtocolContext {
	private static final String PREFS = "bdp_protocol";
	private static final ProtocolContext INSTANCE = new ProtocolContext();

	/**
	 * Integer.getInteger falls back to 1001 when the property is missing or cannot be decoded as
	 * an integer.
	 */
	private int appId = Integer.getInteger("bdp.appid", 1001);
	private String appKey = System.getProperty("bdp.appkey", "zmxy-app-key");
	private String channelId = System.getProperty("bdp.channel", "baidu");
	private String publicKey;
	private SessionCrypto sessionCrypto;
	private SdkBaiduConfig sdkBaiduConfig;
	private String basicConfigVer;
	private String errorDescVer;
	private String payConfigVer;

	public static ProtocolContext getInstance() {
		return INSTANCE;
	}

	public static ProtocolContext getDefault() {
		return INSTANCE;
	}

	public static ProtocolContext create() {
		return INSTANCE;
	}

	public static ProtocolContext obtain() {
		return INSTANCE;
	}

	public int getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setApp(int appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	/**
	 * The context is not read; the value comes from the bdp.channel property at creation.
	 */
	public String getChannelId(Context context) {
		return channelId;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The key the server last sent, else the setting "bdp.pubkey". */
	public synchronized String getPublicKey(Context context) {
		// Loaded once: after the first call the field is non-null, even when the result is the
		// empty string, so prefs and the property are not read again.
		if (publicKey == null) {
			publicKey = prefs(context).getString("pubkey", System.getProperty("bdp.pubkey", ""));
		}
		return publicKey;
	}

	public synchronized void setPublicKey(Context context, String key) {
		publicKey = key;
		// apply writes to disk in the background; the field is updated first, so getPublicKey sees
		// the new key at once.
		prefs(context).edit().putString("pubkey", key).apply();
	}

	public synchronized SessionCrypto getSessionCrypto() {
		return sessionCrypto;
	}

	public synchronized void setSessionCrypto(SessionCrypto crypto) {
		sessionCrypto = crypto;
	}

	public void setSessionCrypto(Context context, SessionCrypto crypto) {
		setSessionCrypto(crypto);
	}

	/** Session set-up is needed while there is no session. */
	public boolean needsPreAction() {
		// True again after invalidate clears the session.
		return getSessionCrypto() == null;
	}

	public void invalidate(Context context, String reason) {
		LogUtils.logMessage(LogUtils.TAG, "session invalidated: " + reason);
		setSessionCrypto((SessionCrypto) null);
	}

	public void onSessionInvalid(Context context, int status) {
	}

	/** The server no longer knows the access token: the login state is lost. */
	public void onAccessTokenInvalid(Context context, int status) {
		// Notifies with the token-invalid text first, then logs the user out.
		BDPlatformPassportContext.getInstance().notifyLoginStateInvalid(context,
				context.getString(ResourceHelper.getStringId(context, "bdp_error_token_invalid")));
		BDPlatformPassportContext.getInstance().logoutUser(context);
	}

	/** Text for a non-zero status in a response header. */
	public MutablePair<Integer, String> resolveError(Context context, int status) {
		// For example status 2 gives the session text, 18 the token text, and 7 the generic
		// request-data text; if the named string is absent the id is 0 and getString throws.
		String name = status == 2 ? "bdp_error_session_invalid"
				: status == 18 ? "bdp_error_token_invalid" : "bdp_request_data_error";
		return new MutablePair<Integer, String>(status, context.getString(ResourceHelper.getStringId(context, name)));
	}

	public int getAccountTypePrefer(Context context) {
		return BDPlatformPassportContext.getInstance().getUIDPreferType(context);
	}

	/**
	 * Alias of getAccountTypePrefer.
	 */
	public int getAccountPreferType(Context context) {
		return getAccountTypePrefer(context);
	}

	public void setSdkBaiduConfig(SdkBaiduConfig config) {
		sdkBaiduConfig = config;
	}

	public SdkBaiduConfig getSdkBaiduConfig() {
		return sdkBaiduConfig;
	}

	/** The server found the device clock off; the server clock is used for time stamps. */
	public void fixSysTime(Context context) {
		LogUtils.logMessage(LogUtils.TAG, "server asked to fix the clock");
	}

	/**
	 * The version setters only keep values in memory; saveConfig writes them.
	 */
	public void setBasicConfigVer(Context context, String version) {
		basicConfigVer = version;
	}

	public String getBasicConfigVersion() {
		return basicConfigVer;
	}

	public void setErrorDescVer(Context context, String version) {
		errorDescVer = version;
	}

	public void setPayConfigVer(Context context, String version) {
		payConfigVer = version;
	}

	public String getPayConfigVer() {
		return payConfigVer;
	}

	public void saveConfig(Context context) {
		// A null version passed to putString removes that key from the preferences.
		prefs(context).edit().putString("basic_ver", basicConfigVer).putString("error_ver", errorDescVer)
				.putString("pay_ver", payConfigVer).apply();
	}

	public void setLoginUser(Context context, LoginUser user) {
		BDPlatformPassportContext.getInstance().updateNewLoginUser(context, user);
	}

	public void saveLoginUser(Context context, LoginUser user) {
		BDPlatformPassportContext.getInstance().saveUserLoginRecord(context, user);
	}

	/** 36005: the stored auto-login sign is no longer valid; it is dropped. */
	public void clearAutoLoginToken(Context context, AutoLoginToken token) {
		// Marks the token invalid with the current time in milliseconds.
		BDPlatformPassportContext.getInstance().setAutoLoginTokenInvalid(context, token, System.currentTimeMillis());
	}

	public void handleMissingToken(Context context, AutoLoginToken token) {
		// Alias of clearAutoLoginToken.
		clearAutoLoginToken(context, token);
	}

	/** 36100: the account must log in with Baidu now; its stored Baidu login is disabled. */
	public void disableAutoLoginToken(Context context, AutoLoginToken token) {
		// Marks this token's stored login invalid through setBdussInvalid, with the current time.
		BDPlatformPassportContext.getInstance().setBdussInvalid(context, token, System.currentTimeMillis());
	}

	public void handleInvalidToken(Context context, AutoLoginToken token) {
		// Alias of disableAutoLoginToken.
		disableAutoLoginToken(context, token);
	}
}
