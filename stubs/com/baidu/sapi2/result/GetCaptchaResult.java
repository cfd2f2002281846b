package com.baidu.sapi2.result;

/** Stands in for the passport SDK's captcha result. */
public class GetCaptchaResult extends SapiResult {
	public byte[] captchaImage;
}
