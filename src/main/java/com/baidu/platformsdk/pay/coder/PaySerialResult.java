package com.baidu.platformsdk.pay.coder;

/**
 * A cash order with the parameter the pay SDK takes.
 */
public class PaySerialResult {

    private String cashOrderSerial;
    private String parameter;

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getParameter() {
        return parameter;
    }
}
