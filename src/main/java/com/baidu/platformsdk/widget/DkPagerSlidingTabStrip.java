package com.baidu.platformsdk.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The tab strip of the Bridetra login pages. */
public class DkPagerSlidingTabStrip extends PagerSlidingTabStrip {

	public DkPagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
