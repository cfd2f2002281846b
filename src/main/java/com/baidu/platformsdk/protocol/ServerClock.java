package com.baidu.platformsdk.protocol;

import android.os.SystemClock;

/**
 * 服务器时间 ，根据服务器时间和 SystemClock.elapsedRealtime(); 得出服务器时间
 * 
 * 
 */
public class ServerClock {
	//服务器时间
	private static long serverTime;
	//与服务器时间对应的 elapsedRealtime 值
	private static long elapsedBase;
	//与服务器时间对应的 currentTimeMillis 值
	private static long wallBase;

	private ServerClock() {
	}

	/**
	 * 设置 服务器时间
	 * @param serverTime
	 */
	public static synchronized void setServerTime(long serverTime) {
		ServerClock.serverTime = serverTime ;
		elapsedBase = SystemClock.elapsedRealtime();
		wallBase = System.currentTimeMillis();
	}

	/**
	 * 获取当前服务器时间
	 * @return
	 */
	public static synchronized long getServerTime() {
		if (serverTime == 0) {
			return System.currentTimeMillis();
		}
		return SystemClock.elapsedRealtime() - elapsedBase + serverTime;
	}

	/**
	 * 获取参考时间的服务器时间
	 * @param elapsedTime
	 * @return
	 */
	public static synchronized long elapsedToServerTime(long elapsedTime) {
		if (serverTime == 0) {
			return System.currentTimeMillis() - (SystemClock.elapsedRealtime() - elapsedTime);
		}
		return elapsedTime - elapsedBase + serverTime;
	}

	/**
	 * 获取参考时间的服务器时间
	 * @param wallTime
	 * @return
	 */
	public static synchronized long wallToServerTime(long wallTime) {
		if (serverTime == 0) {
			return wallTime;
		}
		return wallTime - wallBase + serverTime;
	}
}
