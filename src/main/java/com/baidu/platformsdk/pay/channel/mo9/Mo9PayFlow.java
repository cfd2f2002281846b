/*
 * Prices the order with applyAmount and sends a jump-URL order request. On success it stores the
 * CashOrderResult and opens WebPayViewController on that URL. The page's result code is then
 * mapped to a ResultState and passed to finishPay with the order serial. The amount controller is
 * never shown; it only supplies the context and the loading state.
 */
package com.baidu.platformsdk.pay.channel.mo9;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PayAction;
import com.baidu.platformsdk.pay.channel.controller.PayAmountController;
import com.baidu.platformsdk.pay.channel.controller.WebPayViewController;
import com.baidu.platformsdk.pay.channel.flow.PayFlow;
import com.baidu.platformsdk.pay.coder.CashOrderResult;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.pay.result.PayResultListener;
import com.baidu.platformsdk.pay.result.ResultState;

/**
 * Pays on Mo9's credit web cashier: the server opens the cash order and gives the page, whose
 * result (Result 1 paid, 0 failed, else submitted) goes to the result flow. The channel's upper
 * limit is checked before (PayChannelHelper.hasMo9Range), so the order is priced.
 */
public class Mo9PayFlow extends PayFlow {

    /**
     * Passed to the PayFlow constructor as this flow's channel.
     */
    private static final String CHANNEL_NAME = "Mo9Credit";

    private PayAmountController controller;
    private CashOrderResult order;

    public Mo9PayFlow() {
        super(CHANNEL_NAME);
    }

    @Override
    public void start() {
        // Used only for its context and loading indicator.
        controller = new PayAmountController(manager);
        applyAmount();
        controller.showLoading();
        // A false return means the request was not sent, so loading is hidden and the not-sent
        // dialog is shown.
        if (!PayAction.requestJumpUrlOrder(controller.getContext(), channel, payExtra, channelInfo, extraInfo, payOrder,
                new ICallback<CashOrderResult>() {
                    @Override
                    public void onCallback(int resultCode, String msg, CashOrderResult data) {
                        controller.hideLoading();
                        // On 0 the order is kept for the web page and its callback.
                        if (resultCode == 0) {
                            order = data;
                            showWebPayView();
                        } else if (PayCodeUtils.isFailCode(resultCode)) {
                            // A fail code ends the pay with an empty serial, since no cash order
                            // came back.
                            finishPay(ResultState.fail, msg, "");
                        } else {
                            // Any other code keeps the flow open and only shows a dialog.
                            PayDialogs.showRequestFailed(controller.getContext());
                        }
                    }
                })) {
            controller.hideLoading();
            PayDialogs.showRequestNotSent(controller.getContext());
        }
    }

    private void showWebPayView() {
        WebPayViewController webPayView = new WebPayViewController(manager);
        webPayView.setPendingUrl(order.getJumpUrl());
        webPayView.setOnPayResultListener(new PayResultListener() {
            @Override
            public void onResult(int code, String message) {
                // Code 1 maps to success and 0 to fail. Any other value, such as 2 or -1, counts
                // as submitted. The serial comes from the stored order.
                finishPay(code == 1 ? ResultState.success : code == 0 ? ResultState.fail : ResultState.submit,
                        message, order.getOrderSerial());
            }
        });
        // The web page is pushed onto the manager after the URL and listener are set.
        manager.showNext(webPayView, null);
    }
}
