package com.baidu.platformsdk.account.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Whether an app is installed on the device, and its version code. */
public class AppInstallUtils {

	public static boolean isInstalled(Context context, String packageName) {
		return getVersionCode(context, packageName) >= 0;
	}

	/** -1 when the app is not installed. */
	public static int getVersionCode(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	public static boolean isWeixinInstalled(Context context) {
		return isInstalled(context, "com.tencent.mm");
	}

	public static boolean isQqInstalled(Context context) {
		return isInstalled(context, "com.tencent.mobileqq");
	}
}
