// Stand-in for the union login/pay SDK (com.ssjj.fnsdk): the channel's generated config.
package com.ssjj.fnsdk.platform;

public class FNConfig {
	public static String fn_platformId = "0";
	public static String fn_platformTag = "standin";
}
