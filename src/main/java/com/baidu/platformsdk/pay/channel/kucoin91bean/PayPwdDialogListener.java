package com.baidu.platformsdk.pay.channel.kucoin91bean;

/**
 * The pay password dialog: pay with the typed password, or open the find-password page.
 */
public interface PayPwdDialogListener {
    void onPay(String password);

    void onFindPwdClick();
}
