/*
 * Runs the Tencent WAP payment. A priced order requests a jump-URL order at once; otherwise the
 * user first picks an amount on a PayAmountController. A successful order opens its jump URL in a
 * WebPayViewController. Results from the order request and from the web page both end in
 * onPayResult, which maps the code to a ResultState and either shows a submit notice or finishes
 * through PayFlow. The callbacks share the controller and order fields, so start must run before
 * any other step.
 */
package com.baidu.platformsdk.pay.channel.tencent;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PayAction;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.pay.channel.controller.OnPayMoneySelectCompleteListener;
import com.baidu.platformsdk.pay.channel.controller.PayAmountController;
import com.baidu.platformsdk.pay.channel.controller.WebPayViewController;
import com.baidu.platformsdk.pay.channel.flow.PayFlow;
import com.baidu.platformsdk.pay.coder.CashOrderResult;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.pay.result.PayResultListener;
import com.baidu.platformsdk.pay.result.PayResultFlow;
import com.baidu.platformsdk.pay.result.ResultState;
import com.baidu.platformsdk.utils.LogUtils;

public class TencentWapChannel extends PayFlow {

    private static final String CHANNEL_NAME = "TencentWap";

    /**
     * Created in start and reused for the loading indicator, the amount picker and as the Context
     * for dialogs and analytics.
     */
    private PayAmountController controller;
    /**
     * Assigned only when the order request returns code 0, so on a first failure it is still null
     * and the serial falls back to an empty string.
     */
    private CashOrderResult order;

    public TencentWapChannel() {
        super(CHANNEL_NAME);
    }

    @Override
    public void start() {
        controller = new PayAmountController(manager);

        // 页面入口统计
        TagRecorder.onTag(controller.getContext(), TagCodes.of(32));

        // A priced order skips the amount picker; otherwise requestOrder waits until the picker's
        // listener fires.
        if (payOrder.isPriced()) {
            startWapPay();
        } else {
            startDirectPay();
        }
    }

    private void startWapPay() {
        applyAmount();
        requestOrder();
    }

    private void startDirectPay() {
        showMoneySelector();
    }

    private void showMoneySelector() {
        controller.setOnPayMoneyListener(new OnPayMoneySelectCompleteListener() {
            @Override
            public void onPayMoney(long priceCents) {
                LogUtils.logClassMessage(getClass(), "onPayMoney ." + priceCents);

                // 金额输入完成就统计
                TagRecorder.onTag(controller.getContext(), TagCodes.of(33));

                // The chosen amount sets both total and paid cents, so a 600-cent choice makes
                // both 600 before the order is requested.
                payOrder.setTotalPriceCent(priceCents);
                payOrder.setPaidCents(priceCents);

                requestOrder();
            }
        });
        controller.setAmountRange(channel.getDefaultAmount(), channel.getMinAmount(), channel.getMaxAmount());
        controller.setExchangeRate(payOrder);
        controller.setTitle(payChannel.getName());
        manager.showNext(controller, null);
    }

    private void requestOrder() {
        controller.showLoading();

        // 请求支付订单
        PayDialogs.logOrder(getClass(), payOrder);
        // A false return means the request was not sent, so the loading indicator shown above is
        // hidden here; when it returns true, the callback hides it instead.
        if (!PayAction.requestJumpUrlOrder(controller.getContext(), channel, payExtra, channelInfo, extraInfo, payOrder, new ICallback<CashOrderResult>() {
            @Override
            public void onCallback(int resultCode, String msg, CashOrderResult data) {
                controller.hideLoading();

                if (resultCode == 0) {
                    order = data;
                    performWapPay();
                } else if (PayCodeUtils.isFailCode(resultCode)) {
                    // Code 0 is passed on, and toPayResult turns it into ResultState.fail.
                    onPayResult(0, msg, order == null ? "" : order.getOrderSerial());
                } else {
                    // Codes that are neither success nor fail codes only show a dialog and do not
                    // call finishPay, so the flow stays open.
                    PayDialogs.showRequestFailed(controller.getContext());
                }
            }
        })) {
            controller.hideLoading();
            PayDialogs.showRequestNotSent(controller.getContext());
        }
    }

    private void performWapPay() {
        // The web page is opened only when the configured channel's name equals this flow's name.
        if (CHANNEL_NAME.equals(channel.getChannelName())) {
            showWebPayView();
        }
    }

    private void showWebPayView() {
        WebPayViewController webPayView = new WebPayViewController(manager);
        webPayView.setPendingUrl(order.getJumpUrl());
        webPayView.setOnPayResultListener(new PayResultListener() {
            @Override
            public void onResult(int resultCode, String resultText) {
                onPayResult(resultCode, resultText, order == null ? "" : order.getOrderSerial());
            }
        });
        manager.showNext(webPayView, null);
    }

    /**
     * Maps codes to states: 1 is success and 0 is fail; 1000 and any other code become submit.
     */
    protected ResultState toPayResult(int resultCode) {
        switch (resultCode) {
            case 0:
                return ResultState.fail;
            case 1:
                return ResultState.success;
            case 1000:
                return ResultState.submit;
            default:
                return ResultState.submit;
        }
    }

    protected void onPayResult(int resultCode, String resultMessage, String orderSerial) {
        ResultState result = toPayResult(resultCode);
        // Code 1000 builds its own PayResultFlow, shows the submit notice and reports the result
        // instead of finishing. Every other code, including 0 and 1, goes through
        // PayFlow.finishPay.
        if (resultCode == 1000) {
            resultFlow = new PayResultFlow(manager, result, payOrder,
                    payChannel,
                    channel.getTypeCode(),
                    resultMessage, orderSerial);
            resultFlow.showSubmitNotice();

            // 上报充值数据
            reportPayResult(result, resultMessage, channel.getChannelId());
        } else {
            super.finishPay(result, resultMessage, orderSerial);
        }
    }
}
