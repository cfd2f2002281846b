package com.baidu.platformsdk.utils;

import android.text.TextUtils;

/**
 * How account names are shown: phone numbers are masked (138****1234).
 */
public class DisplayNameUtils {
	public static boolean isPhoneNumber(String name) {
		return !TextUtils.isEmpty(name) && name.matches("1\\d{10}");
	}

	public static boolean needsMask(String name) {
		return isPhoneNumber(name);
	}

	public static String mask(String name) {
		return name.substring(0, 3) + "****" + name.substring(7);
	}
}
