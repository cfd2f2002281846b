/*
 * Runs a recharge-card payment. start creates a MobileCardController, records an analytics tag and
 * shows the card screen. showPayView configures the controller's fixed mode and minimum amount
 * from the order before handing it the channel. It also registers a listener that calls startPay
 * once the user picks a card and amount. startPay writes the chosen amount into the order and
 * sends the card request through PayAction. It then maps the callback code to success, failure or
 * an error dialog, with the controller showing loading in between.
 */
package com.baidu.platformsdk.pay.channel.mobilecard;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PayAction;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.flow.PayFlow;
import com.baidu.platformsdk.pay.coder.CardPayResult;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.pay.result.ResultState;
import com.baidu.platformsdk.utils.LogUtils;

public class MobileCardFlow extends PayFlow{
    private MobileCardController cardController;
    /**
     * Assigned only when the request reports success; its result data goes to notifyResult.
     */
    private CardPayResult payResult;


    @Override
    public void start() {
        cardController = new MobileCardController(manager);
        TagRecorder.onTag(cardController.getContext(), TagCodes.getTag(22));
        showPayView();

    }

    private void showPayView() {
        cardController.setOnCardPayMoneySelectCompleteListener(new CardPayMoneySelectListener() {
            @Override
            public void onPayMoney(PayChannel<MobileCardChannelInfo> payChannel, long cent, String cardNumber, String password) {
                LogUtils
                        .logClassMessage(
                                getClass(),
                                "payChannel name :" + payChannel.getName() + ",money cent :"
                                        + cent);
                TagRecorder.onTag(cardController.getContext(), TagCodes.getTag(23));
                startPay(payChannel, cardNumber, password, cent);
            }
        });

        // setMinAmount runs before setChannelAndOrder, because the controller filters channels and
        // amounts by the minimum as the channel is set.
        cardController.setFixedAmountMode(payOrder.isPriced());
        // Priced orders use either the flow's amount field or the order total as the minimum.
        // Unpriced orders use 0, so every card amount is offered.
        if (payOrder.isPriced()) {
            if (shouldUseOrderAmount()) {
                cardController.setMinAmount(amount);
            } else {
                cardController.setMinAmount(payOrder.getTotalPriceCent());
            }
        } else {
            cardController.setMinAmount(0);
        }
        cardController.setChannelAndOrder(payChannel, payOrder);
        manager.showNext(cardController, null);
    }

    private void startPay(PayChannel<MobileCardChannelInfo> channel, String cardNumber, String password, long cent) {
        // For an unpriced order, the card value picked becomes the order total; a priced order
        // keeps its total and only records the paid cents.
        if (!payOrder.isPriced()) {
            payOrder.setTotalPriceCent(cent);
        }
        this.channel = channel;
        this.payOrder.setPaidCents(cent);

        cardController.showLoading();

        PayDialogs.logOrder(this.getClass(), this.payOrder);

        boolean request = PayAction.requestCardPay(cardController.getContext(),
                channel, payExtra,
                channelInfo, extraInfo,
                payOrder,
                cardNumber, password,
                new ICallback<CardPayResult>() {
                    @Override
                    public void onCallback(int code, String msg, CardPayResult result) {
                        // Loading is hidden before each outcome. Code 0 is success, and a nonzero
                        // code accepted by PayCodeUtils.isValidCode is reported as a failure. Any
                        // other code only shows a pay error dialog and notifies no result.
                        cardController.hideLoading();
                        if (code == 0) {
                            payResult = result;
                            notifyResult(ResultState.success, msg, payResult == null ? "": payResult.getResultData());
                        } else if (PayCodeUtils.isValidCode(code)){
                            notifyResult(ResultState.fail, msg, payResult == null ? "": payResult.getResultData());
                        } else {
                            PayDialogs.showPayError(cardController.getContext());
                        }
                    }

                });

        // When the request is not started, loading is hidden here and a request error is shown.
        if (!request) {
            cardController.hideLoading();
            PayDialogs.showRequestError(cardController.getContext());
        }
    }



}
