/*
 * Builds a tabbed login screen whose ViewPager holds one or two pages. Page 0 shows the view of a
 * LoginBaiduNewController. Page 1 shows the view of a Login91View, and only exists while
 * AccountUtils.isOpen91 returns true. onCreateView inflates the layout and finds the pager, tab
 * strip and close button. onInitView then builds both page controllers and two adapters and
 * attaches one of them, and onResume picks the starting tab once. refreshAdapter repeats the
 * adapter choice later and also refreshes the tab strip, which draws its tabs from the adapter.
 */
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
import com.baidu.platformsdk.account.controller.Login91View;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.AccountUtils;
import com.baidu.platformsdk.widget.PagerSlidingTabStrip;
import com.baidu.platformsdk.resource.ResourceUtils;

public class Login91ViewController extends ViewController {

    private ViewPager vpView;
    private PagerAdapter adapterOpen91;
    private PagerAdapter adapterNotOpen91;

    private PagerSlidingTabStrip pstsTitle;
    private ImageView imgClose;

    private LoginBaiduNewController baiduLoginController;
    private Login91View byLoginController;

    /**
     * Optional int in the onResume params that forces the starting tab; without it, the last login
     * type decides.
     */
    public static final String BUNDLE_KEY_INDEX = "bundle_key_index";
    public static final int INDEX_BAIDU = 0;
    public static final int INDEX_91 = 1;

    public Login91ViewController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected View onCreateView(final Activity activity) {

        View view = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_login_91"), null);

        pstsTitle = (PagerSlidingTabStrip) view.findViewById(ResourceUtils.getId(activity, "pstsTitle"));
        imgClose = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgClose"));

        vpView = (ViewPager) view.findViewById(ResourceUtils.getId(activity, "vpView"));
        return view;
    }

    @Override
    protected void onInitView(final Activity activity, final View view) {

        baiduLoginController = new LoginBaiduNewController(this, false);

        byLoginController = new Login91View(this, true);

        // Both adapters are built once and kept, so refreshAdapter can switch between them without
        // rebuilding titles; they serve the same two page controllers.
        adapterOpen91 = new MyPagerAdapter(true);
        adapterNotOpen91 = new MyPagerAdapter(false);

        if (AccountUtils.isOpen91(getContext())) {
            vpView.setAdapter(adapterOpen91);
        } else {
            vpView.setAdapter(adapterNotOpen91);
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
                getViewControllerManager().hideSoftInput();
            }
        });

        // The strip takes its tab count and titles from the pager's current adapter, through
        // getCount and getPageTitle.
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
    protected void onResume(boolean firstResume, Bundle params) {
        super.onResume(firstResume, params);
        // Only the first resume sets the tab, so later resumes keep whichever tab the user last
        // chose.
        if (firstResume) {
            int index = INDEX_BAIDU;
            if (params != null && params.containsKey(BUNDLE_KEY_INDEX)) {
                index = params.getInt(BUNDLE_KEY_INDEX);
            } else {
                // Last login type 0 maps to INDEX_BAIDU and any other value maps to INDEX_91; when
                // only one page exists, ViewPager clamps index 1 down to 0.
                if (AccountActions.getLastLoginType(getContext()) == 0) {
                    index = INDEX_BAIDU;
                } else {
                    index = INDEX_91;
                }
            }
            vpView.setCurrentItem(index);
        }
    }

    /**
     * 刷新PagerAdapter
     */
    public void refreshAdapter() {
        if (AccountUtils.isOpen91(getContext())) {
            vpView.setAdapter(adapterOpen91);
        } else {
            vpView.setAdapter(adapterNotOpen91);
        }
        // The strip built its tabs from the previous adapter, so it must be told to rebuild them
        // for the new count and titles.
        pstsTitle.notifyDataSetChanged();
    }

    private class MyPagerAdapter extends PagerAdapter {
        private String[] titles;

        public MyPagerAdapter(boolean isOpen91) {
            // The title count is also the page count: 2 with the INDEX_91 page, 1 without it, so
            // position 1 is never requested when isOpen91 is false.
            int len = isOpen91 ? 2 : 1;
            titles = new String[len];
            titles[0] = getContext().getString(
                    ResourceUtils.getStringId(getContext(), "bdp_account_login_title_baidu"));
            if (isOpen91) {
                titles[1] = getContext().getString(
                        ResourceUtils.getStringId(getContext(), "bdp_account_login_title_91"));
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view itself, because instantiateItem returns the same view it
            // adds to the container.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            if (position == 0) {
                view = baiduLoginController.getView();
            } else {
                view = byLoginController.getView();
            }
            // Each page view belongs to a controller built once in onInitView and is shared by
            // both adapters, so after an adapter swap it can still be attached; a View with a
            // parent cannot be added again, so it is detached from vpView first.
            if (view.getParent() != null) {
                vpView.removeView(view);
            }
            container.addView(view);
            return view;
        }
    }
}
