/*
 * Starts a payment for the bean channel and reports the outcome through PayFlow's notifyResult.
 * start shows a loading indicator and passes the first item of payChannel, together with
 * extraInfo, channelInfo and payOrder, to PayAction.execute. The asynchronous callback hides
 * loading and records a tag. It then maps code 0 to success, codes accepted by
 * PayCodeUtils.isValidCode to failure, and every other code to a network error dialog. If execute
 * returns false, loading is hidden and a request-failed dialog is shown instead.
 */
package com.baidu.platformsdk.pay.channel.baidubeanvoucher;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PayAction;
import com.baidu.platformsdk.analytics.EventBuilder;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.flow.PayFlow;
import com.baidu.platformsdk.pay.coder.AccountBalanceResult;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.pay.result.ResultState;

public class BeanVoucherPayController extends PayFlow {

    private static final String CHANNEL_NAME = "BaiduBean";
    /**
     * Set only in the code-0 branch. Its raw data travels with the result it belongs to, and an
     * empty string is sent while it is null.
     */
    private AccountBalanceResult voucher;
    private PaymodeViewControllerDispatcher dispatcher;

    public BeanVoucherPayController(PaymodeViewControllerDispatcher dispatcher) {
        // The channel name is handed to PayFlow, which owns payChannel, extraInfo, channelInfo and
        // payOrder used by start.
        super(CHANNEL_NAME);
        this.dispatcher = dispatcher;
    }

    @Override
    public void start() {
        dispatcher.showLoading();
        PayDialogs.logStart(getClass(), extraInfo);
        // payChannel.getItems() must hold at least one entry, and item 0 is cast to PayChannel.
        // The inherited request fields must be filled before start is called.
        boolean success = PayAction.execute(dispatcher.getContext(), (PayChannel) payChannel.getItems().get(0), extraInfo, channelInfo, payOrder,
                new ICallback<AccountBalanceResult>() {

                    @Override
                    public void onCallback(final int code, final String message, AccountBalanceResult result) {
                        dispatcher.hideLoading();
                        TagRecorder.onTag(BeanVoucherPayController.this.dispatcher.getContext(), EventBuilder.forEvent(228).setSuccess(false));
                        if (code == 0) {
                            voucher = result;
                            notifyResult(ResultState.success, message, voucher == null ? "" : voucher.getRawData());
                        } else if (PayCodeUtils.isValidCode(code)) {
                            notifyResult(ResultState.fail, message, voucher == null ? "" : voucher.getRawData());
                        } else {
                            // For codes that are neither 0 nor valid, notifyResult is not called,
                            // so flow listeners get no result in this case, only the dialog.
                            PayDialogs.showNetworkError(BeanVoucherPayController.this.dispatcher.getContext());
                        }
                    }
                });
        // A false return means the request was not dispatched, so loading is hidden here and the
        // tag below is skipped.
        if(!success) {
            dispatcher.hideLoading();
            PayDialogs.showRequestFailed(dispatcher.getContext());
            return;
        }
        // Recorded only when execute returned true.
        TagRecorder.onTag(this.dispatcher.getContext(), EventBuilder.forEvent(227).setSuccess(true));
    }

}
