/*
 * Forwards an event code to TagRecorder, which logs it.
 */
package com.baidu.platformsdk.analytics;

import android.content.Context;

public class BDAnalytics {
	public static void onEvent(Context context, int code) {
		TagRecorder.onTag(context, code);
	}
}
