package com.baidu.platformsdk.action;

import android.content.Context;

import com.baidu.platformsdk.utils.AccountUtils;

/**
 * Account actions of the screens.
 */
public class AccountActions {
	public static final int DEFAULT_UID_PREFER_TYPE = 0;

	public static int getUidPreferType(Context context) {
		return AccountUtils.getUidPreferType(context);
	}

	public static int getTaskStatus(Context context) {
		return AccountUtils.getTaskStatus(context);
	}

	public static void runAction(Context context, ActionTask task) {
		new PreActionTask(context, task).start();
	}
}
