// Stand-in for the union login/pay SDK (com.ssjj.fnsdk): the product of one purchase.
package com.ssjj.fnsdk.core.entity;

public class SsjjFNProduct {
	public String uid, productName, productDesc, price, productCount, productId, coinName;
	public String callbackInfo, serverId, roleName, roleId, level;
	public int rate;
}
