package com.baidu.platformsdk.pay.model;

import com.baidu.platformsdk.PayOrderInfo;

/**
 * Orders are created only through fromOrderInfo().
 */
public class PayOrder {

    private String orderSerial;

    private String productName;

    private long totalPriceCent;

    private int ratio;

    /**
     * Starts at 0 until a payment amount is set.
     */
    private long paidCents = 0;

    private boolean priced;

    private String cpUid;

    private PayOrder() {
        // private to avoid being instantiated.
    }

    public boolean isPriced() {
        return priced;
    }

    public static PayOrder fromOrderInfo(PayOrderInfo orderInfo) {
        PayOrder payOrder = new PayOrder();
        payOrder.setOrderSerial(orderInfo.getCooperatorOrderSerial());
        payOrder.setProductName(orderInfo.getProductName());
        payOrder.setRatio(orderInfo.getRatio());
        payOrder.setTotalPriceCent(orderInfo.getTotalPriceCent());
        payOrder.setCpUid(orderInfo.getCpUid());
        // priced is true only for a total above 0. It is set once here, and setTotalPriceCent()
        // does not update it.
        payOrder.priced = orderInfo.getTotalPriceCent() > 0;
        return payOrder;
    }

    public String getOrderSerial() {
        return orderSerial;
    }

    public void setOrderSerial(String orderSerial) {
        this.orderSerial = orderSerial;
    }

    /**
     * @return the productName
     */
    public String getProductName() {
        return productName;
    }

    /**
     * @param productName the productName to set
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * @return the totalPriceCent
     */
    public long getTotalPriceCent() {
        return totalPriceCent;
    }

    /**
     * @param totalPriceCent the totalPriceCent to set
     */
    public void setTotalPriceCent(long totalPriceCent) {
        this.totalPriceCent = totalPriceCent;
    }

    /**
     * @return the ratio
     */
    public int getRatio() {
        return ratio;
    }

    /**
     * @param ratio the ratio to set
     */
    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public long getPaidCents() {
        return paidCents;
    }

    public void setPaidCents(long paidCents) {
        this.paidCents = paidCents;
    }

    /**
     * @return the cpUid
     */
    public String getCpUid() {
        return cpUid;
    }

    /**
     * @param cpUid the cpUid to set
     */
    public void setCpUid(String cpUid) {
        this.cpUid = cpUid;
    }

    public long getOrderAmount() {
        return totalPriceCent;
    }

    public void setPayAmount(long cents) {
        setPaidCents(cents);
    }

    /** The Baidu-bean part of a pay; for an unpriced order it is the order's amount. */
    public void setBalanceAmount(long balanceAmount) {
        if (!priced) {
            totalPriceCent = balanceAmount;
        }
    }

    public int getExchangeRatio() {
        return ratio;
    }

    public String getCurrencyName() {
        return productName;
    }
}
