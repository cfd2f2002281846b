// Stand-in for the union login/pay SDK (com.ssjj.fnsdk): names of optional SDK functions.
package com.ssjj.fnsdk.core.entity;

public class SsjjFNTag {
	public static final String FUNC_logout = "logout";
	public static final String FUNC_switchUser = "switchUser";
	public static final String FUNC_showPlatformExitDialog = "showPlatformExitDialog";
}
