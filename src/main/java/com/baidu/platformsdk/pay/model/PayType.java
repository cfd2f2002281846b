package com.baidu.platformsdk.pay.model;

/**
 * The second part of a merged payment, sent as MergePayment {Ver, PayID}.
 */
public class PayType {

    /** The account balance paying one part of the order. */
    public static final PayType BALANCE = new PayType("1", "BaiduBeanPay");

    private String version;

    private String payId;

    public PayType(String version, String payId) {
        this.version = version;
        this.payId = payId;
    }

    public String getVersion() {
        return version;
    }

    public String getPayId() {
        return payId;
    }
}
