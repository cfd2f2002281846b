/*
 * Holds one currency's balance as a raw amount, plus the unit and ratio that convert it to yuan.
 * It also carries enabled and pending flags and lists of vouchers and kudian items. The three
 * factories set the currency code, unit 1 and a ratio of 1, so their balances convert to cents as
 * amount × 100. getBalanceCents delegates that conversion to PayAmountUtils.
 */
package com.baidu.platformsdk.pay.model;

import com.baidu.platformsdk.pay.coder.Kudian;
import com.baidu.platformsdk.pay.coder.Voucher;

import java.util.ArrayList;
import java.util.List;

public class AccountBalance {

    /**
     * 货币类型
     */
    public interface Currency {
        int KUBI = 1;

        int BAIDU_BEAN = 0;

        int BEAN91 = 2;
    }

    public interface Ratio2Yuan {
        /**
         * All three ratios are 1, so each currency maps one to one onto yuan before the unit is
         * applied.
         */
        float KUBI_RATIO = 1f;

        float BAIDU_BEAN_RATIO = 1f;

        float BEAN91_RATIO = 1f;
    }

    private int currency;

    /**
     * 转为1元的金额，1元=unit的currency货币
     */
    private int unit;

    /** 货币当前余额 */
    private long amount;

    /** 货币与人民帀的比率，1unit的currency = ratio元人民币 */
    private float ratio;

    private boolean enabled;

    private boolean pending;

    /**
     * 点券列表
     */
    private List<Voucher> vouchers = new ArrayList<Voucher>(1);

    /**
     * 酷点列表
     */
    private List<Kudian> kudiItems = new ArrayList<Kudian>(1);

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<Voucher> getVouchers() {
        return vouchers;
    }

    /**
     * Lists start empty and non-null, but these setters store whatever they are given, null
     * included.
     */
    public void setVouchers(List<Voucher> vouchers) {
        this.vouchers = vouchers;
    }

    public List<Kudian> getKudiItems() {
        return kudiItems;
    }

    public void setKudiItems(List<Kudian> kudiItems) {
        this.kudiItems = kudiItems;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public static AccountBalance ofBaiduBean(int amount) {
        AccountBalance account = new AccountBalance();
        account.setCurrency(Currency.BAIDU_BEAN);
        account.setUnit(1);
        account.setAmount(amount);
        account.setRatio(Ratio2Yuan.BAIDU_BEAN_RATIO);
        return account;
    }

    public static AccountBalance ofBean91(int amount) {
        AccountBalance account = new AccountBalance();
        account.setCurrency(Currency.BEAN91);
        account.setUnit(1);
        account.setAmount(amount);
        account.setRatio(Ratio2Yuan.BEAN91_RATIO);
        return account;
    }

    /**
     * Example: ofKubi(25) gives 25 × 1 × 100 / 1 = 2500 cents.
     */
    public static AccountBalance ofKubi(int kuBi) {
        AccountBalance account = new AccountBalance();
        account.setCurrency(Currency.KUBI);
        account.setUnit(1);
        account.setAmount(kuBi);
        account.setRatio(Ratio2Yuan.KUBI_RATIO);
        return account;
    }

    /**
     * 获取账户余额的分（人民币）
     */
    public long getBalanceCents() {
        return PayAmountUtils.balanceInCents(this);
    }

    public int getCurrency() {
        return currency;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public int getUnit() {
        return unit;
    }

    /**
     * The unit is the divisor in the cent conversion; a balance not built by a factory keeps unit
     * 0 until this is called.
     */
    public void setUnit(int unit) {
        this.unit = unit;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public boolean hasAmount() {
        // Checks the raw amount, not cents: amount 1 with unit 200 passes here yet converts to 100
        // / 200 = 0.5, truncated to 0 cents.
        return this.amount > 0;
    }

}
