package com.baidu.platformsdk.pay.result;

/**
 * Receives the result code and message a web pay page reports.
 */
public interface PayResultListener {
    void onResult(int code, String message);
}
