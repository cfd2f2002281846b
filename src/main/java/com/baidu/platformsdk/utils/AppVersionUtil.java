/*
 * Reads this app's own versionName and versionCode from the package manager, with fixed fallbacks
 * when the lookup fails.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppVersionUtil {
	private static PackageInfo info(Context context) {
		try {
			// Any failure in the lookup yields null, which the two getters turn into "" and "0".
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo pi = info(context);
		return pi == null || pi.versionName == null ? "" : pi.versionName;
	}

	public static String getVersionCode(Context context) {
		PackageInfo pi = info(context);
		return pi == null ? "0" : String.valueOf(pi.versionCode);
	}
}
