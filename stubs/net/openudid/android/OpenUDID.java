// Stand-in for the OpenUDID library: keeps one random device id in the app's preferences.
package net.openudid.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID {
	public static void syncContext(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
		if (!prefs.contains("openudid")) {
			prefs.edit().putString("openudid", UUID.randomUUID().toString()).apply();
		}
	}
}
