package com.baidu.platformsdk.widget;

import android.app.Activity;

/**
 * A message with one button.
 */
public class HintDialog extends ConfirmDialog {
	public HintDialog(Activity activity) {
		super(activity);
	}
}
