// Stand-in for the union login/pay SDK (com.ssjj.fnsdk): version-check listener.
package com.ssjj.fnsdk.core.listener;

public interface SsjjFNUpdateListener {
	void onCancelForceUpdate();
	void onCancelNormalUpdate();
	void onCheckVersionFailure();
	void onException(String msg);
	void onForceUpdateLoading();
	void onNetWorkError();
	void onNormalUpdateLoading();
	void onNotNewVersion();
	void onNotSDCard();
}
