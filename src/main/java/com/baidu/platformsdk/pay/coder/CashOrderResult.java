package com.baidu.platformsdk.pay.coder;

/**
 * A cash order opened on the server, with the web page that pays it where there is one.
 */
public class CashOrderResult {

    private String cashOrderSerial;
    private String jumpUrl;

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public String getOrderSerial() {
        return cashOrderSerial;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
