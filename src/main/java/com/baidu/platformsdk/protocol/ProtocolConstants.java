package com.baidu.platformsdk.protocol;

import com.baidu.platformsdk.BDPlatformSetting;

/**
 * Server addresses and switches. The server is a setting: system property "bdp.server"
 * (default http://127.0.0.1:8650/); setServer re-points every address. The cloud game is one too:
 * system property "bdp.cloudGame" (default false); setCloudGame sets its three names.
 */
public class ProtocolConstants {
	public static BDPlatformSetting.Domain domain = BDPlatformSetting.Domain.DOMAIN_ONLINE;

	public static String sdkInitUrl;
	public static String payUrl;
	public static String PAY_URL;
	public static String ACCOUNT_URL;
	public static String SERVER_URL;
	public static String PROTOCOL_URL;
	public static String AUTHENTICATE_URL;

	public static String seda;
	public static boolean payUrlState;
	public static boolean cloudLoginEnabled = true;
	public static boolean cloudGame;
	public static boolean isCloudGame;
	public static boolean cloudMode;
	public static boolean newBalanceProtocol;
	public static boolean useAlternateChannelAct;
	public static boolean skipWeixinCheck;

	static {
		setServer(System.getProperty("bdp.server", "http://127.0.0.1:8650/"));
		setCloudGame(Boolean.getBoolean("bdp.cloudGame"));
	}

	public static void setCloudGame(boolean on) {
		cloudGame = on;
		isCloudGame = on;
		cloudMode = on;
	}

	public static void setServer(String base) {
		sdkInitUrl = base + "init";
		setBackCallUrl(base + "api");
	}

	/** The address the server names for all requests after init. */
	public static void setBackCallUrl(String url) {
		payUrl = url;
		PAY_URL = url;
		ACCOUNT_URL = url;
		SERVER_URL = url;
		PROTOCOL_URL = url;
		AUTHENTICATE_URL = url;
	}

	public static void setPayUrlState(boolean state) {
		payUrlState = state;
	}

	public static void setCloudLoginEnabled(boolean enabled) {
		cloudLoginEnabled = enabled;
	}
}
