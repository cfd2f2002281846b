package com.baidu.platformsdk;

import android.content.Context;
import android.widget.Toast;

/** After a guest upgrade: greets the user under the account name the guest now has. */
public class WelcomeGuestBindSuccessUtils {

	public static void show(Context context, BDPlatformUser user, String message) {
		String name = user == null ? null : user.getDisplayName();
		Toast.makeText(context, name == null ? message : message + " " + name, Toast.LENGTH_LONG).show();
	}
}
