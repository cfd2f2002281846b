/*
 * Single-method callback that receives a context and a message string.
 */
package com.baidu.platformsdk;

import android.content.Context;

public interface LoginStateInvalidListener {
	void onLoginStateInvalid(Context context, String message);
}
