package com.baidu.platformsdk.pay.cashier.paychannel;

import com.baidu.platformsdk.pay.channel.PayChannel;

import java.util.List;

/**
 * The channels the cashier lists: the recommended (last used) one and the others.
 */
public interface CashierChannelData {

    boolean isRecommendEnabled();

    PayChannel getRecommendChannel();

    /** Whether the channel can pay this order's amount. */
    boolean isChannelAvailable(PayChannel channel);

    List<PayChannel> getChannelList();

    /** The user picked this channel to pay with. */
    void onChannelClick(PayChannel channel);
}
