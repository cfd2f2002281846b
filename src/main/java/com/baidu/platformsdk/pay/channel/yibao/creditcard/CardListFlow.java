/*
 * Drives the verification-code step of a credit-card payment through YibaoPayHelper.
 * requestVerifyCode and confirmPayment hand the helper two listeners, which call back here either
 * to ask for a phone verification code or to submit the typed code together with the payment. Both
 * requests go through PayAction using the channel, order and cashier data stored by the setters,
 * so those must be called before any listener fires. Request outcomes go back to the helper, and a
 * finished payment result goes to CreditCardPayFlow.onResult.
 */
package com.baidu.platformsdk.pay.channel.yibao.creditcard;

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

public class CardListFlow {

    /**
     * 支付控制器
     */
    private PayCenterHost payController;

    private YibaoPayHelper yibaoPayHelper;

    private BindDismissListener cardListener;

    private CreditCardPayFlow payFlow;
    private PayChannel<CardLimitRules> payChannel;
    private PayOrder payInfo;
    private PayInfo payOrder;
    private PayMode bankInfo;
    private PayType cashierInfo;

    public CardListFlow(PayCenterHost host, CreditCardPayFlow flow) {
        payController = host;
        payFlow = flow;
        // The helper is built once from the host's activity and shared by every request below.
        yibaoPayHelper = new YibaoPayHelper(payController.getActivity());
    }

    public void setCardListener(BindDismissListener cardListener){
        this.cardListener = cardListener;
    }

    /**
     * 获取验证码
     */
    public void requestVerifyCode(BankCardPayResult accout) {
        // prepare receives the dismiss listener and both callbacks before the verify dialog is
        // shown, so they are in place when the dialog appears.
        yibaoPayHelper.prepare(accout, cardListener, verifyPhoneCodeListener, verifyCodeListener);
        yibaoPayHelper.showVerifyDialog(accout);
    }

    public void confirmPayment(final BankCardPayResult accout, String creditSecurityCode, int month) {
        // The same three listeners as in requestVerifyCode are passed, so later verification
        // callbacks land in requestPhoneCode and verifyAndPay.
        yibaoPayHelper.pay(accout, creditSecurityCode, month, cardListener, verifyPhoneCodeListener, verifyCodeListener);
    }

    /**
     * 验证手机号的接口
     */
    private VerifyCodeRequestListener verifyPhoneCodeListener = new VerifyCodeRequestListener(){
        @Override
        public void onRequestVerifyPhoneCode(BankCardPayResult accout) {
            requestPhoneCode(accout);
        }
    };

    /**
     * sendVerifyCode returns whether the request was started. The callback then handles the
     * answer: code 0 reopens the verify dialog, and any other code goes to onRequestCodeFailed.
     */
    private void requestPhoneCode(final BankCardPayResult account) {
        //请求发送手机验证码
        boolean success = PayAction.sendVerifyCode(payController.getContext(), account, payChannel, payInfo, new ICallback<Void>() {
            @Override
            public void onCallback(int code, String msg, Void data) {
                if (code == 0) {
                    yibaoPayHelper.showVerifyDialog(account);
                } else {
                    yibaoPayHelper.onRequestCodeFailed(account);
                }
            }
        });
        //请求未能发起
        if (!success) {
            // A request that was never started goes to onRequestCodeError, separate from the
            // onRequestCodeFailed path used for a non-zero callback code.
            yibaoPayHelper.onRequestCodeError(account);
            PayDialogs.showRequestFailed(payController.getContext());
        }
    }

    /**
     * 验证vcode
     */
    private ValidVerifyCodeListener verifyCodeListener = new ValidVerifyCodeListener() {
        @Override
        public void onValidVerifyCode(BankCardPayResult account, String vcode) {
            verifyAndPay(account, vcode);
        }
    };

    private void verifyAndPay(final BankCardPayResult account, String vcode) {
        //显示支付中的布局
        payController.showPaying();
        // The paying layout shown above is hidden on both paths: first thing in the callback, and
        // in the not-started branch below.
        boolean success = PayAction.payWithVerifyCode(payController.getContext(), payChannel, cashierInfo, account, vcode, payOrder, bankInfo, payInfo, new ICallback<Void>() {
            @Override
            public void onCallback(int code, String msg, Void data) {
                //取消支付中的布局
                payController.hidePaying();
                // Routing: 0 finishes through payFlow. 360101 stays in the helper via
                // onVerifyCodeFailed plus a tip, and payFlow is not told. Any other code reaches
                // payFlow only when PayCodeUtils.isValidCode accepts it; otherwise a generic
                // pay-failed dialog is shown.
                if (code == 0) {
                    payFlow.onResult(code, msg);
                } else if (code == 360101) {
                    //验证码错误
                    yibaoPayHelper.onVerifyCodeFailed();
                    PayDialogs.showTip(payController.getContext(),"bdp_paycenter_tips_verify_code_fail");
                } else {
                    if (PayCodeUtils.isValidCode(code)) {
                        payFlow.onResult(code, msg);
                    } else {
                        PayDialogs.showPayFailed(payController.getContext());
                    }
                }
            }
        });
        //支付请求失败
        if (!success) {
            payController.hidePaying();
            PayDialogs.showRequestFailed(payController.getContext());
        } else {
            // The analytics tag is recorded as soon as the request is dispatched, before its
            // result is known.
            TagRecorder.onTag(payController.getContext(), EventBuilder.create(219).setResult(true));
        }
    }
    /**
     * Stored in payInfo, which both sendVerifyCode and payWithVerifyCode receive.
     */
    public void setPayInfo(PayOrder info) {
        payInfo = info;
    }

    /**
     * Stored in payOrder, used only by payWithVerifyCode.
     */
    public void setPayOrder(PayInfo order) {
        payOrder = order;
    }

    public void setBankInfo(PayMode bank) {
        bankInfo = bank;
    }

    /**
     * Needed by both PayAction requests; it must be set before either listener fires.
     */
    public void setPayChannel(PayChannel<CardLimitRules> channel) {
        payChannel = channel;
    }

    public void setCashierInfo(PayType cashier) {
        cashierInfo = cashier;
    }
}
