/*
 * Hands a saved APK file to the system package installer through a view intent.
 */
package com.baidu.platformsdk.wxpay.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ApkUtil {

	/** Hands a saved APK to the system installer. */
	public static void install(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file URI and the package-archive MIME type together route the intent to the
		// installer.
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// Needed because the context may not be an activity; without a new task, starting from a
		// non-activity context fails.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
