/*
 * Wraps an AlertDialog with an OK and a Cancel button, whose clicks go to one OnTipsClickListener.
 * The dialog is built once in the constructor; its title and content can be changed afterwards,
 * before or while it shows.
 */
package com.baidu.platformsdk.comdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A titled tip with confirm and cancel.
 */
public class TipsDialog {
	public interface OnTipsClickListener {
		void onConfirm();

		void onCancel();
	}

	private final AlertDialog dialog;
	/**
	 * Read at click time, so a listener set after construction, or after show, still gets the
	 * clicks; with null, a click only closes the dialog.
	 */
	private OnTipsClickListener listener;

	public TipsDialog(Context context) {
		dialog = new AlertDialog.Builder(context)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (listener != null) {
							listener.onConfirm();
						}
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (listener != null) {
							listener.onCancel();
						}
					}
				}).create();
	}

	public void setTipsTitle(String title) {
		dialog.setTitle(title);
	}

	public void setTipsContent(String content) {
		dialog.setMessage(content);
	}

	public void setOnTipsClickListener(OnTipsClickListener listener) {
		this.listener = listener;
	}

	public void show() {
		dialog.show();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void cancel() {
		// Only the Cancel button calls onCancel; cancelling here fires the dialog's own cancel
		// listeners, none of which this class sets.
		dialog.cancel();
	}

	public void dismissTips() {
		dialog.dismiss();
	}
}
