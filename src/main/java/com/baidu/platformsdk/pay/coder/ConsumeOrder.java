/*
 * Immutable record of one consume order in the order history. Its nine public final string fields
 * are all set by the constructor.
 */
package com.baidu.platformsdk.pay.coder;

/**
 * One consume order of the account's order history.
 */
public class ConsumeOrder {

    public final String appName;
    public final String orderType;
    public final String cashOrderSerial;
    public final String itemName;
    public final String amount;
    public final String startDateTime;
    public final String orderStatus;
    public final String stateMsg;
    public final String payName;

    /**
     * Stores its nine strings in parameter order with no checks, so swapping two arguments swaps
     * two fields without any error. Amount, dates and status are kept as raw text.
     */
    public ConsumeOrder(String appName, String orderType, String cashOrderSerial, String itemName, String amount,
            String startDateTime, String orderStatus, String stateMsg, String payName) {
        this.appName = appName;
        this.orderType = orderType;
        this.cashOrderSerial = cashOrderSerial;
        this.itemName = itemName;
        this.amount = amount;
        this.startDateTime = startDateTime;
        this.orderStatus = orderStatus;
        this.stateMsg = stateMsg;
        this.payName = payName;
    }
}
