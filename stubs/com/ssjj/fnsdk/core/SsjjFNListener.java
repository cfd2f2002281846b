// Stand-in for the union login/pay SDK (com.ssjj.fnsdk): callback of a special API.
package com.ssjj.fnsdk.core;

public interface SsjjFNListener {
	void onCallback(int code, String msg, SsjjFNParams params);
}
