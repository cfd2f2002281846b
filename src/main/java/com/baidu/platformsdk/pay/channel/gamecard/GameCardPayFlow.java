/*
 * Runs a card pay: it shows a card-entry screen, submits the card number, password and chosen
 * amount, and passes the answer to PayFlow's result flow. doStart replaces PayFlow's default
 * start, and showInputView sets the screen's minimum amount and listener. The listener calls
 * submitCardPay, which fixes the order's amounts and records the chosen channel before the
 * request.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PayAction;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.flow.PayFlow;
import com.baidu.platformsdk.pay.coder.CardPayResult;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.result.ResultState;
import com.baidu.platformsdk.utils.LogUtils;

public class GameCardPayFlow extends PayFlow {

    private GameCardPayController gameCardView;

    protected CardPayResult payResponse;

    /**
     * Runs after execute's channel check, which passes because this flow uses PayFlow's no-key
     * constructor.
     */
    @Override
    public void doStart() {
        gameCardView = new GameCardPayController(manager);

        // tag
        TagRecorder.onTag(gameCardView.getContext(), TagCodes
                .createTag(26));

        showInputView();
    }

    public void showInputView() {
        // For a fixed-price order the minimum is the set amount or the order total, chosen by
        // useOrderAmount; e.g. a total of 1000 with useOrderAmount false gives 1000. A
        // flexible-price order keeps 0.
        long defaultCent = 0;
        PayOrder order = payOrder;
        if (order.isPriced()) {
            defaultCent = shouldUseOrderAmount() ? amount : order.getTotalPriceCent();
        }

        gameCardView.setMinAmount(defaultCent);

        gameCardView.setChannelData(payChannel, order);
        gameCardView.setPayFixed(order.isPriced());

        gameCardView.setOnGameCardPayMoneySelectListener(new PayMoneyListener() {

            @Override
            public void onPayMoney(PayChannel<GameCardChannelInfo> channel, long moneyCent, String cardNumber,
                    String cardPwd) {
                LogUtils.logClassMessage(getClass(), "payChannel name :" + channel.getName()
                        + ",money cent :" + moneyCent + " , cardNumber:" + cardNumber);
                // tag
                TagRecorder.onTag(gameCardView.getContext(), TagCodes
                        .createTag(27));
                submitCardPay(channel, moneyCent, cardNumber, cardPwd);
            }
        });
        manager.showNext(gameCardView, null);
    }

    private void submitCardPay(PayChannel<GameCardChannelInfo> channel, long moneyCent, String cardNumber,
            String cardPwd) {
        PayOrder order = payOrder;
        // A flexible-price order takes the chosen amount as its total, so total and paid cents
        // match.
        if (!order.isPriced()) {
            // for flex price order
            order.setTotalPriceCent(moneyCent);
        }

        // Stored because finishPayResult reads the channel's type code and tag label from this
        // field.
        this.channel = channel;

        // Paid cents are set straight to the chosen amount rather than through applyAmount.
        order.setPaidCents(moneyCent);

        gameCardView.showLoading();

        PayDialogs.logOrder(getClass(), order);

        boolean action = PayAction.requestCardPay(manager.getActivity(), channel, payExtra,
                channelInfo, extraInfo, order, cardNumber, cardPwd, new ICallback<CardPayResult>() {
                            @Override
                            public void onCallback(int code, String msg, CardPayResult result) {
                                gameCardView.hideLoading();
                                // Code 0 shows a success result, and a code PayCodeUtils accepts
                                // shows a failure result. Any other code only shows a dialog, with
                                // no result flow and no tag.
                                if (code == 0) {
                                    payResponse = result;
                                    // The message passed on is empty when the response is null.
                                    finishPayResult(ResultState.success, msg,
                                            payResponse == null ? "" : payResponse.getMessage());
                                } else if (PayCodeUtils.isValidCode(code)) {
                                    payResponse = result;
                                    finishPayResult(ResultState.fail, msg,
                                            payResponse == null ? "" : payResponse.getMessage());
                                } else {
                                    PayDialogs.showPayFail(gameCardView
                                            .getContext());
                                }

                            }
                        });

        // On a false return, loading is hidden and a submit-fail dialog is shown here instead of
        // waiting for the callback.
        if (!action) {
            gameCardView.hideLoading();
            PayDialogs.showSubmitFail(gameCardView.getContext());
        }
    }
}
