/*
 * Hands a callback invoker to this activity through a static slot, because an Intent cannot carry
 * it. onCreate takes and clears the slot, so setInvoker must run just before the start and each
 * invoker serves one launch. The activity then starts the invoker's target with the same extras
 * and reports the target's result to the invoker.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the invoker's activity for a result (started from any context) and hands that result
 * to the invoker's callback.
 */
public class AssistActivity extends Activity {
	private static CallbackInvoker pendingInvoker;

	private CallbackInvoker invoker;

	public static void setInvoker(CallbackInvoker invoker) {
		pendingInvoker = invoker;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		invoker = pendingInvoker;
		pendingInvoker = null;
		if (invoker == null) {
			finish();
			return;
		}
		Intent intent = new Intent(this, invoker.getTarget());
		intent.putExtras(getIntent());
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
		// A missing result intent and a missing "result_code" extra both report RESULT_CLOSE. The
		// description is always null.
		invoker.invoke(data == null ? ErrorDialogActivity.RESULT_CLOSE : data.getIntExtra("result_code",
				ErrorDialogActivity.RESULT_CLOSE), null);
	}
}
