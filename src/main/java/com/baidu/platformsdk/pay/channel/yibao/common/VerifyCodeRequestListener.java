package com.baidu.platformsdk.pay.channel.yibao.common;

import com.baidu.platformsdk.pay.coder.BankCardPayResult;

/**
 * Asks for the SMS code of the pending card pay again.
 */
public interface VerifyCodeRequestListener {
    void onRequestVerifyPhoneCode(BankCardPayResult result);
}
