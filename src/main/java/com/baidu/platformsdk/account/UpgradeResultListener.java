package com.baidu.platformsdk.account;

/** The result of one guest-upgrade page, for the upgrade screen that holds it. */
public interface UpgradeResultListener {
	void onCallback(int resultCode, String resultDesc, Object data);
}
