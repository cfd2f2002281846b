/*
 * Stores the SDK's login switches, config versions, announcement time, chosen channel and saved
 * results in one private preferences file, "bdp_account". Each getter reads its key directly with
 * a fixed default. Each setter goes through the shared put helper, which picks the typed editor
 * call from the value's runtime class and commits asynchronously. A value written by a setter is
 * seen by later getters in the same process right away, because they all open the same preferences
 * file.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Account and config state kept in the app's preferences.
 */
public class AccountUtils {
	/**
	 * The single preferences file behind every key in this class; renaming it makes all saved
	 * values read back as their defaults.
	 */
	private static final String PREFS = "bdp_account";

	/**
	 * Uses the application context, so callers may pass any Context, including an activity, and
	 * all of them reach the same file.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Dispatches on the boxed type: Boolean, Integer and Long get their typed calls, and anything
	 * else is cast to String. A Float would fail that cast with ClassCastException. A null value
	 * takes the String branch, and putString with null removes the key.
	 */
	private static void put(Context context, String key, Object value) {
		SharedPreferences.Editor e = prefs(context).edit();
		if (value instanceof Boolean) {
			e.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			e.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			e.putLong(key, (Long) value);
		} else {
			e.putString(key, (String) value);
		}
		// apply() updates the in-memory copy at once and writes to disk in the background, so it
		// does not block the calling thread.
		e.apply();
	}

	public static boolean isAutoLoginEnabled(Context context) {
		// Defaults to true when never set. setAutoLogin(context, null) removes the key through
		// put's null branch, so this reads true again afterwards.
		return prefs(context).getBoolean("auto_login", true);
	}

	public static void setAutoLogin(Context context, Boolean autoLogin) {
		put(context, "auto_login", autoLogin);
	}

	public static boolean isDkLoginOpen(Context context) {
		return prefs(context).getBoolean("dk_open_login", false);
	}

	public static void setBridetraOpenLogin(Context context, boolean open) {
		put(context, "dk_open_login", open);
	}

	public static boolean isOpen91(Context context) {
		return prefs(context).getBoolean("91_open_login", false);
	}

	public static void set91OpenLogin(Context context, boolean open) {
		put(context, "91_open_login", open);
	}

	public static int getRealNameAuthVersion(Context context) {
		return prefs(context).getInt("real_name_ver", 0);
	}

	public static void setRealNameAuthVer(Context context, int version) {
		put(context, "real_name_ver", version);
	}

	public static void setSchemes(Context context, String schemes) {
		put(context, "schemes", schemes);
	}

	public static String getUpdateConfigVersion(Context context) {
		return prefs(context).getString("basic_config_ver", null);
	}

	public static void setUpdateConfigVersion(Context context, String version) {
		put(context, "basic_config_ver", version);
	}

	public static long getAnnounceTime(Context context) {
		return prefs(context).getLong("announce_time", 0L);
	}

	public static void setAnnounceTime(Context context, long time) {
		put(context, "announce_time", time);
	}

	public static void saveAuthenticateResult(Context context, String id, String json) {
		// Each id gets its own key; for example, id "42" is stored under "auth_42". A null id
		// becomes the key "auth_null" through string concatenation.
		put(context, "auth_" + id, json);
	}

	public static void saveLoginAccountType(Context context, int type) {
		put(context, "login_account_type", type);
	}

	public static int getLoginAccountType(Context context) {
		// -1 means no login account type has been saved yet. Every other int getter here defaults
		// to 0.
		return prefs(context).getInt("login_account_type", -1);
	}

	public static int getUidPreferType(Context context) {
		return prefs(context).getInt("uid_prefer_type", 0);
	}

	public static int getTaskStatus(Context context) {
		return prefs(context).getInt("task_status", 0);
	}

	public static String getPayConfigVersion(Context context) {
		return prefs(context).getString("pay_config_ver", null);
	}

	public static void savePayConfigVersion(Context context, String version) {
		put(context, "pay_config_ver", version);
	}

	public static String getSelectedChannel(Context context) {
		return prefs(context).getString("selected_channel", null);
	}

	public static void saveSelectedChannel(Context context, String channel) {
		put(context, "selected_channel", channel);
	}
}
