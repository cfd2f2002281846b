/*
 * Each method forwards to a BindCardView method under the name the cash card flow uses. Only
 * setBindEnabled adds a rule of its own.
 */
package com.baidu.platformsdk.pay.channel.yibao.cashcard;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.yibao.common.CardLimitRules;
import com.baidu.platformsdk.pay.channel.yibao.common.CardRemoveBindListener;
import com.baidu.platformsdk.pay.channel.yibao.common.CreditBindListener;
import com.baidu.platformsdk.pay.channel.yibao.creditcard.BindCardView;
import com.baidu.platformsdk.pay.coder.BankCard;

import java.util.List;

/**
 * The new-card form of the cash card channel: the bank card form, under the names the cash card
 * flow calls.
 */
public class CashCardBindDispatcher extends BindCardView {

    public CashCardBindDispatcher(ViewControllerManager manager) {
        super(manager);
    }

    public void setCardLimitRules(CardLimitRules rules) {
        setLimitRules(rules);
    }

    public void setOnBankCardBindListener(CreditBindListener listener) {
        setOnCreditBindListener(listener);
    }

    public void setOnCardRemoveBindListener(CardRemoveBindListener listener) {
        setOnCreditCardRemoveBindListener(listener);
    }

    public void setCardList(List<BankCard> cards) {
        setBankCards(cards);
    }

    public void setAmount(long amount) {
        setPayAmount(amount);
    }

    public void setFeeAmount(long fee) {
        setFee(fee);
    }

    /** The form takes input again once a request came back. */
    public void setBindEnabled(boolean enabled) {
        // Only true has an effect: it hides the form's loading. Passing false changes nothing
        // here.
        if (enabled) {
            hideLoading();
        }
    }

    /**
     * A successful unbind closes the remove-bind dialog.
     */
    public void onCardRemoved() {
        clearRemoveBindDialog();
    }

    /**
     * A failed unbind goes to the base form's failure handling.
     */
    public void onCardRemoveFailed() {
        onRemoveBindFailed();
    }
}
