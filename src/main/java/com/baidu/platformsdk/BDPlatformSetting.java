package com.baidu.platformsdk;

/**
 * Settings the game hands to the SDK.
 */
public class BDPlatformSetting {
	public enum Domain {
		DOMAIN_ONLINE, DOMAIN_DEBUG
	}
}
