package com.baidu.sapi2;

/** Stands in for the passport SDK's session record: the signed-in passport account. */
public class SapiAccount {
	public String uid;
	public String username;
	public String bduss;
}
