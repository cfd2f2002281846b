/*
 * Checks for an active data connection and for the ability to send SMS, reading the system
 * connectivity and telephony services.
 */
package com.baidu.platformsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** A SIM is ready and the device can send SMS. */
	public static boolean canSendSms(Activity activity) {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Sending SMS needs both a SIM in the ready state and the telephony feature; either one
		// missing gives false.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY
				&& activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}
}
