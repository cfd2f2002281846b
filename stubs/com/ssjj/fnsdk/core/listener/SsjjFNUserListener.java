// Stand-in for the union login/pay SDK (com.ssjj.fnsdk): account listener.
package com.ssjj.fnsdk.core.listener;

import com.ssjj.fnsdk.core.entity.SsjjFNUser;

public interface SsjjFNUserListener {
	void onLoginSucceed(SsjjFNUser user);
	void onLoginFailed(String msg);
	void onLoginCancel();
	void onLogout();
	void onLogoutException(String msg);
	void onSwitchUser(SsjjFNUser user);
}
