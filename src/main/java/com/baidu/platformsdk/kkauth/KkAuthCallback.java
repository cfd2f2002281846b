package com.baidu.platformsdk.kkauth;

/** The KK app's sign-in result: 0 with the code, 1 with a reason (app missing or too old). */
public interface KkAuthCallback {
	void onCallback(int resultCode, String codeOrReason);
}
