package com.baidu.platformsdk.pay.controller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceHelper;

/**
 * A pay-center page: it holds one page per screen orientation and shows the one that fits,
 * hands it the loaded data and part operations, and keeps the load state a failed load leaves.
 */
public abstract class PayCenterHost extends ViewController {

    protected Context context;
    protected Activity activity;

    private FrameLayout frame;
    private OrientationViewController landscapePage;
    private OrientationViewController portraitPage;
    private OrientationViewController current;
    private boolean hasData;
    private Object data;
    private Object extraData;
    private boolean loadFailed;
    private String loadError;

    public PayCenterHost(ViewControllerManager manager) {
        super(manager);
        activity = manager.getActivity();
        context = activity;
    }

    protected abstract OrientationViewController onCreateLandscapeViewController(ViewControllerManager manager);

    protected abstract OrientationViewController onCreatePortraitViewController(ViewControllerManager manager);

    @Override
    protected View onCreateView(Activity activity) {
        frame = new FrameLayout(activity);
        return frame;
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        showPageForOrientation();
    }

    private boolean isLandscape() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void showPageForOrientation() {
        OrientationViewController page;
        if (isLandscape()) {
            if (landscapePage == null) {
                landscapePage = onCreateLandscapeViewController(getViewControllerManager());
            }
            page = landscapePage;
        } else {
            if (portraitPage == null) {
                portraitPage = onCreatePortraitViewController(getViewControllerManager());
            }
            page = portraitPage;
        }
        if (page == current) {
            return;
        }
        if (current != null) {
            current.deliverExit();
        }
        current = page;
        View view = page.getView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        frame.removeAllViews();
        frame.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        page.deliverEnter();
        if (hasData) {
            page.deliverData(data);
        }
    }

    @Override
    protected void onScreenOrientationChanged() {
        showPageForOrientation();
    }

    @Override
    protected void onResume(boolean shown, Bundle bundle) {
        if (current != null) {
            current.deliverResume(shown, bundle);
        }
    }

    @Override
    public boolean onBackPressed() {
        return current != null && current.onBackPressed();
    }

    @Override
    protected void onDestory() {
        if (landscapePage != null) {
            landscapePage.deliverDestroy();
        }
        if (portraitPage != null) {
            portraitPage.deliverDestroy();
        }
    }

    /** Hands the loaded data to the shown page, and to the other one when it is shown. */
    protected void showContent(Object data) {
        this.data = data;
        hasData = true;
        loadFailed = false;
        if (current != null) {
            current.deliverData(data);
        }
    }

    protected void onPartOperation(int message) {
        if (landscapePage != null) {
            landscapePage.deliverPartOperation(message, landscapePage == current);
        }
        if (portraitPage != null) {
            portraitPage.deliverPartOperation(message, portraitPage == current);
        }
    }

    /** A failed load: the pages show the error with a retry (0) or a back button (1). */
    protected void showLoadFailed(String error, boolean retry) {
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
