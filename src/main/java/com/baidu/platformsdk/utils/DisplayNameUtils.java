/*
 * Tells phone numbers from user names and formats phone numbers for display. Callers must check
 * isPhoneNumber (or needsMask / shouldFormat) before calling mask or format, which index into the
 * string.
 */
package com.baidu.platformsdk.utils;

import android.text.TextUtils;

/**
 * How account names are shown: phone numbers are masked (138****1234) or spaced.
 */
public class DisplayNameUtils {
	public static boolean isPhoneNumber(String name) {
		// Exactly 11 digits starting with 1; null and "" are rejected before the regex runs.
		return !TextUtils.isEmpty(name) && name.matches("1\\d{10}");
	}

	public static boolean needsMask(String name) {
		return isPhoneNumber(name);
	}

	public static String mask(String name) {
		// Keeps the first 3 and the last 4 characters of an 11-digit number, so "13812345678"
		// becomes "138****5678". Input shorter than 7 characters throws.
		return name.substring(0, 3) + "****" + name.substring(7);
	}

	public static String maskPhoneNumber(String phone) {
		return mask(phone);
	}

	/** Letters, digits, '_' and '-', 2 to 64 of them. */
	public static boolean isUserName(String name) {
		return name != null && name.matches("[\\w\\-\\u4e00-\\u9fa5]{2,64}");
	}

	public static boolean shouldFormat(String name) {
		return isPhoneNumber(name);
	}

	/** 138 1234 5678 */
	public static String format(String phone) {
		// Splits the number 3-4-4, so "13812345678" becomes "138 1234 5678".
		return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
	}
}
