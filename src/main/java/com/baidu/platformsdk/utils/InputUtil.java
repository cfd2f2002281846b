package com.baidu.platformsdk.utils;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * Input helpers of the pay pages.
 */
public final class InputUtil {

	private InputUtil() {
	}

	/** The keyboard types into the field itself instead of a full-screen editor. */
	public static void disableSoftInput(EditText input, Activity activity) {
		input.setImeOptions(input.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	}
}
