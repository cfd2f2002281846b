// Stand-in for the union login/pay SDK (com.ssjj.fnsdk): listener of the SDK's own exit dialog.
package com.ssjj.fnsdk.core.listener;

public interface SsjjFNExitDialogListener {
	void onExit();
	void onCancel();
}
