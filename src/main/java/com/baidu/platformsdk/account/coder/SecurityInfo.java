package com.baidu.platformsdk.account.coder;

/** The masked mail address or phone number a security code was sent to. */
public class SecurityInfo {
	private String email;
	private String phoneNo;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
}
