package com.baidu.platformsdk.account.util;

/** Called once the user has read the account-forbidden notice. */
public interface ForbiddenCallback {
	void onCallback();
}
