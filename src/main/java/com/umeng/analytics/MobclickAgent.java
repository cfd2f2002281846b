package com.umeng.analytics;

import android.content.Context;

import app.telemetry.wire.PageActivityTracker;
import app.telemetry.wire.ReportManager;

/**
 * The game's entry to the analytics client: lifecycle calls and the online config.
 */
public class MobclickAgent {
	private static final PageActivityTracker pages = new PageActivityTracker();

	/**
	 * Starts timing the page (the activity) and marks the session as resumed.
	 */
	public static void onResume(Context context) {
		pages.onPageStart2(context.getClass().getName());
		ReportManager.getInstance(context).onResume();
	}

	/**
	 * Stores the page's time and ends the session part, which the engine then keeps for upload.
	 */
	public static void onPause(Context context) {
		pages.onPageEnd(context.getClass().getName());
		pages.saveToPreferences(context);
		ReportManager.getInstance(context).onPause();
	}

	/**
	 * Uploads what waits; the collector's reply carries the online config (imprint).
	 */
	public static void updateOnlineConfig(Context context) {
		ReportManager.getInstance(context).flush();
	}
}
