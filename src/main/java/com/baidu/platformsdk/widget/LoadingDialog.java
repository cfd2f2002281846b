/*
 * Shows a spinner with a status text. Repeated show requests only update the text, and the back
 * key cannot close the dialog.
 */
package com.baidu.platformsdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with an optional text that the back key cannot close.
 */
public class LoadingDialog extends Dialog {
	private final TextView text;

	public LoadingDialog(Context context) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.addView(new ProgressBar(context));
		text = new TextView(context);
		root.addView(text);
		setContentView(root);
		// Not cancelable, so only loadStatusHide (or another dismiss) closes it.
		setCancelable(false);
	}

	public void loadStatusShow(String message) {
		text.setText(message);
		// If the dialog is already showing, only the text changes; the dialog is not shown twice.
		if (!isShowing()) {
			show();
		}
	}

	public void loadStatusShow(int resId) {
		loadStatusShow(getContext().getString(resId));
	}

	public void loadStatusHide() {
		// Safe to call when the dialog is hidden: it does nothing then.
		if (isShowing()) {
			dismiss();
		}
	}
}
