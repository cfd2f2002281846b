package com.baidu.platformsdk.kkauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.account.util.AppInstallUtils;

/**
 * Sign-in through the KK app (com.kk.bridetra): the app is asked for a code by an explicit request;
 * its answer comes back to the login activity. Without the app (or with version 1 or lower) the
 * callback gets 1 at once.
 */
public class KkAuthManager {

	static final String KK_PACKAGE = "com.kk.bridetra";
	static final int REQUEST_CODE = 0x6b6b;
	private static KkAuthCallback pending;

	public static void authLogin(Activity activity, String appId, String scope, String responseType,
			KkAuthCallback callback) {
		if (AppInstallUtils.getVersionCode(activity, KK_PACKAGE) <= 1) {
			callback.onCallback(1, null);
			return;
		}
		Intent intent = new Intent("com.kk.bridetra.action.AUTH").setPackage(KK_PACKAGE)
				.putExtra("app_id", appId).putExtra("scope", scope).putExtra("response_type", responseType);
		if (activity instanceof LoginActivity) {
			((LoginActivity) activity).setOnActivityResultListener(new LoginActivity.OnActivityResultListener() {
				@Override
				public void onActivityResult(int requestCode, int resultCode, Intent data) {
					onResult(requestCode, resultCode, data);
				}
			});
		}
		try {
			pending = callback;
			activity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			pending = null;
			callback.onCallback(1, null);
		}
	}

	/** The KK app's answer: extra "code" when signed in. */
	static void onResult(int requestCode, int resultCode, Intent data) {
		KkAuthCallback callback = pending;
		if (requestCode != REQUEST_CODE || callback == null) {
			return;
		}
		pending = null;
		String code = data == null ? null : data.getStringExtra("code");
		if (resultCode == Activity.RESULT_OK && code != null) {
			callback.onCallback(0, code);
		} else {
			callback.onCallback(1, data == null ? null : data.getStringExtra("error"));
		}
	}
}
