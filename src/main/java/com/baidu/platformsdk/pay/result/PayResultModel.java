/*
 * Shows how a payment ended on a full page. The constructor fixes the account, result state,
 * order, message and serial. Each orientation's page is a PayResultNotifyView given this model. On
 * every resume the model passes itself to showContent, so the pages read these values back through
 * the getters.
 */
package com.baidu.platformsdk.pay.result;

import android.os.Bundle;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.controller.PayCenterHost;
import com.baidu.platformsdk.pay.model.PayOrder;

/**
 * The full-page pay result: the account, how the pay ended, the order, its message and serial.
 */
public class PayResultModel extends PayCenterHost {

    private final String account;
    private final ResultState resultState;
    private final PayOrder payOrder;
    private final String message;
    private final String serialNumber;

    public PayResultModel(ViewControllerManager manager, String account, ResultState resultState, PayOrder payOrder,
            String message, String serialNumber) {
        super(manager);
        this.account = account;
        this.resultState = resultState;
        this.payOrder = payOrder;
        this.message = message;
        this.serialNumber = serialNumber;
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager manager) {
        PayResultNotifyView page = new PayResultNotifyView(manager, this);
        // Only the landscape page is told its orientation. The portrait one keeps the view's
        // default.
        page.setLandscape(true);
        return page;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(ViewControllerManager manager) {
        return new PayResultNotifyView(manager, this);
    }

    @Override
    protected void onResume(boolean firstShown, Bundle bundle) {
        // super runs first so PayCenterHost's first-show setup finishes before the pages get data.
        // showContent then clears any failed-load state and hands this model over on every resume,
        // not just the first.
        super.onResume(firstShown, bundle);
        showContent(this);
    }

    public String getAccount() {
        return account;
    }

    public ResultState getResultState() {
        return resultState;
    }

    public PayOrder getPayOrder() {
        return payOrder;
    }

    public String getMessage() {
        return message;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
