/*
 * Holds the allowed lengths for three card fields: card number, expiry date and CVV. Nothing here
 * checks input against them; each setter stores its list and the matching getter hands that same
 * list back.
 */
package com.baidu.platformsdk.pay.channel.yibao.common;

import java.util.List;

/**
 * The card number, expiry and CVV lengths a bank card channel accepts (empty: any).
 */
public class CardLimitRules {

    /**
     * Null until setCardNoLengthLimit runs; the other two lists work the same way.
     */
    private List<Integer> cardNumberLengths;
    private List<Integer> validDateLengths;
    private List<Integer> cvvLengths;

    public void setCardNoLengthLimit(List<Integer> limits) {
        this.cardNumberLengths = limits;
    }

    public List<Integer> getCardNumberLengths() {
        return cardNumberLengths;
    }

    public void setCardValidLengthLimit(List<Integer> limits) {
        this.validDateLengths = limits;
    }

    public List<Integer> getValidDateLengths() {
        return validDateLengths;
    }

    public void setCardChecksumLengthLimit(List<Integer> limits) {
        this.cvvLengths = limits;
    }

    public List<Integer> getCvvLengths() {
        return cvvLengths;
    }
}
