package com.baidu.platformsdk.pay.channel.yibao.common;

import com.baidu.platformsdk.pay.coder.BankCardPayResult;

/**
 * Keeps what the SMS code dialog held when it closed: the pending pay, the typed code and the
 * seconds left of the resend countdown at that time.
 */
public interface BindDismissListener {
    void onDismissStoreInfo(BankCardPayResult result, String code, int remainingSeconds, long time);
}
