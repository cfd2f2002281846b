// Stand-in for the union login/pay SDK (com.ssjj.fnsdk): init result listener.
package com.ssjj.fnsdk.core.listener;

public interface SsjjFNInitListener {
	void onSucceed();
	void onFailed(String msg);
}
