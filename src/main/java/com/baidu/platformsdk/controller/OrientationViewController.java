package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A page with one view per screen orientation. A host page makes a child page for each
 * orientation (onCreateLandscapeViewController / onCreatePortraitViewController) and shows the
 * one that fits; a child page is made with its host and draws itself.
 */
public abstract class OrientationViewController extends ViewController {
	private OrientationViewController host;
	private OrientationViewController landscape;
	private OrientationViewController portrait;
	private OrientationViewController shown;
	private FrameLayout frame;
	private Object loadedData;
	private boolean hasLoadedData;

	public OrientationViewController(ViewControllerManager manager) {
		super(manager);
	}

	public OrientationViewController(ViewControllerManager manager, OrientationViewController host) {
		super(manager);
		this.host = host;
	}

	protected OrientationViewController getHost() {
		return host;
	}

	protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager manager) {
		return null;
	}

	protected OrientationViewController onCreatePortraitViewController(ViewControllerManager manager) {
		return null;
	}

	@Override
	protected View onCreateView(Activity activity) {
		frame = new FrameLayout(activity);
		return frame;
	}

	@Override
	protected void onInitView(Activity activity, View view) {
		showChildForOrientation();
	}

	private boolean isLandscapeScreen() {
		return getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/** Shows the child page for the present orientation (hosts only). */
	private void showChildForOrientation() {
		if (frame == null) {
			return;
		}
		boolean land = isLandscapeScreen();
		OrientationViewController next;
		boolean created = false;
		if (land) {
			if (landscape == null) {
				landscape = onCreateLandscapeViewController(manager);
				created = true;
			}
			next = landscape;
		} else {
			if (portrait == null) {
				portrait = onCreatePortraitViewController(manager);
				created = true;
			}
			next = portrait;
		}
		if (next == null || next == shown) {
			return;
		}
		if (shown != null) {
			shown.onExitOldScreenOrientation();
		}
		next.attach(getBundle());
		if (created && hasLoadedData) {
			next.onLoadData(loadedData);
		}
		frame.removeAllViews();
		View v = next.contentView;
		if (v.getParent() instanceof ViewGroup) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		frame.addView(v);
		boolean first = shown == null;
		shown = next;
		if (!first) {
			next.onEnterNewScreenOrientation();
		}
	}

	protected OrientationViewController getShownViewController() {
		return shown;
	}

	@Override
	protected void onResume(boolean firstShown, Bundle bundle) {
		if (shown != null) {
			shown.onResume(firstShown, bundle);
		}
	}

	@Override
	protected void onScreenOrientationChanged() {
		showChildForOrientation();
		if (shown != null) {
			shown.onScreenOrientationChanged();
		}
	}

	@Override
	public boolean onBackPressed() {
		return shown != null && shown.onBackPressed();
	}

	@Override
	protected void onDestory() {
		if (landscape != null) {
			landscape.onDestory();
		}
		if (portrait != null) {
			portrait.onDestory();
		}
	}

	/** The child page taking over after a turn of the screen. */
	protected void onEnterNewScreenOrientation() {
	}

	/** The child page leaving after a turn of the screen. */
	protected void onExitOldScreenOrientation() {
	}

	/** Hands data to the child pages (or to this page when it has none). */
	public <T> void loadData(T t) {
		loadedData = t;
		hasLoadedData = true;
		if (landscape == null && portrait == null) {
			onLoadData(t);
			return;
		}
		if (landscape != null) {
			landscape.onLoadData(t);
		}
		if (portrait != null) {
			portrait.onLoadData(t);
		}
	}

	protected <T> void onLoadData(T t) {
	}

	/** A part of the page changed: the shown child handles it, the other one is told. */
	protected void onPartOperation(int requestCode) {
		if (landscape != null) {
			if (landscape == shown) {
				landscape.onPartOperation(requestCode);
			} else {
				landscape.onPartOperationUnCurrShowViewCtrl(requestCode);
			}
		}
		if (portrait != null) {
			if (portrait == shown) {
				portrait.onPartOperation(requestCode);
			} else {
				portrait.onPartOperationUnCurrShowViewCtrl(requestCode);
			}
		}
	}

	protected void onPartOperationUnCurrShowViewCtrl(int requestCode) {
	}
}
