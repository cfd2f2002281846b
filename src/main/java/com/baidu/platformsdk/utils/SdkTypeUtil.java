package com.baidu.platformsdk.utils;

import android.content.Context;

public class SdkTypeUtil {
	/** The SDK type the game declares (setting "bdp.sdktype"), -1 when none. */
	public static int getSdkType(Context context) {
		return Integer.getInteger("bdp.sdktype", -1);
	}
}
