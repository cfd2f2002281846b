/*
 * Holds one game card's settings, as plain fields set and read through accessors.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import java.util.List;

/**
 * A game card of the GameCardPay channel: its bank id, face values (cents), exchange ratio and
 * the card number / password lengths it accepts.
 */
public class GameCardChannelInfo {

    private String bankId;
    private List<Long> amounts;
    /**
     * Exchange ratio of this card; getRatio and getRate both return it.
     */
    private double ratio;
    private List<Integer> cardNumberLimits;
    private List<Integer> cardPasswordLimits;

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getBankId() {
        return bankId;
    }

    /**
     * The setter names differ from their getters: setAmountList fills getAmounts, and the two
     * length setters fill getCardNumberLimits and getCardPasswordLimits.
     */
    public void setAmountList(List<Long> amounts) {
        this.amounts = amounts;
    }

    public List<Long> getAmounts() {
        return amounts;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public double getRatio() {
        return ratio;
    }

    public double getRate() {
        return ratio;
    }

    public void setCardNoLengthLimit(List<Integer> limits) {
        this.cardNumberLimits = limits;
    }

    public List<Integer> getCardNumberLimits() {
        return cardNumberLimits;
    }

    public void setCardPswLengthLimit(List<Integer> limits) {
        this.cardPasswordLimits = limits;
    }

    public List<Integer> getCardPasswordLimits() {
        return cardPasswordLimits;
    }
}
