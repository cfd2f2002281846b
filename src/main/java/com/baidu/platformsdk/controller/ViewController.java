package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * One page of an SDK activity. The manager creates its view (onCreateView, then onInitView),
 * brings it to the front with onResume, and destroys it with onDestory.
 */
public abstract class ViewController {
	protected ViewControllerManager manager;
	View contentView;
	private Bundle bundle;

	public ViewController(ViewControllerManager manager) {
		this.manager = manager;
	}

	protected abstract View onCreateView(Activity activity);

	protected void onInitView(Activity activity, View view) {
	}

	/**
	 * @param shown true when the page comes to the front through the page stack, with the bundle
	 *              it was shown with; false when the activity resumes
	 */
	protected void onResume(boolean shown, Bundle bundle) {
	}

	/** @return true when the page consumed the back key */
	public boolean onBackPressed() {
		return false;
	}

	protected void onDestory() {
	}

	protected void onScreenOrientationChanged() {
	}

	void attach(Bundle bundle) {
		this.bundle = bundle;
		if (contentView == null) {
			contentView = onCreateView(getActivity());
			onInitView(getActivity(), contentView);
		}
	}

	public Context getContext() {
		return manager.getActivity();
	}

	public Activity getActivity() {
		return manager.getActivity();
	}

	public ViewControllerManager getViewControllerManager() {
		return manager;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public void loadStatusShow(int stringResId) {
		manager.loadStatusShow(getContext().getString(stringResId));
	}

	public void loadStatusShow(String text) {
		manager.loadStatusShow(text);
	}

	public void loadStatusHide() {
		manager.loadStatusHide();
	}

	public boolean canGoBack() {
		return manager.canGoBack();
	}

	public boolean showPrevious(Bundle bundle) {
		return manager.showPrevious(bundle);
	}

	public void showNextFromController(ViewController next, Bundle bundle) {
		manager.showNext(next, bundle);
	}

	public void showNextWithoutStackFromController(ViewController next, Bundle bundle) {
		manager.showNextWithoutStack(next, bundle);
	}

	public void finishActivityFromController() {
		manager.finishActivity();
	}

	public void setActivityCallbackResult(int code, String desc, Object data) {
		manager.setActivityCallbackResult(code, desc, data);
	}

	public void setFinishActivityCallbackResult(int code, String desc, Object data) {
		manager.setFinishActivityCallbackResult(code, desc, data);
	}
}
