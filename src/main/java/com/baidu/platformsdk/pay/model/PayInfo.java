/*
 * Keeps a merchant's callback URL and extra info. Both are fixed at construction and only read
 * afterwards, stored as given even when null.
 */
package com.baidu.platformsdk.pay.model;

/**
 * The merchant's extras sent with every pay request.
 */
public class PayInfo {

    private String callbackUrl;

    private String extInfo;

    public PayInfo(String callbackUrl, String extInfo) {
        this.callbackUrl = callbackUrl;
        this.extInfo = extInfo;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getExtInfo() {
        return extInfo;
    }
}
