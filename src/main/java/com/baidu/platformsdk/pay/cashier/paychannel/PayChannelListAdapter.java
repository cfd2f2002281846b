/*
 * Builds one PayChannelItem per channel on request, asking the CashierChannelData whether each can
 * pay and routing taps on enabled rows to its onChannelClick.
 */
package com.baidu.platformsdk.pay.cashier.paychannel;

import android.content.Context;
import android.view.View;

import com.baidu.platformsdk.pay.channel.PayChannel;

import java.util.List;

/**
 * Makes the rows of a channel list. A channel that can't pay the order's amount is shown
 * disabled; tapping another one pays with it.
 */
public class PayChannelListAdapter {

    private final Context context;
    private final List<PayChannel> channels;
    private final CashierChannelData data;

    public PayChannelListAdapter(Context context, List<PayChannel> channels, int layoutMode, CashierChannelData data) {
        this.context = context;
        this.channels = channels;
        this.data = data;
    }

    public int getCount() {
        return channels.size();
    }

    public PayChannelItem createItem(int position) {
        final PayChannel channel = channels.get(position);
        PayChannelItem item = new PayChannelItem(context, channel);
        // Availability is asked each time a row is made, so a refresh of the list picks up any
        // change in the answer.
        boolean available = data.isChannelAvailable(channel);
        item.setEnabled(available);
        // Unavailable rows are disabled and drawn at 40% opacity.
        item.setAlpha(available ? 1f : 0.4f);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enabled state is checked again at tap time, so a disabled row never calls
                // onChannelClick.
                if (v.isEnabled()) {
                    data.onChannelClick(channel);
                }
            }
        });
        return item;
    }
}
