package com.baidu.platformsdk.wxpay;

/** The result of a plugin request: 0 done, else an error with its text. */
public interface IPayCallback {
	void onCallback(int resultCode, String resultDesc);
}
