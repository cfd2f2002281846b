package com.baidu.platformsdk.pay.channel.qqwallet;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PayAction;
import com.baidu.platformsdk.pay.channel.controller.PayAmountController;
import com.baidu.platformsdk.pay.channel.flow.PayFlow;
import com.baidu.platformsdk.pay.coder.PayJumpResult;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.pay.result.ResultState;

/**
 * Pays in the QQ wallet app: the server opens the cash order and says what the app is opened
 * with (JumpInfo). The app's answer doesn't come back here, so the pay counts as submitted and
 * the result flow asks the server for the order's status. A status other than 0 is a refusal.
 */
public class QQWalletPayFlow extends PayFlow {

    private static final String CHANNEL_NAME = "QQWallet";

    private PayAmountController controller;

    public QQWalletPayFlow() {
        super(CHANNEL_NAME);
    }

    @Override
    public void start() {
        controller = new PayAmountController(manager);
        applyAmount();
        controller.showLoading();
        if (!PayAction.requestPayJump(controller.getContext(), channel, payExtra, channelInfo, extraInfo, payOrder,
                new ICallback<PayJumpResult>() {
                    @Override
                    public void onCallback(int resultCode, String msg, PayJumpResult data) {
                        controller.hideLoading();
                        if (resultCode == 0 && data.getStatus() == 0 && !TextUtils.isEmpty(data.getJumpInfo())) {
                            openWallet(data);
                        } else if (resultCode == 0 || PayCodeUtils.isFailCode(resultCode)) {
                            finishPay(ResultState.fail, msg, data == null ? "" : data.getCashOrderSerial());
                        } else {
                            PayDialogs.showRequestFailed(controller.getContext());
                        }
                    }
                })) {
            controller.hideLoading();
            PayDialogs.showRequestNotSent(controller.getContext());
        }
    }

    private void openWallet(PayJumpResult data) {
        try {
            manager.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getJumpInfo())));
        } catch (Exception e) {
            finishPay(ResultState.notSupport, null, data.getCashOrderSerial());
            return;
        }
        finishPay(ResultState.submit, null, data.getCashOrderSerial());
    }
}
