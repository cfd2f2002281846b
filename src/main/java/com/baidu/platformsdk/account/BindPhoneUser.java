package com.baidu.platformsdk.account;

/** Whether the logged-in user has a phone bound. */
public class BindPhoneUser {
	private final boolean hasPhoneNum;

	public BindPhoneUser(boolean hasPhoneNum) {
		this.hasPhoneNum = hasPhoneNum;
	}

	public boolean isHasPhoneNum() {
		return hasPhoneNum;
	}
}
