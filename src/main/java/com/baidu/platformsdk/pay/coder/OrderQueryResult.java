/*
 * Holds the answer to an order-status query: the cashier's and the merchant's order serials, the
 * amount in cents, a status code, a status message and activity info. Callers fill it through the
 * setters, and the status, message and activity info are read back under other names (getStatus,
 * getMessage, getActivityTip).
 */
package com.baidu.platformsdk.pay.coder;

/**
 * The status of a cash order: 1 paid, 0 pending, else failed.
 */
public class OrderQueryResult {

    private String cashOrderSerial;
    private String cooperatorOrderSerial;
    /**
     * Amount in whole cents, kept as a long.
     */
    private long moneyCent;
    private int orderStatus;
    private String statusMsg;
    private String activityInfo;

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setCooperatorOrderSerial(String cooperatorOrderSerial) {
        this.cooperatorOrderSerial = cooperatorOrderSerial;
    }

    public String getCooperatorOrderSerial() {
        return cooperatorOrderSerial;
    }

    public void setMoneyCent(long moneyCent) {
        this.moneyCent = moneyCent;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getStatus() {
        return orderStatus;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public String getMessage() {
        return statusMsg;
    }

    public void setActivityInfo(String activityInfo) {
        this.activityInfo = activityInfo;
    }

    public String getActivityTip() {
        return activityInfo;
    }
}
