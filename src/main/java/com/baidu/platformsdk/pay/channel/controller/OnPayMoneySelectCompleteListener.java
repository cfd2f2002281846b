package com.baidu.platformsdk.pay.channel.controller;

/**
 * The amount page chose the amount to pay, in cents.
 */
public interface OnPayMoneySelectCompleteListener {
    void onPayMoney(long cents);
}
