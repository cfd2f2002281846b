/*
 * Shows the server's error message from the intent as a dialog and returns the user's choice as an
 * int under "result_code" in the activity result. One or two buttons are built from the message.
 * Each click, or a cancel, ends in done(), which sets the result and finishes.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.ErrorMessage;

/**
 * The server's error dialog ("bundle_key_error_msg"). A button of type 1 continues the request
 * (result -5001); type 2 opens its URL; any other button, or the back key, closes it.
 */
public class ErrorDialogActivity extends Activity {
	public static final int RESULT_CONTINUE = -5001;
	public static final int RESULT_CLOSE = -5002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ErrorMessage msg = getIntent().getParcelableExtra("bundle_key_error_msg");
		// Without a message there is nothing to show, so the activity closes at once with the
		// close result.
		if (msg == null) {
			done(RESULT_CLOSE);
			return;
		}
		AlertDialog.Builder b = new AlertDialog.Builder(this).setMessage(msg.getContent())
				.setPositiveButton(msg.getBtnOneMsg(), listener(msg.getBtnOneType(), msg.getBtnOneUrl()))
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						done(RESULT_CLOSE);
					}
				});
		// The second button exists only when its text is non-empty.
		if (!TextUtils.isEmpty(msg.getBtnTwoMsg())) {
			b.setNegativeButton(msg.getBtnTwoMsg(), listener(msg.getBtnTwoType(), msg.getBtnTwoUrl()));
		}
		b.show();
	}

	private DialogInterface.OnClickListener listener(final int type, final String url) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (type == 2 && !TextUtils.isEmpty(url)) {
					WebActivity.show(ErrorDialogActivity.this, null, url);
				}
				done(type == 1 ? RESULT_CONTINUE : RESULT_CLOSE);
			}
		};
	}

	private void done(int code) {
		// The activity result is always RESULT_OK, so callers must read "result_code" to tell
		// continue from close.
		setResult(RESULT_OK, new Intent().putExtra("result_code", code));
		finish();
	}
}
