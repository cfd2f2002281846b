/*
 * Builds one equal-width text tab per page from the ViewPager adapter's titles. Tapping a tab
 * moves the pager, and a page listener marks the selected tab by filling its background with the
 * indicator colour. setViewPager must come before notifyDataSetChanged or setIndicatorColor has
 * any effect, since the tab list depends on the pager.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One tab per page of a ViewPager (its page titles); the current tab is underlined in the indicator colour. */
public class PagerSlidingTabStrip extends LinearLayout {

	private ViewPager pager;
	/**
	 * Opaque ARGB colour used as the selected tab's background.
	 */
	private int indicatorColor = 0xff296cfe;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Each call adds another page listener to the pager it is given.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		notifyDataSetChanged();
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		if (pager != null) {
			// Recolours the tabs at once so that the new colour shows without waiting for a page
			// change.
			select(pager.getCurrentItem());
		}
	}

	public void notifyDataSetChanged() {
		// Rebuilds every tab from scratch; call this again after the adapter's page count or
		// titles change. It needs pager to be set, or it throws.
		removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// A pager with no adapter gives zero tabs.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// A final copy of the index for the click listener, so each tab moves to its own page.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setText(adapter.getPageTitle(i));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			// Only the tab at position gets the colour; the others get 0, which is transparent. A
			// position with no tab leaves all tabs clear.
			getChildAt(i).setBackgroundColor(i == position ? indicatorColor : 0);
		}
	}
}
