package com.baidu.platformsdk.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Activity helpers of the SDK's own screens.
 */
public final class ActivityUtils {

	private ActivityUtils() {
	}

	/** A pass-through screen keeps the orientation the device is in. */
	public static void requestOrientation(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
	}
}
