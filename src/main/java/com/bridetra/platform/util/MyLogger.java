/*
 * Logs error and debug lines under one fixed tag; each getLogger call makes a new logger.
 */
package com.bridetra.platform.util;

import android.util.Log;

/**
 * 带tag的日志输出
 */
public class MyLogger {

    private final String mTag;

    private MyLogger(String tag) {
        mTag = tag;
    }

    public static MyLogger getLogger(String tag) {
        return new MyLogger(tag);
    }

    /**
     * String.valueOf turns a null message into the text "null".
     */
    public void e(String msg) {
        Log.e(mTag, String.valueOf(msg));
    }

    public void d(String msg) {
        Log.d(mTag, String.valueOf(msg));
    }
}
