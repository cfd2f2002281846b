package com.baidu.android.common.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the Baidu common library's CommonParam: the device's CUID, here derived from the
 * Android id.
 */
public class CommonParam {
	public static String getCUID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id.toUpperCase() + "|0";
	}
}
