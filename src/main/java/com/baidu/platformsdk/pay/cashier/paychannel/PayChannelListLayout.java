/*
 * Lays channel rows out top to bottom, throwing the old rows away and making all of them again
 * from the adapter on each refresh.
 */
package com.baidu.platformsdk.pay.cashier.paychannel;

import android.content.Context;

import android.widget.LinearLayout;

import com.baidu.platformsdk.pay.channel.PayChannel;

/**
 * A vertical list of channel rows made by its adapter.
 */
public class PayChannelListLayout extends LinearLayout {

    private PayChannelListAdapter adapter;

    public PayChannelListLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setAdapter(PayChannelListAdapter adapter) {
        this.adapter = adapter;
        refresh();
    }

    /** Makes the rows again (availability may have changed). */
    public void refresh() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row spans the full width and takes its own height.
            addView(adapter.createItem(i), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Matches by identity, not equals, and casts each child, so it works only on rows from the
     * adapter and channel objects from its list; null when none matches.
     */
    public PayChannelItem findItem(PayChannel channel) {
        for (int i = 0; i < getChildCount(); i++) {
            PayChannelItem item = (PayChannelItem) getChildAt(i);
            if (item.getChannel() == channel) {
                return item;
            }
        }
        return null;
    }
}
