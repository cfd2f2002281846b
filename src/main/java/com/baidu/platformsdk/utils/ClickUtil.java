package com.baidu.platformsdk.utils;

import android.os.SystemClock;

/**
 * Lets one tap through per half second, so a double tap doesn't pay twice.
 */
public final class ClickUtil {

    private static final long MIN_INTERVAL = 500;

    private static long lastClick;

    private ClickUtil() {
    }

    public static synchronized boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < MIN_INTERVAL) {
            return false;
        }
        lastClick = now;
        return true;
    }

    public static boolean isValidClick() {
        return isClickAllowed();
    }
}
