package com.baidu.platformsdk.pay.coder;

/**
 * The result of a bank card pay: whether an SMS code must confirm it, and the order serials.
 */
public class BankCardPayResult {

    private boolean smsConfirm;
    private String cashOrderSerial;
    private String bankOrderSerial;

    public void setSmsConfirm(boolean smsConfirm) {
        this.smsConfirm = smsConfirm;
    }

    public boolean needVerifyCode() {
        return smsConfirm;
    }

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }

    public String getTradeNo() {
        return cashOrderSerial;
    }

    public String getResultInfo() {
        return cashOrderSerial;
    }

    public void setBankOrderSerial(String bankOrderSerial) {
        this.bankOrderSerial = bankOrderSerial;
    }

    public String getBankOrderSerial() {
        return bankOrderSerial;
    }
}
