/*
 * Carries the result of starting a pay: a status code, the cashier's order serial, and the jump
 * info string the client opens to pay. Each is set and read through plain accessors.
 */
package com.baidu.platformsdk.pay.coder;

/**
 * A cash order with what the client opens to pay it.
 */
public class PayJumpResult {

    private int status;
    private String cashOrderSerial;
    private String jumpInfo;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setJumpInfo(String jumpInfo) {
        this.jumpInfo = jumpInfo;
    }

    public String getJumpInfo() {
        return jumpInfo;
    }
}
