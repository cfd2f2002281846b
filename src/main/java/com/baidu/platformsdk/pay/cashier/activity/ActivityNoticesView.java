/*
 * Shows a scrolling marquee of payment notices inside an inflated notices layout, and opens a
 * notice's link in a web page when it is tapped. The notices, and whether to show them, come from
 * the static activityConfig. The two-argument constructor sets activityConfig for every instance,
 * while the one-argument constructor only reads it and builds nothing when it is unset.
 * refreshNotices rebuilds the marquee from the current notice list, and the attach and detach
 * callbacks stop and restart its scrolling.
 */
package com.baidu.platformsdk.pay.cashier.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.pay.coder.AnnounceMessage;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ResUtil;
import com.baidu.platformsdk.utils.ToastUtils;

@SuppressLint("NewApi")
public class ActivityNoticesView extends LinearLayout {
    /**
     * Current marquee; it stays null until a non-empty notice list has been shown.
     */
    private MarqueeTextView marqueeView;
    private LinearLayout contentLayout;
    /**
     * Set when onDetachedFromWindow stopped the marquee, so onAttachedToWindow restarts only a
     * marquee it stopped itself.
     */
    private boolean stoppedOnDetach;

    /**
     * Shared by all instances, so the last two-argument construction replaces it for every view;
     * the methods below dereference it, so it must be set before they run.
     */
    public static CashierActivityCallback activityConfig;

    public ActivityNoticesView(Context context) {
        super(context);
        if (activityConfig == null) {
            return;
        }
        initView();
        setVisibility(activityConfig.isShowNotices());
    }

    public ActivityNoticesView(Context context, CashierActivityCallback callback) {
        super(context);
        activityConfig = callback;
        initView();
    }

    public void setVisibility(boolean visibility) {
        setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Notices are rebuilt only when they are to be shown, so a hidden view keeps whatever marquee
     * it had.
     */
    public void refreshVisibility() {
        if (activityConfig.isShowNotices()) {
            setVisibility(View.VISIBLE);
            refreshNotices();
        } else {
            setVisibility(View.GONE);
        }
    }

    private void initView() {
        View v =
                LayoutInflater.from(getContext()).inflate(
                        ResourceHelper.getLayoutId(getContext(), "bdp_paycenter_layout_activity_notices"),
                        null);
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        initContentLayout();

        // Without notices yet the view starts hidden; refreshVisibility shows it once they come.
        setVisibility(activityConfig.isShowNotices());
    }


    private void initContentLayout() {
        contentLayout =
                (LinearLayout) findViewById(ResourceHelper.getId(getContext(), "bdp_paycenter_layout_notice_content"));
        refreshNotices();
    }

    /**
     * A null or empty notice list returns early and leaves any running marquee and the container
     * contents untouched.
     */
    private void refreshNotices() {
        if (activityConfig.getNotices() == null) {
            return;
        }

        if (activityConfig.getNotices().isEmpty()) {
            return;
        }

        // The old marquee is stopped before it is dropped, so it does not keep scrolling after it
        // leaves the layout.
        if (marqueeView != null) {
            marqueeView.stop();
            marqueeView = null;
        }

        createMarqueeView();

        // Clearing the container first keeps exactly one marquee child in it.
        contentLayout.removeAllViews();
        contentLayout.addView(marqueeView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        marqueeView.start();
    }

    private void createMarqueeView() {
        marqueeView = new MarqueeTextView(getContext());
        marqueeView.setOnClickTextCallback(new MarqueeTextView.OnClickTextCallback() {

            @Override
            public void onClickText(int pos, String url) {
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                // If the web page cannot be opened, a toast tells the user and the exception goes
                // no further.
                try {
                    WebActivity.show(getContext(), ResUtil.getString(getContext(),
                            "bdp_paycenter_payment_notice"), url);
                } catch (Exception e) {
                    ToastUtils.show(getContext(), ResUtil.getString(getContext(),
                            "bdp_paycenter_tips_cannot_open_webapp"));
                }
            }
        });

        // The adapter reads activityConfig's list on every call rather than keeping a copy, so its
        // size and text follow the current list; each element must be an AnnounceMessage or the
        // casts throw.
        marqueeView.setAdapter(new MarqueeAdapter() {

            @Override
            public int getSize() {
                return activityConfig.getNotices().size();
            }

            @Override
            public String getContent(int pos) {
                return ((AnnounceMessage) activityConfig.getNotices().get(pos)).getContent();
            }

            @Override
            public String getUrl(int pos) {
              return ((AnnounceMessage) activityConfig.getNotices().get(pos)).getUrl();
            }

            @Override
            public boolean canClick(int pos) {
                String url = getUrl(pos);
                return !TextUtils.isEmpty(url);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (marqueeView != null && stoppedOnDetach) {
            marqueeView.start();
        }
        stoppedOnDetach = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Scrolling stops when the view leaves the window and starts again when it is attached.
        // The marquee object is kept, and refreshNotices stops it again before replacing it.
        super.onDetachedFromWindow();
        if (marqueeView != null) {
            marqueeView.stop();
            stoppedOnDetach = true;
        }
    }

}
