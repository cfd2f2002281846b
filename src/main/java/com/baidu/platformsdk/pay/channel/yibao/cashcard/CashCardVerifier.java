/*
 * Handles the verify-code step of a cash-card payment for one screen. The flow builds one verifier
 * per screen and fills it through the setters. It then calls bindCard for a fresh result, or
 * resumeBind to reopen the dialog with a saved countdown. The helper's listeners call back into
 * requestVerifyCode and validateVerifyCode. A confirmed code, or a code that ends the pay as
 * failed, goes to the flow's onPayResult, and dialog dismissals go to the stored
 * BindDismissListener.
 */
package com.baidu.platformsdk.pay.channel.yibao.cashcard;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PayAction;
import com.baidu.platformsdk.analytics.EventBuilder;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.yibao.YibaoPayHelper;
import com.baidu.platformsdk.pay.channel.yibao.common.BindDismissListener;
import com.baidu.platformsdk.pay.channel.yibao.common.CardLimitRules;
import com.baidu.platformsdk.pay.channel.yibao.common.ValidVerifyCodeListener;
import com.baidu.platformsdk.pay.channel.yibao.common.VerifyCodeRequestListener;
import com.baidu.platformsdk.pay.coder.BankCardPayResult;
import com.baidu.platformsdk.pay.controller.PayCenterHost;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.pay.model.PayInfo;
import com.baidu.platformsdk.pay.model.PayMode;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayType;

public class CashCardVerifier {

    private PayCenterHost controller;
    private CashCardPayFlow flow;

    /**
     * Owns the verify dialog; it is built from the host's activity in the constructor, so the host
     * needs one at that point.
     */
    private YibaoPayHelper bindHelper;

    private PayChannel<CardLimitRules> channel;
    private PayOrder payInfo;
    private PayInfo payParams;
    private PayMode orderInfo;
    private PayType extraInfo;

    /**
     * Passed to the helper by bindCard and resumeBind as it stands, so it must be set before
     * either call.
     */
    private BindDismissListener storeInfoListener;

    /**
     * Sends the helper's resend request to requestVerifyCode.
     */
    private VerifyCodeRequestListener requestCodeListener = new VerifyCodeRequestListener() {
        @Override
        public void onRequestVerifyPhoneCode(BankCardPayResult cardPayResult) {
            requestVerifyCode(cardPayResult);
        }
    };

    private ValidVerifyCodeListener validateCodeListener = new ValidVerifyCodeListener() {
        @Override
        public void onValidVerifyCode(BankCardPayResult cardPayResult, String code) {
            validateVerifyCode(cardPayResult, code);
        }
    };

    public CashCardVerifier(PayCenterHost controller, CashCardPayFlow flow) {
        this.controller = controller;
        this.flow = flow;
        bindHelper = new YibaoPayHelper(this.controller.getActivity());
    }

    public void setStoreInfoListener(BindDismissListener l) {
        storeInfoListener = l;
    }

    /**
     * Prepares the helper with the three listeners, then shows the dialog for this result.
     */
    public void bindCard(BankCardPayResult result) {
        bindHelper.prepare(result, storeInfoListener, requestCodeListener, validateCodeListener);
        bindHelper.showVerifyDialog(result);
    }

    /**
     * delay is the countdown already used, as computed by CashCardPayFlow.computeRetryDelay.
     */
    public void resumeBind(BankCardPayResult cardPayResult, String message, int delay) {
        bindHelper.pay(cardPayResult, message, delay, storeInfoListener, requestCodeListener, validateCodeListener);
    }

    private void requestVerifyCode(final BankCardPayResult result) {
        boolean success = PayAction.sendVerifyCode(controller.getContext(), result, channel, payInfo, new ICallback<Void>() {
            @Override
            public void onCallback(int code, String message, Void v) {
                // On success the dialog is shown again for the same result; a failure code and an
                // unsent request each notify the helper in their own way.
                if (code == 0) {
                    bindHelper.showVerifyDialog(result);
                } else {
                    bindHelper.onRequestCodeFailed(result);
                }
            }
        });
        if (!success) {
            bindHelper.onRequestCodeError(result);
            PayDialogs.showNetworkUnavailable(controller.getContext());
        }
    }

    private void validateVerifyCode(final BankCardPayResult result, String validateCode) {
        controller.showLoading();
        boolean success = PayAction.confirmVerifyCode(controller.getContext(), channel, extraInfo, result, validateCode, payParams,
                orderInfo, payInfo, new ICallback<Void>() {
                    @Override
                    public void onCallback(int code, String message, Void v) {
                        controller.hideLoading();
                        // Code 0, and any code PayCodeUtils counts as valid, end the flow. Code
                        // 360101 keeps the dialog open through onVerifyCodeFailed and shows a tip.
                        // Other codes only show the failure dialog.
                        if (code == 0) {
                            flow.onPayResult(code, message);
                        } else if (code == 360101) {
                            bindHelper.onVerifyCodeFailed();
                            PayDialogs.showTip(controller.getContext(), "bdp_paycenter_tips_verify_code_fail");
                        } else if (PayCodeUtils.isValidCode(code)) {
                            flow.onPayResult(code, message);
                        } else {
                            PayDialogs.showPayFailed(controller.getContext());
                        }
                    }
                });

        if (!success) {
            controller.hideLoading();
            PayDialogs.showNetworkUnavailable(controller.getContext());
        } else {
            // The tag is recorded as soon as the request is sent, before its outcome is known.
            TagRecorder.onTag(controller.getContext(), EventBuilder.create(221).setSuccess(true));
        }
    }

    public void setPayInfo(PayOrder payInfo) {
        this.payInfo = payInfo;
    }

    public void setChannel(PayChannel<CardLimitRules> channel) {
        this.channel = channel;
    }

    public void setPayParams(PayInfo payParams) {
        this.payParams = payParams;
    }

    public void setOrderInfo(PayMode orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setExtraInfo(PayType extraInfo) {
        this.extraInfo = extraInfo;
    }
}
