/*
 * Writes log lines under one fixed tag through android.util.Log. Only debug depends on DEBUG;
 * info, warn and error always log.
 */
package app.telemetry.wire;

import android.util.Log;

/**
 * Log output of the analytics client; debug lines only when DEBUG is on.
 */
public final class DebugLogger {
    private static final String TAG = "Analytics";
    public static boolean DEBUG = false;

    private DebugLogger() {
    }

    public static void debug(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * String.format runs before anything is logged, so a format that does not match its args
     * throws instead of logging.
     */
    public static void warn(String format, Object... args) {
        Log.w(TAG, String.format(format, args));
    }

    public static void warn(String msg, Throwable t) {
        Log.w(TAG, msg, t);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
