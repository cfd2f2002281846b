package com.baidu.platformsdk.pay.channel.yibao.common;

/**
 * The two kinds of bank card a YiBao channel takes.
 */
public enum BankCardType {
    creditCard, cashCard
}
