/*
 * Base class for pay-center screens that have a title bar with back and close buttons, a loading
 * indicator and a content area that subclasses fill. onCreateView inflates the frame and a title
 * layout chosen by the landscape flag. onInitView binds the views and starts the loading
 * indicator, then either asks the host to load data or calls onInitialized. When data arrives,
 * onLoadData calls loadContent, which builds the content once: clear, onPrepareContent, inflate
 * the layout for the orientation, onBindContent, then onContentAttached. The loaded flag blocks
 * any further rebuild until reload clears it. Title clicks go to the host's close or to
 * handleBack.
 */
package com.baidu.platformsdk.pay.controller;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.cashier.activity.ActivityNoticesView;
import com.baidu.platformsdk.pay.cashier.activity.CashierActivityCallback;
import com.baidu.platformsdk.pay.widget.PayCenterLoadingView;
import com.baidu.platformsdk.pay.widget.ScreenSizeObRelativeLayout;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.utils.LogUtils;

/**
 * 标题上点击“后退”和“关闭”按钮的基类
 */
public abstract class BaseOrientationTitleViewController extends OrientationViewController {

    /** 加载中界面 */
    protected PayCenterLoadingView loadingView;
    /** 后退按钮 */
    protected View backButton;
    /** 消失按钮 */
    protected View closeButton;
    /** 主页根布局 */
    protected View rootView;
    /** 布局填充 */
    protected LayoutInflater inflater;

    /** 直接获取Activity */
    protected Activity activity;
    /**
     * This handler runs on the main looper; it delivers soft-input callbacks and the delayed
     * re-enabling of clicks.
     */
    protected Handler uiHandler;

    private LinearLayout contentLayout;
    private TextView titleView;

    /**
     * Set to true by loadContent and back to false only by reload; it keeps setUpViews from
     * running twice.
     */
    private boolean loaded = false;
    /**
     * Must be set before onCreateView and loadContent, since both read it to pick the title layout
     * and the content layout.
     */
    private boolean landscape;
    private String title;

    private ScreenSizeObRelativeLayout mainLayout;
    private FrameLayout titleFrame;
    private LinearLayout activityArea;
    private ActivityNoticesView activityNotices;

    private PayCenterHost cashierCallback;

    protected void onInitialized() {
    }

    public BaseOrientationTitleViewController(ViewControllerManager mViewControllerManager,
                                              PayCenterHost cashierCallback) {
        super(mViewControllerManager, cashierCallback);
        activity = mViewControllerManager.getActivity();
        uiHandler = new Handler(activity.getMainLooper());
        this.cashierCallback = cashierCallback;
    }

    @Override
    protected View onCreateView(Activity activity) {
        inflater = LayoutInflater.from(BaseOrientationTitleViewController.this.activity);
        rootView = inflater.inflate(ResourceHelper.getLayoutId(activity, "bdp_paycenter_main_frame"), null);
        mainLayout = (ScreenSizeObRelativeLayout) rootView
                .findViewById(ResourceHelper.getId(BaseOrientationTitleViewController.this.activity,
                        "bdp_paycenter_layout_main_frame"));

        titleFrame = (FrameLayout) rootView
                .findViewById(ResourceHelper.getId(BaseOrientationTitleViewController.this.activity,
                        "bdp_paycenter_title_frame"));
        View titleView = inflater.inflate(
                ResourceHelper.getLayoutId(BaseOrientationTitleViewController.this.activity,
                        (landscape ? "bdp_paycenter_title_land" : "bdp_paycenter_title")), null);
        titleFrame.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return rootView;
    }

    @Override
    protected void onInitView(Activity activity, View rootView) {
        bindViews();

        // If the host needs no data, the content is not built here; the subclass has to call
        // loadContent itself from onInitialized.
        if (cashierCallback.shouldLoadData()) {
            cashierCallback.loadData();
        } else {
            onInitialized();
        }
    }

    private void setUpViews() {
        // Clearing first means a reload replaces the old content instead of stacking a second
        // copy; binding runs only after inflation has put the views in place.
        clearContent();
        onPrepareContent();

        inflateContent();
        onBindContent(contentLayout);

        onContentAttached();
    }

    private void bindViews() {
        loadingView = (PayCenterLoadingView) rootView.findViewById(
                ResourceHelper.getId(activity, "bdp_paycenter_loading_bar"));
        contentLayout = (LinearLayout) rootView
                .findViewById(ResourceHelper.getId(activity, "bdp_paycenter_layout_content"));
        titleView = (TextView) rootView.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_tv_title"));
        updateTitle();

        backButton = rootView.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_btn_back"));
        closeButton = rootView.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_iv_close"));
        // INVISIBLE keeps the button's space in the title bar, so a subclass can show it later
        // without a layout shift.
        closeButton.setVisibility(View.INVISIBLE);

        OnTitleEventListener listener = new OnTitleEventListener();
        backButton.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);

