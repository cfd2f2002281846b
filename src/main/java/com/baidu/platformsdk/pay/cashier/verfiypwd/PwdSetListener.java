package com.baidu.platformsdk.pay.cashier.verfiypwd;

/**
 * The set-password page: the user set a pay password, or skipped it.
 */
public interface PwdSetListener {
    void onSetBaiduBeanPwd(String password);

    void onSkipSetPwd();
}
