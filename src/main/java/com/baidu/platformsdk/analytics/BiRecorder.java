/*
 * Writes named events with their fields to the SDK log under the tag "bi"; onEvent and recordEvent
 * forward to record.
 */
package com.baidu.platformsdk.analytics;

import com.baidu.platformsdk.utils.LogUtils;

import java.util.Hashtable;

/**
 * Records named events with their fields in the SDK log.
 */
public class BiRecorder {
	public static void record(String event, Hashtable<String, String> fields) {
		// A null fields map logs as "null".
		LogUtils.logMessage("bi", event + " " + fields);
	}

	public static void onEvent(String event, Hashtable<String, String> fields) {
		record(event, fields);
	}

	public static void recordEvent(String event, Hashtable<String, String> fields) {
		record(event, fields);
	}
}
