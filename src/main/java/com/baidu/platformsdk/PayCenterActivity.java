/*
 * Runs one payment. start() parks the callback in a static slot and the order in the intent, and
 * onCreate() builds a ViewControllerManager whose default result is a pay cancel, then calls
 * startCashier(). There the cashier is prepared first, and the silent authenticate flow then
 * decides whether it opens or the activity finishes with a cancel. Lifecycle, rotation and back go
 * to the manager.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.baidu.platformsdk.account.authenticate.AuthenticateFlow;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.cashier.CashierFlow;
import com.baidu.platformsdk.pay.model.PayInfo;
import com.baidu.platformsdk.pay.model.PayOrder;

/**
 * Hosts the payment pages of one order (intent extra "order", a PayOrderInfo).
 */
public class PayCenterActivity extends Activity {
	private static ICallback<Object> pendingCallback;

	private ViewControllerManager manager;

	static void start(Context context, PayOrderInfo order, ICallback<Object> callback) {
		pendingCallback = callback;
		context.startActivity(BDPlatformSDK.intent(context, PayCenterActivity.class).putExtra("order", order));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		setContentView(container);
		// Taken and cleared here, so only one activity receives the callback stored by start().
		ICallback<Object> callback = pendingCallback;
		pendingCallback = null;
		manager = new ViewControllerManager(this, container, BDPlatformSDK.PAY_CANCEL, callback);
		PayOrderInfo order = getIntent().getParcelableExtra("order");
		// Without an order there is nothing to pay, so the manager finishes the activity before
		// any cashier exists.
		if (order == null) {
			manager.finishActivity();
			return;
		}
		startCashier(manager, order);
	}

	/** Opens the cashier for the order once the real-name check (AuthenticateFlow) lets it. */
	protected void startCashier(final ViewControllerManager manager, PayOrderInfo order) {
		final CashierFlow cashier = new CashierFlow(manager);
		// The order and its extInfo are set before the flow runs, so the cashier is ready as soon
		// as the flow allows it.
		cashier.setOrder(PayOrder.fromOrderInfo(order));
		cashier.setPayInfo(new PayInfo(null, order.getExtInfo()));
		new AuthenticateFlow(manager, new AuthenticateFlow.OnFlowActionListener() {
			@Override
			public void onFlowEnd(boolean openCashier, int error, String message) {
				if (openCashier) {
					cashier.start();
				} else {
					// When the flow refuses, the cashier never starts and the game gets a pay
					// cancel carrying the flow's message.
					manager.setFinishActivityCallbackResult(BDPlatformSDK.PAY_CANCEL, message, null);
				}
			}
		}).startSilently();
	}

	public ViewControllerManager getViewControllerManager() {
		return manager;
	}

	@Override
	protected void onResume() {
		super.onResume();
		manager.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		manager.onScreenOrientationChanged();
	}

	@Override
	public void onBackPressed() {
		manager.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		manager.onDestroy();
		super.onDestroy();
	}
}
