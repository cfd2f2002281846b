package com.baidu.platformsdk.controller;

import android.os.Bundle;
import android.view.View;

import com.baidu.platformsdk.pay.controller.PayCenterHost;

/**
 * The page of one screen orientation inside a pay-center host. The host shows the one that fits
 * the screen, hands it the loaded data and the host's part operations, and switches on rotation.
 */
public abstract class OrientationViewController extends ViewController {

	private final PayCenterHost host;

	public OrientationViewController(ViewControllerManager manager, PayCenterHost host) {
		super(manager);
		this.host = host;
	}

	protected PayCenterHost getHost() {
		return host;
	}

	/** The page's view, built on first use. */
	public View getView() {
		attach(null);
		return contentView;
	}

	protected <T> void onLoadData(T data) {
	}

	protected void onEnterNewScreenOrientation() {
	}

	protected void onExitOldScreenOrientation() {
	}

	/** A part operation of the host while this page is shown. */
	protected void onPartOperation(int message) {
	}

	/** A part operation of the host while the other orientation's page is shown. */
	protected void onPartOperationUnCurrShowViewCtrl(int message) {
	}

	public final void deliverData(Object data) {
		onLoadData(data);
	}

	public final void deliverEnter() {
		onEnterNewScreenOrientation();
	}

	public final void deliverExit() {
		onExitOldScreenOrientation();
	}

	public final void deliverPartOperation(int message, boolean shown) {
		if (shown) {
			onPartOperation(message);
		} else {
			onPartOperationUnCurrShowViewCtrl(message);
		}
	}

	public final void deliverResume(boolean shown, Bundle bundle) {
		onResume(shown, bundle);
	}

	public final void deliverDestroy() {
		onDestory();
	}
}
