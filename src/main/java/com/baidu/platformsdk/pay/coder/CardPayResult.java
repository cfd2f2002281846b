package com.baidu.platformsdk.pay.coder;

/**
 * The result of a game or mobile card pay.
 */
public class CardPayResult {

    private String cashOrderSerial;

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }

    public String getMessage() {
        return cashOrderSerial;
    }

    public String getResultData() {
        return cashOrderSerial;
    }
}
