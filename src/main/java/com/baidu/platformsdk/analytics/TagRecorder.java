package com.baidu.platformsdk.analytics;

import android.content.Context;

import com.baidu.platformsdk.utils.LogUtils;

/**
 * Records statistics tags in the SDK log.
 */
public class TagRecorder {
	public static void onTag(Context context, int code) {
		onTag(context, EventBuilder.create(code));
	}

	public static void onTag(Context context, EventBuilder event) {
		LogUtils.logMessage("tag", String.valueOf(event));
	}

	/** Called once a session exists; tags are written at once, so nothing waits. */
	public static void retryTag(Context context) {
	}
}
