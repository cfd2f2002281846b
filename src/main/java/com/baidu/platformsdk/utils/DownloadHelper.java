package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a download link a page offers to the system (browser or download app).
 */
public final class DownloadHelper {

	private DownloadHelper() {
	}

	public static void download(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			LogUtils.logError(DownloadHelper.class.getSimpleName(), "no app for " + url);
		}
	}
}
