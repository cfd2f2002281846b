// Stand-in for the union login/pay SDK (com.ssjj.fnsdk): pay result listener.
package com.ssjj.fnsdk.core.listener;

public interface SsjjFNPayListener {
	void onSucceed();
	void onFailed(String msg);
	void onCancel();
}
