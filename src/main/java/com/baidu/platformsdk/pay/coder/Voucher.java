/*
 * Holds one voucher's fields: amount, expiry, type, promotion, condition text, flags, name, and
 * the money still short of its condition. Setters fill the fields and getters read them back.
 * Several fields have two setters or two getters for the same field, and many getters use a name
 * other than their setter's. Find a field by what a getter returns, not by its name.
 */
package com.baidu.platformsdk.pay.coder;

import com.baidu.platformsdk.pay.model.PayMode;

/**
 * A voucher of the account, as the balance query lists it; the amount is in yuan.
 */
public class Voucher {

    /**
     * The three kinds a voucher can be. The type field holds one of them, or null until it is set.
     */
    public enum VoucherType {
        Original_Voucher, Balance_Voucher, Baidu_coin_Voucher
    }

    private double amount;
    private String expireTime;
    private VoucherType type;
    private PayMode actionInfo;
    private String conditionAvailableDesc;
    private String aboutToExpire;
    private String useType;
    private String voucherName;
    private String ableUser;
    /**
     * Kept as the text passed in, not parsed into a number.
     */
    private String diffConditionMoney;

    /**
     * Writes the same field as setAmount, so whichever is called last wins.
     */
    public void setMoney(double money) {
        this.amount = money;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getAmount() {
        return amount;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    /**
     * Same value as getExpireTime.
     */
    public String getExpireDate() {
        return expireTime;
    }

    public void setType(VoucherType type) {
        this.type = type;
    }

    public void setVoucherType(VoucherType type) {
        this.type = type;
    }

    public VoucherType getType() {
        return type;
    }

    public VoucherType getVoucherType() {
        return type;
    }

    public void setActionInfo(PayMode actionInfo) {
        this.actionInfo = actionInfo;
    }

    public PayMode getPayMode() {
        return actionInfo;
    }

    public void setConditionAvailableDesc(String desc) {
        this.conditionAvailableDesc = desc;
    }

    public String getDescription() {
        return conditionAvailableDesc;
    }

    /** "1" when the voucher is about to expire. */
    public void setAboutToExpire(String aboutToExpire) {
        this.aboutToExpire = aboutToExpire;
    }

    /**
     * Returns the text setAboutToExpire stored.
     */
    public String getExpireEndFlag() {
        return aboutToExpire;
    }

    /** "15" for a Kudian voucher. */
    public void setUseType(String useType) {
        this.useType = useType;
    }

    /**
     * Returns the use type string as stored, such as "15".
     */
    public String getCategory() {
        return useType;
    }

    public void setVoucherName(String voucherName) {
        this.voucherName = voucherName;
    }

    public String getName() {
        return voucherName;
    }

    /** "1" when this user can't use the voucher. */
    public void setAbleUser(String ableUser) {
        this.ableUser = ableUser;
    }

    /**
     * Returns the ableUser text unchanged.
     */
    public String getDisabledFlag() {
        return ableUser;
    }

    public void setDiffConditionMoney(String diffConditionMoney) {
        this.diffConditionMoney = diffConditionMoney;
    }

    public String getDiffConditionMoney() {
        return diffConditionMoney;
    }
}
