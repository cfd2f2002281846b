package com.baidu.platformsdk.account;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.platformsdk.account.controller.LoginBaiduNewController;
import com.baidu.platformsdk.account.controller.LoginDKView;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.AccountUtils;
import com.baidu.platformsdk.widget.DkPagerSlidingTabStrip;

/**
 * Shows Baidu and Bridetra login as pager tabs. The Bridetra tab exists only while
 * AccountUtils.isDkLoginOpen is true.
 */
public class LoginDKViewController extends ViewController {
    public static final String BUNDLE_KEY_INDEX = "bundle_key_index";
    /**
     * These are both page positions and indexes into the adapter's titles array. Baidu must stay
     * 0, because it is the only page when Bridetra login is closed.
     */
    public static final int INDEX_BAIDU = 0;
    public static final int INDEX_DK = 1;

    private ImageView imgClose;
    private DkPagerSlidingTabStrip pstsTitle;
    private ViewPager vpView;

    private LoginBaiduNewController baiduLoginController;
    private LoginDKView dkLoginController;

    /**
     * Both adapters are built once and share the same two controller views. refreshAdapter only
     * swaps between them.
     */
    private PagerAdapter adapterOpenDK;
    private PagerAdapter adapterNotOpenDK;

    public LoginDKViewController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(ResourceHelper.getLayoutId(activity,
                "bdp_view_controller_account_login_dk"), null);
        pstsTitle = (DkPagerSlidingTabStrip) v.findViewById(ResourceHelper
                .getId(activity, "pstsTitle"));
        imgClose = (ImageView) v.findViewById(ResourceHelper.getId(activity,
                "imgClose"));
        vpView = (ViewPager) v.findViewById(ResourceHelper.getId(activity,
                "vpView"));
        return v;
    }

    @Override
    protected void onInitView(Activity activity, View v) {
        dkLoginController = new LoginDKView(this, true);
        baiduLoginController = new LoginBaiduNewController(this, false);
        adapterOpenDK = new MyPagerAdapter(true);
        adapterNotOpenDK = new MyPagerAdapter(false);
        if (AccountUtils.isDkLoginOpen(getContext())) {
            vpView.setAdapter(adapterOpenDK);
        } else {
            vpView.setAdapter(adapterNotOpenDK);
        }
        vpView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Hides the keyboard on a page change, so it does not stay open for a field on the
                // page that just left.
                getViewControllerManager().hideSoftInput();
            }

        });
        pstsTitle.setViewPager(vpView);
        pstsTitle.setIndicatorColor(Color.rgb(40, 123, 243));

        imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivityFromController();
            }

        });
    }

    @Override
    protected void onResume(boolean isResume, Bundle extra) {
        super.onResume(isResume, extra);
        if (isResume) {
            // An explicit index in the extras wins. Otherwise a last login type of 0 selects Baidu
            // and any other value selects Bridetra. With a one-page adapter, ViewPager clamps index 1
            // to 0.
            if (extra != null && extra.containsKey(BUNDLE_KEY_INDEX)) {
                vpView.setCurrentItem(extra.getInt(BUNDLE_KEY_INDEX));
            } else {
                int type = AccountActions.getLastLoginType(getContext());
                if (type == 0) {
                    vpView.setCurrentItem(INDEX_BAIDU);
                } else {
                    vpView.setCurrentItem(INDEX_DK);
                }
            }
        }
    }

    /**
     * Call this when the Bridetra-open setting may have changed. The tab strip is notified so it
     * rebuilds its tabs for the new page count.
     */
    public void refreshAdapter() {
        if (AccountUtils.isDkLoginOpen(getContext())) {
            vpView.setAdapter(adapterOpenDK);
        } else {
            vpView.setAdapter(adapterNotOpenDK);
        }
        pstsTitle.notifyDataSetChanged();
    }

    private class MyPagerAdapter extends PagerAdapter {
        private String[] titles;

        public MyPagerAdapter(boolean openDK) {
            // Two titles when Bridetra is open, one otherwise, so getCount returns 2 or 1.
            titles = new String[openDK ? 2 : 1];
            titles[INDEX_BAIDU] = getContext().getString(ResourceHelper.getStringId(getContext(), "bdp_account_login_title_baidu"));
            if (openDK) {
                titles[INDEX_DK] = getContext().getString(ResourceHelper.getStringId(getContext(), "bdp_account_login_title_dk"));
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v;
            if (position == INDEX_BAIDU) {
                v = baiduLoginController.getView();
            } else {
                v = dkLoginController.getView();
            }
            // Detach a view that is still attached before adding it again
            if (v.getParent() != null) {
                vpView.removeView(v);
            }
            container.addView(v);
            return v;
        }

        /**
         * Nothing is removed here. A view still attached is detached in instantiateItem before it
         * is added again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }
}
