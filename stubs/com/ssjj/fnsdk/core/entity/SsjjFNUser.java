// Stand-in for the union login/pay SDK (com.ssjj.fnsdk): a signed-in user.
package com.ssjj.fnsdk.core.entity;

public class SsjjFNUser {
	public String uid;
	public String name;
	public String ext;
}
