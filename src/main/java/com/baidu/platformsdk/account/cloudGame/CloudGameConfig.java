package com.baidu.platformsdk.account.cloudGame;

/** The last login the cloud-game host pushed. */
public class CloudGameConfig {
	public static String uid;
	public static String ip;
	public static String appId;
	public static volatile String accessToken;
}
