package com.baidu.platformsdk.pay.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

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

    public void hideLoading() {
        loadStatusHide();
    }

    public void showPaying() {
        loadStatusShow(ResourceHelper.getStringId(activity, "bdp_paycenter_paying"));
    }

    public void hidePaying() {
        loadStatusHide();
    }
}
