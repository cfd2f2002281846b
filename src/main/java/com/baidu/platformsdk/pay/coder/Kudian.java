/*
 * Holds one Kudian item: an amount, an expiry time string, its type and a PayMode. Two getters
 * return the type, and the amount's setter and getter go by different names.
 */
package com.baidu.platformsdk.pay.coder;

import com.baidu.platformsdk.pay.model.PayMode;

/**
 * A Kudian (points) item of the account; the amount is in yuan.
 */
public class Kudian {

    /**
     * The two kinds an item can be; type stays null until setType runs.
     */
    public enum KudianType {
        Original_Kudian, Balance_Kudian
    }

    private double amount;
    private String expireTime;
    private KudianType type;
    private PayMode actionInfo;

    public void setMoney(double money) {
        this.amount = money;
    }

    public double getAmount() {
        return amount;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getExpireDate() {
        return expireTime;
    }

    public void setType(KudianType type) {
        this.type = type;
    }

    public KudianType getType() {
        return type;
    }

    public KudianType getKudianType() {
        return type;
    }

    public void setActionInfo(PayMode actionInfo) {
        this.actionInfo = actionInfo;
    }

    public PayMode getPayMode() {
        return actionInfo;
    }
}
