package com.baidu.platformsdk.wxpay;

/** The result of a WeChat or QQ sign-in: 0 with the code (and QQ's token), 1/2 plugin missing or too old, 3 cancelled. */
public interface IAuthCallback {
	void onCallback(int resultCode, String resultDesc, String authCode, String token);
}
