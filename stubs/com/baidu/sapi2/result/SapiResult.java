package com.baidu.sapi2.result;

/** Stands in for the passport SDK's result base: a code (0 = done) and its message. */
public class SapiResult {
	int resultCode;
	String resultMsg;

	public SapiResult set(int code, String msg) {
		resultCode = code;
		resultMsg = msg;
		return this;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}
}
