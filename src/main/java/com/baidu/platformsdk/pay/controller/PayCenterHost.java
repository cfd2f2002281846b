package com.baidu.platformsdk.pay.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import android.view.View;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceHelper;

/**
 * A pay-center page: it holds one page per screen orientation (shows the one that fits, hands
 * them the loaded data and part operations) and keeps the load state a failed load leaves.
 */
public abstract class PayCenterHost extends OrientationViewController {

    protected Context context;
    protected Activity activity;

    private Object extraData;
    private PayFixConfirmDialog confirmDialog;
    private boolean loadFailed;
    private String loadError;

    public PayCenterHost(ViewControllerManager manager) {
        super(manager);
        activity = manager.getActivity();
        context = activity;
    }

    @Override
    protected abstract OrientationViewController onCreateLandscapeViewController(ViewControllerManager manager);

    @Override
    protected abstract OrientationViewController onCreatePortraitViewController(ViewControllerManager manager);

    @Override
    protected void onResume(boolean firstShown, Bundle bundle) {
        if (firstShown) {
            initPayFlowCenter();
        }
        super.onResume(firstShown, bundle);
    }

    /** Hands the loaded data to the pages. */
    protected void showContent(Object data) {
        loadFailed = false;
        loadData(data);
    }

    /** A failed load: the pages show the error with a retry (0) or a back button (1). */
    public void showLoadFailed(String error, boolean retry) {
        loadFailed = true;
        loadError = error;
        onPartOperation(retry ? 0 : 1);
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    public String getLoadError() {
        return loadError;
    }

    public void retryLoad() {
        loadFailed = false;
        reloadData();
    }

    public boolean shouldLoadData() {
        return false;
    }

    public void loadData() {
    }

    public void reloadData() {
    }

    protected void initPayFlowCenter() {
    }

    protected void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public void close() {
        finishActivityFromController();
    }

    public void showLoading() {
        loadStatusShow(ResourceHelper.getStringId(activity, "bdp_paycenter_loading"));
    }

    public void showLoadingMessage(String text) {
        loadStatusShow(text);
    }

    public void hideLoading() {
        loadStatusHide();
    }

    public void showPaying() {
        loadStatusShow(ResourceHelper.getStringId(activity, "bdp_paycenter_paying"));
    }

    public void hidePaying() {
        loadStatusHide();
    }

    public void showProgress() {
        showLoading();
    }

    public void showProgressMessage(String text) {
        loadStatusShow(text);
    }

    public void dismissProgress() {
        loadStatusHide();
    }

    /** The page is shown again: it rebuilds what it shows. */
    protected void refreshData() {
    }

    /**
     * Asks to confirm a card pay whose card covers the order: the card's amount, the order's
     * price, what is left over (kept as balance), and the exchange tips.
     */
    public void showSufficientConfirmDialog(PayFixConfirmDialog.PayCardType type, String used, String price,
            String rest, String tips, View.OnClickListener ok, View.OnClickListener cancel) {
        showConfirmDialog(type, used, price, tips, ok, cancel).setKubiSaveInfo2(rest);
    }

    /** Asks to confirm a card pay whose card doesn't cover the order: the part paid is lost. */
    public void showInsufficientConfirmDialog(PayFixConfirmDialog.PayCardType type, String used, String price,
            String rest, String tips, View.OnClickListener ok, View.OnClickListener cancel) {
        showConfirmDialog(type, used, price, tips, ok, cancel).setFailPayInfo(rest);
    }

    public void showPayFixConfirmDialog(PayFixConfirmDialog.PayCardType type, String used, String price,
            String rest, String tips, View.OnClickListener ok, View.OnClickListener cancel) {
        showSufficientConfirmDialog(type, used, price, rest, tips, ok, cancel);
    }

    public void showPayConfirmDialog(PayFixConfirmDialog.PayCardType type, String used, String price,
            String rest, String tips, View.OnClickListener ok, View.OnClickListener cancel) {
        showInsufficientConfirmDialog(type, used, price, rest, tips, ok, cancel);
    }

    private PayFixConfirmDialog showConfirmDialog(PayFixConfirmDialog.PayCardType type, String used, String price,
            String tips, View.OnClickListener ok, View.OnClickListener cancel) {
        dismissConfirmDialog();
        confirmDialog = new PayFixConfirmDialog(activity);
        confirmDialog.setAmountInfo2(type, used);
        confirmDialog.setPriceInfo2(price);
        if (tips != null) {
            confirmDialog.setExchangeTips(tips);
        }
        confirmDialog.setEnsureListener(ok);
        confirmDialog.setCancelListener(cancel);
        confirmDialog.show();
        return confirmDialog;
    }

    public void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    public void dismissDialog() {
        dismissConfirmDialog();
    }
}
