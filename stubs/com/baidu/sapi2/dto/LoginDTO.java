package com.baidu.sapi2.dto;

/** Stands in for the passport SDK's login request. */
public class LoginDTO {
	public String account;
	public String password;
	public String captcha;
	public LoginType loginType;

	public enum LoginType {
		MERGE, PHONE, USERNAME
	}
}
