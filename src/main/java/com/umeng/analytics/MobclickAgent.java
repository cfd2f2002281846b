package com.umeng.analytics;

import android.content.Context;

/**
 * The game's entry to the analytics client: lifecycle calls and the online config.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
