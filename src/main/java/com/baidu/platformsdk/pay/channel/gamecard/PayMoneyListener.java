package com.baidu.platformsdk.pay.channel.gamecard;

import com.baidu.platformsdk.pay.channel.PayChannel;

/**
 * The game card page chose the card, the amount (cents) and typed the card's number and password.
 */
public interface PayMoneyListener {
    void onPayMoney(PayChannel<GameCardChannelInfo> channel, long cents, String cardNumber, String cardPassword);
}
