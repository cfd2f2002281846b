/*
 * Describes a bound bank card by three strings: bind id, last digits and card name. Several
 * getters are aliases that return one of these fields, and equality goes by bind id alone.
 */
package com.baidu.platformsdk.pay.coder;

import android.text.TextUtils;

/**
 * A bank card bound to the account: its bind id, last digits and bank name.
 */
public class BankCard {

    private String bindId;
    private String cardLast;
    private String cardName;

    public void setBindId(String bindId) {
        this.bindId = bindId;
    }

    public String getBindId() {
        return bindId;
    }

    public String getCardId() {
        return bindId;
    }

    public void setCardLast(String cardLast) {
        this.cardLast = cardLast;
    }

    public String getCardNo() {
        return cardLast;
    }

    public String getCardNoTail() {
        return cardLast;
    }

    public String getCardNumber() {
        return cardLast;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getBankName() {
        return cardName;
    }

    public String getBankCode() {
        return cardName;
    }

    /**
     * TextUtils.equals treats two null bind ids as equal, so two cards that have no bind id
     * compare equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof BankCard && TextUtils.equals(bindId, ((BankCard) o).bindId);
    }

    @Override
    public int hashCode() {
        // Hashes only bindId, using 0 for null, which keeps it consistent with equals.
        return bindId == null ? 0 : bindId.hashCode();
    }
}
