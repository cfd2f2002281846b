package com.baidu.sapi2.dto;

/** Stands in for the passport SDK's phone registration request. */
public class PhoneRegDTO {
	public boolean noPwd;
	public String phoneNumber;
	public String regCode;
}
