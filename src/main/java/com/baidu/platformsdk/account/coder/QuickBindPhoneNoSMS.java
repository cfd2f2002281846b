package com.baidu.platformsdk.account.coder;

/** The SMS a user sends to bind the phone: the number to send to and its text. */
public class QuickBindPhoneNoSMS {
	private String smsNumber;
	private String smsContent;

	public void setSmsNumber(String smsNumber) {
		this.smsNumber = smsNumber;
	}

	public void setSmsContent(String smsContent) {
		this.smsContent = smsContent;
	}
}
