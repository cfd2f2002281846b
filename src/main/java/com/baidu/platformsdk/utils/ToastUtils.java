/*
 * Shows toasts from any thread by posting them to the main looper. Every public form ends in the
 * private toast method with either the short or the long duration.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toasts from any thread; the int forms take a string resource id.
 */
public class ToastUtils {
	/**
	 * Bound to the main looper, so a toast requested on a background thread is still created on
	 * the UI thread.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private static void toast(final Context context, final CharSequence text, final int duration) {
		// A null context or null or empty text shows nothing and posts nothing.
		if (context == null || TextUtils.isEmpty(text)) {
			return;
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				// Uses the application context, so the toast does not depend on the calling
				// activity still being alive when the runnable runs.
				Toast.makeText(context.getApplicationContext(), text, duration).show();
			}
		});
	}

	public static void show(Context context, String text) {
		toast(context, text, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, int resId) {
		// The text is looked up on the calling thread before posting. An unknown id throws there,
		// and a null context fails before toast's null check.
		toast(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String text) {
		show(context, text);
	}

	public static void showToast(Context context, int resId) {
		show(context, resId);
	}

	public static void showText(Context context, String text) {
		show(context, text);
	}

	public static void showShort(Context context, String text) {
		show(context, text);
	}

	public static void showLong(Context context, String text) {
		toast(context, text, Toast.LENGTH_LONG);
	}

	public static void showRes(Context context, int resId) {
		show(context, resId);
	}

	public static void showResource(Context context, int resId) {
		show(context, resId);
	}

	public static void showStringRes(Context context, int resId) {
		show(context, resId);
	}
}
