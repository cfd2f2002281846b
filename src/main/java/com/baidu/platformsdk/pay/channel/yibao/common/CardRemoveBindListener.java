package com.baidu.platformsdk.pay.channel.yibao.common;

import com.baidu.platformsdk.pay.coder.BankCard;

/**
 * Unbinds a bound card.
 */
public interface CardRemoveBindListener {
    void onRemoveBind(BankCard card);
}
