package com.baidu.platformsdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A dialog whose view a subclass inflates; it is laid out again on each show.
 */
public abstract class BaseDialog extends Dialog {
	protected Context context;

	public BaseDialog(Context context, int style) {
		super(context, style);
		this.context = context;
	}

	protected abstract View onInflateView(LayoutInflater inflater);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onInflateView(LayoutInflater.from(context)));
	}

	@Override
	public void show() {
		super.show();
		onScreenOrientationChanged();
	}

	public void onScreenOrientationChanged() {
	}
}
