/*
 * Reports device facts and unit conversions from the context's resources, Settings.Secure, the
 * telephony service and the window manager. The IMEI, IMSI, ICCID, advertising id and MAC getters
 * always return "", and getDeviceId returns "" when ANDROID_ID is null. MCC and MNC are both cut
 * from the one network-operator string. The orientation helpers build on a single configuration
 * read.
 */
package com.baidu.platformsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Device facts. Identifiers the system withholds from apps come back empty.
 */
public class DeviceInfoUtil {

	public static int dip2px(Context context, float dp) {
		// Scales by screen density and adds 0.5 before truncating, which rounds to the nearest
		// pixel for positive values. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0,
		// or 28 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dp2px(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dipToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static String getDeviceId(Context context) {
		// ANDROID_ID from the secure settings; a null result becomes "".
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getImei(Context context) {
		return "";
	}

	public static String getImsi(Context context) {
		return "";
	}

	public static String getIccid(Context context) {
		return "";
	}

	public static String getAdId(Context context) {
		return "";
	}

	public static String getMac(Context context) {
		return "";
	}

	public static String getMac1(Context context) {
		return "";
	}

	private static String operator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service or a null operator both become "", so the callers below can
		// test the length without a null check.
		String op = tm == null ? null : tm.getNetworkOperator();
		return op == null ? "" : op;
	}

	public static String getMcc(Context context) {
		String op = operator(context);
		// The operator string is MCC followed by MNC, so "310260" gives "310" here and "260" from
		// getMnc. Strings shorter than 3 characters give "".
		return op.length() >= 3 ? op.substring(0, 3) : "";
	}

	public static String getMnc(Context context) {
		String op = operator(context);
		// Needs more than 3 characters; a 3-character operator string gives "" for the MNC.
		return op.length() > 3 ? op.substring(3) : "";
	}

	public static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	public static int getScreenOrientation(Activity activity) {
		return getOrientation(activity);
	}

	public static boolean isLandscape(Context context) {
		return getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE;
	}

	/** 0 portrait, 1 landscape. */
	public static int getScreenType(Context context) {
		// Any orientation other than landscape, including square or undefined, counts as portrait
		// (0).
		return isLandscape(context) ? 1 : 0;
	}

	public static int getInputMode(Activity activity) {
		// Returns the raw softInputMode bits of the activity's window, with the state and adjust
		// flags combined.
		return activity.getWindow().getAttributes().softInputMode;
	}

	private static DisplayMetrics metrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static int getScreenWidth(Context context) {
		return metrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return metrics(context).heightPixels;
	}
}
