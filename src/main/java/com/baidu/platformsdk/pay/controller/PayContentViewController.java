/*
 * Serves as the base for pay-center pages. It places a content layout and an optional extra layout
 * into the container found by id bdp_paycenter_layout_paycontent, lets subclasses fill each one
 * before it is attached, and then calls bindViews. Layout ids must be given through the setters
 * before content is bound. It also drives the shared loading view when loading fails. Message 0,
 * or a failed load seen at onInitialized, shows the host's error with a retry that asks the host
 * to reload. Message 1 turns the button into a back button that finishes the activity.
 */
package com.baidu.platformsdk.pay.controller;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.cashier.activity.CashierActivityCallback;
import com.baidu.platformsdk.pay.widget.PayCenterLoadingView;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ResUtil;

public abstract class PayContentViewController extends BaseOrientationTitleViewController {

    // 子类需要传入布局资源ID
    private int contentLayoutRes;
    /**
     * Zero means no extra layout, and onBindContent then skips the extra view.
     */
    private int extraLayoutRes;
    /**
     * Kept as the concrete host type so that load state, retry and finishing can be reached from
     * the error handlers.
     */
    private PayCenterHost host;

    public PayContentViewController(ViewControllerManager controllerManager, PayCenterHost host) {
        super(controllerManager, host);
        this.host = host;
        setTitle(ResUtil.getString(activity, "bdp_paycenter_title"));
    }

    /**
     * These three overrides only delegate to the base class.
     */
    @Override
    protected void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    protected void showActivityNotices(CashierActivityCallback callback) {
        super.showActivityNotices(callback);
    }

    @Override
    protected void setActivityNoticesVisible(boolean visible) {
        super.setActivityNoticesVisible(visible);
    }

    @Override
    protected void onBindContent(ViewGroup viewGroup) {
        LinearLayout layout = (LinearLayout) viewGroup
                .findViewById(ResourceHelper.getId(activity,
                        "bdp_paycenter_layout_paycontent"));
        // The content is added before bindViews(), so subclasses can find their views inside
        // viewGroup. A page without an extra layout has no extra content.
        addContentView(layout, viewGroup);
        if (extraLayoutRes != 0) {
            addExtraView(layout, viewGroup);
        }
        bindViews(viewGroup);
    }

    private void addContentView(LinearLayout layout, ViewGroup viewGroup) {
        // Inflated with no parent, so the root's own layout params are dropped and replaced by the
        // MATCH_PARENT params when it is added.
        ViewGroup contentView = (ViewGroup) inflater.inflate(contentLayoutRes,
                null);
        if (contentView != null) {
            // fillContent runs on the freshly inflated tree before it joins the container, so the
            // subclass fills it while it is still detached.
            fillContent(contentView);
            layout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void addExtraView(LinearLayout layout, ViewGroup viewGroup) {
        ViewGroup extraView = onCreateExtraView(extraLayoutRes);
        if (extraView != null) {
            // fillExtraContent also receives the container, which at this point already holds the
            // content view but not yet the extra view.
            fillExtraContent(extraView, layout);
            layout.addView(extraView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** The extra view: by default its layout, inflated. */
    protected ViewGroup onCreateExtraView(int layoutRes) {
        return (ViewGroup) inflater.inflate(layoutRes, null);
    }

    /**
     * @param contentLayoutRes the contentLayoutRes to set
     */
    public void setContentLayoutRes(int contentLayoutRes) {
        this.contentLayoutRes = contentLayoutRes;
    }

    public void setExtraLayoutRes(int extraLayoutRes) {
        this.extraLayoutRes = extraLayoutRes;
    }

    /** 1 is landscape, 0 portrait. */
    public void setOrientation(int orientation) {
        // Any value other than 1, not only 0, turns landscape off.
        setLandscape(orientation == 1);
    }

    /**
     * setLayoutId and setPayModeLayoutId both write the extra layout field, so whichever is called
     * last wins.
     */
    public void setLayoutId(int layoutRes) {
        setExtraLayoutRes(layoutRes);
    }

    public void setPayModeLayoutId(int layoutRes) {
        setExtraLayoutRes(layoutRes);
    }

    public void setContentLayoutId(int layoutRes) {
        setContentLayoutRes(layoutRes);
    }

    protected abstract void fillContent(ViewGroup viewGroup);

    protected abstract void fillExtraContent(ViewGroup viewGroup,
            LinearLayout layout);

    protected abstract void bindViews(ViewGroup viewGroup);
    
    @Override
    protected void onInitialized() {
        super.onInitialized();
        // A load that had already failed before this controller was initialized gets its retry
        // state right away.
        if (host.isLoadFailed()) {
            setUpViews();
        }
    }

    @Override
    protected void onPartOperationUnCurrShowViewCtrl(int message) {
        super.onPartOperationUnCurrShowViewCtrl(message);
        // Lets a controller that is not currently shown take on the same retry or back state as
        // the shown one.
        onPartOperation(message);
    }

    @Override
    protected void onPartOperation(int message) {
        super.onPartOperation(message);
        // Any other message value is handled only by the base class.
        if (message == 0) {
            setUpViews();
        } else if (message == 1) {
            setUpBackViews();
        }
    }

    // 重试时重新加载
    private void setUpViews() {
        loadingView.showLoadError(
                host.getLoadError());
        // Replaces any earlier retry listener, including the back action set by setUpBackViews.
        loadingView.setOnRetryListener(new PayCenterLoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                host.retryLoad();
            }
        });
    }

    // 按钮改为返回，点击后关闭页面
    private void setUpBackViews() {
        loadingView.showLoadError(
                host.getLoadError());
        // Only this path changes the button text; setUpViews leaves the text the button already
        // has.
        loadingView.setBtnText(ResUtil.getString(activity,
                "bdp_paycenter_tips_back"));
        loadingView.setOnRetryListener(new PayCenterLoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                // Closes the page through the host instead of reloading.
                host.finishActivityFromController();
            }
        });
    }
}
