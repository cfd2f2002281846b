/*
 * Shows the server's message and calls back only once the user can have seen it: a dialog with one
 * OK button on a live Activity, otherwise a long toast and an immediate callback.
 */
package com.baidu.platformsdk.account.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/** Result 95 (account forbidden): shows the server's notice, then calls back. */
public class AccountForbiddenProcessor {

	public static void process(Context context, String message, final ForbiddenCallback callback) {
		// A non-Activity context, or an activity that is finishing, cannot host the dialog, so the
		// toast path does not wait for the user.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			callback.onCallback();
			return;
		}
		// The dialog cannot be cancelled, so the back key cannot close it without the callback; OK
		// is the only way out.
		new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onCallback();
					}
				}).show();
	}

	/**
	 * Same as process, under another name.
	 */
	public static void handle(Context context, String message, ForbiddenCallback callback) {
		process(context, message, callback);
	}
}
