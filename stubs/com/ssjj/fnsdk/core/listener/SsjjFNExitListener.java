// Stand-in for the union login/pay SDK (com.ssjj.fnsdk): exit listener.
package com.ssjj.fnsdk.core.listener;

public interface SsjjFNExitListener {
	void onCompleted();
}
