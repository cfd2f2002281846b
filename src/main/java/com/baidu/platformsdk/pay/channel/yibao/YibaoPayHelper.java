package com.baidu.platformsdk.pay.channel.yibao;

import android.content.Context;

import com.baidu.platformsdk.pay.channel.yibao.common.BindDismissListener;
import com.baidu.platformsdk.pay.channel.yibao.common.ValidVerifyCodeListener;
import com.baidu.platformsdk.pay.channel.yibao.common.VerifyCodeRequestListener;
import com.baidu.platformsdk.pay.coder.BankCardPayResult;
import com.baidu.platformsdk.pay.model.PayDialogs;

/**
 * The SMS code step of a bank card pay: the code dialog of the pending pay, its resend countdown
 * (60 s) and what a failed send or a wrong code does to it.
 */
public class YibaoPayHelper {

    private static final int COUNTDOWN_SECONDS = 60;

    private final Context context;
    private VerifySmsVerifyCodeDialog dialog;

    public YibaoPayHelper(Context context) {
        this.context = context;
    }

    private VerifySmsVerifyCodeDialog dialog() {
        if (dialog == null) {
            dialog = new VerifySmsVerifyCodeDialog(context);
        }
        return dialog;
    }

    /** Binds the dialog to the pending pay and to what its buttons do. */
    public void prepare(BankCardPayResult result, BindDismissListener dismissListener,
            VerifyCodeRequestListener requestListener, ValidVerifyCodeListener validListener) {
        dialog().setListeners(result, dismissListener, requestListener);
        dialog().setValidCodeListener(validListener);
    }

    /** A code was just sent: the dialog opens with an empty field and a full countdown. */
    public void showVerifyDialog(BankCardPayResult result) {
        dialog().show();
        dialog().startCountdown("", COUNTDOWN_SECONDS);
        dialog().resumeCountdown(result);
    }

    /** Opens the dialog of a pay left earlier, with the typed code and the countdown left. */
    public void pay(BankCardPayResult result, String code, int remainingSeconds, BindDismissListener dismissListener,
            VerifyCodeRequestListener requestListener, ValidVerifyCodeListener validListener) {
        prepare(result, dismissListener, requestListener, validListener);
        dialog().show();
        dialog().startCountdown(code, remainingSeconds);
    }

    /** The server refused to send a code: the countdown stops so the user can ask again. */
    public void onRequestCodeFailed(BankCardPayResult result) {
        dialog().pauseCountdown(result);
        PayDialogs.showTip(context, "bdp_paycenter_tips_verify_code_send_fail");
    }

    public void onRequestCodeError(BankCardPayResult result) {
        dialog().pauseCountdown(result);
    }

    /** A wrong code: the dialog opens again for another try. */
    public void onVerifyCodeFailed() {
        dialog().show();
    }
}
