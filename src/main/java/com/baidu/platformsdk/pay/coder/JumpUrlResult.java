package com.baidu.platformsdk.pay.coder;

/**
 * A cash order with the web page that pays it.
 */
public class JumpUrlResult {

    private String cashOrderSerial;
    private String jumpUrl;

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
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
