/*
 * Pays an order with a voucher or with Kudian. start asks the server for a voucher order through
 * PayAction, and the callback records a success statistic by type. The callback then ends the flow
 * through finishPay, passing the shared payment-mode id. Loading and dialogs go through the
 * PaymodeViewControllerDispatcher passed in, because this flow shows no amount picker of its own.
 */
package com.baidu.platformsdk.pay.channel.voucher;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PayAction;
import com.baidu.platformsdk.analytics.EventBuilder;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.channel.flow.PayFlow;
import com.baidu.platformsdk.pay.coder.CashOrderResult;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.pay.result.ResultState;
import com.baidu.platformsdk.utils.StatRecorder;

public class VoucherChannel extends PayFlow {

    /**
     * Values of the type field. The one-argument constructor leaves type at Java's default 0, so
     * that instance behaves as TYPE_VOUCHER.
     */
    public static final int TYPE_VOUCHER = 0;
    public static final int TYPE_KUDIAN  = 1;

    private static final String PAY_CHANNEL_ID = "10001";// 代金券和酷点支付的支付方式id统一为10001

    private PaymodeViewControllerDispatcher controllerDispatcher;

    private CashOrderResult order;
    private int type;

    public VoucherChannel(PaymodeViewControllerDispatcher controllerDispatcher) {
        // No channel name is given to PayFlow, unlike the name-based channels.
        super(null);
        this.controllerDispatcher = controllerDispatcher;
    }

    public VoucherChannel(PaymodeViewControllerDispatcher controllerDispatcher, int type) {
        super(null);
        this.controllerDispatcher = controllerDispatcher;
        this.type = type;
    }

    @Override
    public void start() {
        controllerDispatcher.showLoading();
        PayDialogs.logOrder(getClass(), payOrder);
        // If the request is not sent, loading is cleared here and a dialog is shown; event 229 is
        // tagged only for a sent request.
        if (!PayAction.requestVoucherOrder(controllerDispatcher.getContext(), extraInfo, channelInfo, payOrder, new ICallback<CashOrderResult>() {
            @Override
            public void onCallback(int resultCode, String resultMessage, CashOrderResult data) {
                controllerDispatcher.hideLoading();
                if (resultCode == 0) {
                    // A type other than the two constants records no statistic but still finishes
                    // the pay.
                    if (type == TYPE_KUDIAN) {
                        StatRecorder.getInstance(controllerDispatcher.getContext()).record("pay_kudian_success");
                    } else if (type == TYPE_VOUCHER) {
                        StatRecorder.getInstance(controllerDispatcher.getContext()).record("pay_voucher_success");
                    }

                    order = data;
                    finishPay(ResultState.success, resultMessage, order == null ? "" : order.getCashOrderSerial(), PAY_CHANNEL_ID);

                } else if (PayCodeUtils.isFailCode(resultCode)) {
                    // order is assigned only on success, so on a first failure the serial sent is
                    // empty.
                    finishPay(ResultState.fail, resultMessage, order == null ? "" : order.getCashOrderSerial(), PAY_CHANNEL_ID);
                } else {
                    // Other codes show a dialog and do not call finishPay, leaving the flow open.
                    PayDialogs.showRequestFailed(controllerDispatcher.getContext());
                }
            }
        })) {
            controllerDispatcher.hideLoading();
            PayDialogs.showRequestNotSent(controllerDispatcher.getContext());
        } else {
            // 请求成功才统计
            TagRecorder.onTag(controllerDispatcher.getContext(), EventBuilder.create(229).setSuccess(true));
        }
    }

    @Override
    protected boolean isBackable() {
        return true;
    }
}
