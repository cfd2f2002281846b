/*
 * Converts whole dp values to pixels by density, rounding to nearest; for example, 3 dp at density
 * 1.5 gives 4.5 + 0.5, or 5 px.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;

public class DimensionUtils {

	public static int dipToPx(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPx(Context context, int dp) {
		return dipToPx(context, dp);
	}
}
