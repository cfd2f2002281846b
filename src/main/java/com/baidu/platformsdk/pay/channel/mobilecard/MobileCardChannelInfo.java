package com.baidu.platformsdk.pay.channel.mobilecard;

import java.util.List;

/**
 * A mobile recharge card of the RechargeCardPay channel: its bank id, face values (cents) and the
 * card number / password lengths it accepts.
 */
public class MobileCardChannelInfo {

    private String bankId;
    private List<Long> amounts;
    private List<Integer> cardNumberLengths;
    private List<Integer> passwordLengths;

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getBankId() {
        return bankId;
    }

    public void setAmountList(List<Long> amounts) {
        this.amounts = amounts;
    }

    public List<Long> getAmounts() {
        return amounts;
    }

    public void setCardNoLengthLimit(List<Integer> limits) {
        this.cardNumberLengths = limits;
    }

    public List<Integer> getCardNumberLengths() {
        return cardNumberLengths;
    }

    public void setCardPswLengthLimit(List<Integer> limits) {
        this.passwordLengths = limits;
    }

    public List<Integer> getPasswordLengths() {
        return passwordLengths;
    }
}
