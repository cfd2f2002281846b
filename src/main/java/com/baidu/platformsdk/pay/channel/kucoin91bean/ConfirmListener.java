package com.baidu.platformsdk.pay.channel.kucoin91bean;

/**
 * The balance pay page confirmed the amount to pay, in cents.
 */
public interface ConfirmListener {
    void onConfirmPay(long cents);
}
