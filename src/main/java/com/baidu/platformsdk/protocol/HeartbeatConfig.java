package com.baidu.platformsdk.protocol;

import android.content.Context;

/**
 * Keep-alive interval the server gave at SDK init (milliseconds, 0 = none).
 */
public class HeartbeatConfig {
	public static long keepAliveTime = 0;

	public static void reset(Context context) {
		keepAliveTime = 0;
	}
}
