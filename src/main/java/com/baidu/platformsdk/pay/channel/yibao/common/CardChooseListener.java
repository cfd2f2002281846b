package com.baidu.platformsdk.pay.channel.yibao.common;

import com.baidu.platformsdk.pay.coder.BankCard;

/**
 * The bound-card list: pay with the chosen card, or go to the new-card form.
 */
public interface CardChooseListener {
    void onPay(BankCard card);

    void onSelectOtherCard();
}
