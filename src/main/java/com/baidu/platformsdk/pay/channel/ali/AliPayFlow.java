/*
 * Gets the order priced, asks the server through PayAction for a signed Alipay order, passes the
 * order's parameter to AlipayManager.pay2 and reports the outcome through finishPay with the pay
 * mode. A priced order goes straight to the request. An unpriced one first shows the
 * PayAmountController page, whose listener writes the chosen cents into payOrder and then sends
 * the request. The controller made in start also supplies the context and loading state for the
 * later steps, so start must run before requestOrder or payWithAlipay. The order field carries the
 * server's result from the request to the Alipay callback.
 */
package com.baidu.platformsdk.pay.channel.ali;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PayAction;
import com.baidu.platformsdk.pay.channel.controller.AsyncCallbackController;
import com.baidu.platformsdk.pay.channel.controller.OnPayMoneySelectCompleteListener;
import com.baidu.platformsdk.pay.channel.controller.PayAmountController;
import com.baidu.platformsdk.pay.channel.flow.PayFlow;
import com.baidu.platformsdk.pay.coder.PayParameterResult;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.pay.result.ResultState;

/**
 * Pays through the Alipay app: the server opens the cash order and signs the Alipay order text,
 * the Alipay app pays it, and the result goes to the result flow (0 quick pay, 1 fast pay). An
 * unpriced order asks for the amount first.
 */
public class AliPayFlow extends PayFlow {

    /**
     * Channel keys looked up in checkChannel and compared again in payMode.
     */
    private static final String QUICK = "AliKuai";
    private static final String FAST = "AliFast";

    /**
     * Created in start and reused by both callbacks, even when the amount page is never shown.
     */
    private PayAmountController controller;
    /**
     * Set only when the request returns 0; payWithAlipay and its callback read it afterwards.
     */
    private PayParameterResult order;

    @Override
    protected boolean checkChannel() {
        // Without a channel list there is nothing to search, so the flow reports the channel as
        // unusable.
        if (payChannel == null) {
            return false;
        }
        // The QUICK entry is preferred; FAST is tried only when no QUICK entry exists.
        channel = findChannel(QUICK);
        if (channel == null) {
            channel = findChannel(FAST);
        }
        return channel != null;
    }

    @Override
    public void start() {
        controller = new PayAmountController(manager);
        // A priced order skips the amount page; applyAmount runs before the request is built from
        // payOrder.
        if (payOrder.isPriced()) {
            applyAmount();
            requestOrder();
            return;
        }
        controller.setOnPayMoneyListener(new OnPayMoneySelectCompleteListener() {
            @Override
            public void onPayMoney(long cents) {
                // Total and paid are both set to the chosen value, so choosing 1000 cents makes
                // both 1000.
                payOrder.setTotalPriceCent(cents);
                payOrder.setPaidCents(cents);
                requestOrder();
            }
        });
        // The range comes from the entry checkChannel chose, so checkChannel must have found one.
        controller.setAmountRange(channel.getDefaultAmount(), channel.getMinAmount(), channel.getMaxAmount());
        controller.setExchangeRate(payOrder);
        controller.setTitle(payChannel.getName());
        manager.showNext(controller, null);
    }

    private void requestOrder() {
        controller.showLoading();
        // A false return means the request was not sent, so loading is hidden here and the
        // not-sent dialog is shown.
        if (!PayAction.requestAlipayOrder(controller.getContext(), channel, payExtra, channelInfo, extraInfo, payOrder,
                new ICallback<PayParameterResult>() {
                    @Override
                    public void onCallback(int resultCode, String msg, PayParameterResult data) {
                        controller.hideLoading();
                        // On 0 the order is kept and Alipay opens. A fail code ends the pay with
                        // an empty serial, because no cash order exists yet. Any other code only
                        // shows a dialog and leaves the page open.
                        if (resultCode == 0) {
                            order = data;
                            payWithAlipay();
                        } else if (PayCodeUtils.isFailCode(resultCode)) {
                            finishPay(ResultState.fail, msg, "", payMode());
                        } else {
                            PayDialogs.showRequestFailed(controller.getContext());
                        }
                    }
                })) {
            controller.hideLoading();
            PayDialogs.showRequestNotSent(controller.getContext());
        }
    }

    private int payMode() {
        // Gives 0 when the QUICK entry was chosen and 1 otherwise; an entry found under FAST gives
        // 1.
        return QUICK.equals(channel.getKey()) ? 0 : 1;
    }

    private void payWithAlipay() {
        // The loading hooks map Alipay's progress onto the amount controller's status text.
        AlipayManager.pay2(manager.getActivity(), order.getParameter(), new AsyncCallbackController<String>() {
            @Override
            protected void onLoadingShow(String text) {
                controller.loadStatusShow(text);
            }

            @Override
            protected void onLoadingHide() {
                controller.loadStatusHide();
            }

            @Override
            protected void onCallback(ResultState result, String message) {
                finishPay(result, message, order.getCashOrderSerial(), payMode());
            }
        });
    }
}
