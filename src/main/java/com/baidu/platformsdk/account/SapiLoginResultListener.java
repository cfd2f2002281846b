package com.baidu.platformsdk.account;

/** The result of a passport web page: 0 when the passport session is signed in. */
public interface SapiLoginResultListener {
	void onCallback(int resultCode, String resultDesc, Object data);
}
