package com.baidu.platformsdk.pay.channel.yibao.common;

import com.baidu.platformsdk.pay.coder.BankCardPayResult;

/**
 * Confirms the pending card pay with the SMS code typed.
 */
public interface ValidVerifyCodeListener {
    void onValidVerifyCode(BankCardPayResult result, String code);
}
