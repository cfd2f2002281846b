/*
 * Immutable record of one Baidu-bean order from the order history. Every field is public and final
 * and is set once by the constructor.
 */
package com.baidu.platformsdk.pay.coder;

/**
 * One Baidu-bean order of the account's order history.
 */
public class BaiduBeanOrder {

    public final int orderType;
    public final String orderSerial;
    public final String amount;
    public final String dateTime;
    public final String channel;
    public final String orderMoney;
    public final String itemName;

    /**
     * Stores the arguments in the order given, with no checks; every field except orderType is a
     * string.
     */
    public BaiduBeanOrder(int orderType, String orderSerial, String amount, String dateTime, String channel,
            String orderMoney, String itemName) {
        this.orderType = orderType;
        this.orderSerial = orderSerial;
        this.amount = amount;
        this.dateTime = dateTime;
        this.channel = channel;
        this.orderMoney = orderMoney;
        this.itemName = itemName;
    }
}
