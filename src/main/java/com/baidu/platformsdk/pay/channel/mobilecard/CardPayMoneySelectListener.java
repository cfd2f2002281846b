package com.baidu.platformsdk.pay.channel.mobilecard;

import com.baidu.platformsdk.pay.channel.PayChannel;

/**
 * The mobile card page chose the card, the amount (cents) and typed the card's number and password.
 */
public interface CardPayMoneySelectListener {
    void onPayMoney(PayChannel<MobileCardChannelInfo> channel, long cents, String cardNumber, String cardPassword);
}
