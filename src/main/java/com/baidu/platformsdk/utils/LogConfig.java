package com.baidu.platformsdk.utils;

import android.os.Environment;

/**
 * Whether the SDK writes its log file (setting "bdp.log"), and where.
 */
public class LogConfig {
	private static boolean enabled = Boolean.getBoolean("bdp.log");

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	public static String getBaseDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getExternalRootPath() {
		return getBaseDir();
	}
}
