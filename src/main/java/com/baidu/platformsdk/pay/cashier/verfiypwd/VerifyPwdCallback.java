package com.baidu.platformsdk.pay.cashier.verfiypwd;

/**
 * The outcome of the pay password check: true when the password was verified.
 */
public interface VerifyPwdCallback {
    void onVerifyResult(boolean verified);
}
