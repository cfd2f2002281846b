/*
 * Holds a cash order's pay status code and jump info string, both read through getters, together
 * with a PayParameterResult that is passed in by setter.
 */
package com.baidu.platformsdk.pay.coder;

/**
 * The pay status of a cash order.
 */
public class PayStatusResult {

    private int status;
    private String jumpInfo;
    private PayParameterResult payParameterResult;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setJumpInfo(String jumpInfo) {
        this.jumpInfo = jumpInfo;
    }

    public String getJumpInfo() {
        return jumpInfo;
    }

    public void setPayParameterResult(PayParameterResult payParameterResult) {
        this.payParameterResult = payParameterResult;
    }
}
