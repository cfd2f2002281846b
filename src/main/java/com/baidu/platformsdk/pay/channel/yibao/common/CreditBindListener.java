package com.baidu.platformsdk.pay.channel.yibao.common;

/**
 * The new-card form: pay with the four fields it asks for.
 */
public interface CreditBindListener {
    void onPay(String first, String second, String third, String fourth);
}