        // The indicator keeps spinning until loadContent stops it on the first build.
        loadingView.startLoading();
    }

    private void addActivityNotices(CashierActivityCallback callback) {
        activityArea = (LinearLayout) rootView.findViewById(
                ResourceHelper.getId(activity, "bdp_paycenter_layout_content_activity_area"));
        activityNotices = new ActivityNoticesView(activity, callback);
        activityArea.addView(activityNotices, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void updateTitle() {
        // A title of "Pay" in the debug domain shows as "Pay(DEBUG)", and a null title shows as ""
        // or "(DEBUG)". Before bindViews, titleView is null, so setTitle only stores the text.
        String postfix = "";
        if (!TextUtils.isEmpty(title)) {
            postfix = title;
        }
        if (BDPlatformSetting.Domain.DOMAIN_DEBUG == ProtocolConstants.domain) {
            postfix += "(DEBUG)";
        }
        if (titleView != null) {
            titleView.setText(postfix);
        }
    }

    private void inflateContent() {
        ViewGroup view = (ViewGroup) inflater.inflate(
                landscape ? getLandscapeLayoutRes() : getPortraitLayoutRes(), null);
        contentLayout.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void clearContent() {
        contentLayout.removeAllViews();
    }

    /**
     * 加载完成
     */
    protected boolean isLoaded() {
        return loaded;
    }

    /**
     * 加载内容
     */
    protected synchronized void loadContent() {
        if (!loaded) {
            setUpViews();
            loadingView.stopLoading();
            loaded = true;
        }
    }

    /**
     * 屏幕旋转后重新加载屏幕
     */
    protected void reloadOnOrientation() {
        // Content that is already loaded is kept across a rotation; data is requested again only
        // when it has not arrived yet.
        if (cashierCallback.shouldLoadData() && !loaded) {
            cashierCallback.loadData();
        }
    }

    @Override
    protected <T> void onLoadData(T t) {
        super.onLoadData(t);
        loadContent();
    }

    protected void reload() {
        loaded = false;
        loadContent();
    }

    protected abstract void onPrepareContent();

    protected abstract void onContentAttached();

    protected abstract int getLandscapeLayoutRes();

    protected abstract int getPortraitLayoutRes();

    protected abstract void onBindContent(ViewGroup view);

    protected void setOnPortraitInputSoftModeListener(
            ScreenSizeObRelativeLayout.OnPortraitInputSoftModeListener listener) {
        // A null listener leaves any listener set earlier in place.
        if (listener == null) {
            return;
        }

        mainLayout.setOnInputSoftModeListener(new ScreenSizeObRelativeLayout.OnPortraitInputSoftModeListener() {
            @Override
            public void onInputModeOpen(final boolean isOpen) {
                LogUtils.logDebug(getClass().getSimpleName(), "onInputModeOpen " + isOpen);
                // The layout's callback is forwarded through uiHandler, so the listener runs on
                // the main looper.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onInputModeOpen(isOpen);
                        }
                    }
                });
            }
        });
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    protected boolean isLandscape() {
        return landscape;
    }

    protected void setTitle(String lTitle) {
        this.title = lTitle;
        updateTitle();
    }

    protected void showActivityNotices(CashierActivityCallback callback) {
        addActivityNotices(callback);
        // When the host supplies at least one activity, the title text is cleared; in the debug
        // domain it still shows "(DEBUG)".
        if (!callback.getActivities().isEmpty()) {
            title = "";
            updateTitle();
        }
    }

    protected void setActivityNoticesVisible(boolean isVisible) {
        if (activityNotices != null) {
            activityNotices.setVisibility(isVisible);
        }
    }

    protected void doMoreClickLimit(final View view) {
        // Clicks on the view stay disabled for 1000 ms, which blocks repeated taps.
        view.setClickable(false);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, 1000);
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        reloadOnOrientation();
    }

    public void handleBack() {
        ViewControllerManager viewControllerManager = getViewControllerManager();
        viewControllerManager.hideSoftInput();

        // The soft keyboard is hidden either way. A subclass that intercepts back closes the whole
        // cashier through the host instead of going back one screen.
        if (shouldInterceptBack()) {
            cashierCallback.close();
        } else {
            viewControllerManager.onBackPressed();
        }
    }

    protected boolean shouldInterceptBack() {
        return false;
    }

    private class OnTitleEventListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == closeButton) {
                // Tag codes 75 and 76 record taps on close and back before each action runs.
                TagRecorder.onTag(getContext(), TagCodes.of(75));
                cashierCallback.close();

            } else if (v == backButton) {
                TagRecorder.onTag(getContext(), TagCodes.of(76));
                handleBack();
            }
        }
    }

}
