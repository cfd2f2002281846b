/*
 * Sends each statistics event to the log under the tag "stat"; all three record methods do the
 * same.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;

/**
 * Records named statistics events in the SDK log.
 */
public class StatRecorder {
	private static final StatRecorder INSTANCE = new StatRecorder();

	/**
	 * The context is ignored; every caller gets the same single instance.
	 */
	public static StatRecorder getInstance(Context context) {
		return INSTANCE;
	}

	public void record(String event) {
		LogUtils.logMessage("stat", event);
	}

	public void onEvent(String event) {
		record(event);
	}

	public void recordEvent(String event) {
		record(event);
	}
}
