/*
 * Keeps an SDK activity's pages as a stack shown one at a time in a single container, and holds
 * the result for the caller's callback. showNext pushes the current page, showNextWithoutStack and
 * showPrevious destroy the page they replace, and onBackPressed tries the page, then the stack,
 * then finishes. finishActivity and onDestroy both end in deliverResult, whose flag lets the
 * callback fire only once whichever runs first.
 */
package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.baidu.platformsdk.DiscardCallback;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The page stack of an SDK activity and its result to the caller: the result set last is
 * delivered once, when the activity finishes (the cancel code when none was set).
 */
public class ViewControllerManager {
	private final Activity activity;
	private final ViewGroup container;
	/**
	 * Pages under the current one, the latest pushed at the end, which is where showPrevious pops
	 * from.
	 */
	private final List<ViewController> stack = new ArrayList<ViewController>();
	private final List<DiscardCallback<?>> discardCallbacks = new ArrayList<DiscardCallback<?>>();
	private ViewController current;
	private LoadingDialog loadingDialog;
	private ICallback<Object> resultCallback;
	/**
	 * Starts as the cancel code, so a caller whose flow never sets a result still gets that code,
	 * with null description and data.
	 */
	private int resultCode;
	private String resultDesc;
	private Object resultData;
	private boolean delivered;

	public ViewControllerManager(Activity activity, ViewGroup container, int cancelCode,
			ICallback<Object> resultCallback) {
		this.activity = activity;
		this.container = container;
		this.resultCode = cancelCode;
		this.resultCallback = resultCallback;
	}

	public Activity getActivity() {
		return activity;
	}

	public ViewController getCurrent() {
		return current;
	}

	private void bringToFront(ViewController vc, Bundle bundle) {
		current = vc;
		vc.attach(bundle);
		container.removeAllViews();
		View v = vc.contentView;
		// A View can have only one parent, so contentView is taken out of any earlier parent
		// before addView, which would otherwise throw.
		if (v.getParent() instanceof ViewGroup) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		container.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Pages get true here when brought to the front, while the activity's own onResume passes
		// false with no bundle.
		vc.onResume(true, bundle);
	}

	/** Shows the page; the current one stays on the stack. */
	public void showNext(ViewController vc, Bundle bundle) {
		hideSoftInput();
		if (current != null) {
			stack.add(current);
		}
		bringToFront(vc, bundle);
	}

	/** Shows the page in place of the current one, which is destroyed. */
	public void showNextWithoutStack(ViewController vc, Bundle bundle) {
		hideSoftInput();
		ViewController old = current;
		// The new page is put in front before the old one is destroyed, and a controller shown
		// again in its own place is kept, not destroyed.
		bringToFront(vc, bundle);
		if (old != null && old != vc) {
			old.onDestory();
		}
	}

	public boolean canGoBack() {
		return !stack.isEmpty();
	}

	/** Goes back to the page below; false when there is none. */
	public boolean showPrevious(Bundle bundle) {
		if (stack.isEmpty()) {
			return false;
		}
		hideSoftInput();
		ViewController old = current;
		// Pops the top of the stack: with A and B stacked under current C, B becomes current, C is
		// destroyed and A stays stacked.
		bringToFront(stack.remove(stack.size() - 1), bundle);
		if (old != null) {
			old.onDestory();
		}
		return true;
	}

	/** The back key: the page first, then the stack, then the activity ends. */
	public boolean onBackPressed() {
		if (current != null && current.onBackPressed()) {
			return true;
		}
		if (showPrevious(null)) {
			return true;
		}
		// With no page left below, the back key ends the activity, so this method reports the key
		// as handled in every case.
		finishActivity();
		return true;
	}

	public void onResume() {
		if (current != null) {
			current.onResume(false, null);
		}
	}

	public void onScreenOrientationChanged() {
		if (current != null) {
			current.onScreenOrientationChanged();
		}
	}

	public void setActivityCallbackResult(int code, String desc, Object data) {
		resultCode = code;
		resultDesc = desc;
		resultData = data;
	}

	public void setFinishActivityCallbackResult(int code, String desc, Object data) {
		setActivityCallbackResult(code, desc, data);
		finishActivity();
	}

	public void finishActivity() {
		loadStatusHide();
		activity.finish();
		deliverResult();
	}

	private synchronized void deliverResult() {
		if (delivered) {
			return;
		}
		delivered = true;
		if (resultCallback != null) {
			resultCallback.onCallback(resultCode, resultDesc, resultData);
		}
	}

	public void appendDiscardCallback(DiscardCallback<?> callback) {
		discardCallbacks.add(callback);
	}

	public void hideSoftInput() {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public void loadStatusShow(String text) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(activity);
		}
		loadingDialog.loadStatusShow(text);
	}

	public void loadStatusHide() {
		if (loadingDialog != null) {
			loadingDialog.loadStatusHide();
		}
	}

	/** The activity is gone: pages are destroyed, pending results dropped. */
	public void onDestroy() {
		loadStatusHide();
		for (DiscardCallback<?> c : discardCallbacks) {
			c.discard();
		}
		discardCallbacks.clear();
		if (current != null) {
			current.onDestory();
		}
		for (ViewController vc : stack) {
			vc.onDestory();
		}
		stack.clear();
		current = null;
		// Covers an activity destroyed without finishActivity: the callback still gets the last
		// set result or the cancel code, unless it already fired.
		deliverResult();
	}
}
