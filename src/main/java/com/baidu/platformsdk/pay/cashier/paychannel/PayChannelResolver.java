package com.baidu.platformsdk.pay.cashier.paychannel;

import android.content.Context;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.resource.ResourceHelper;

import java.util.Locale;

/**
 * The art of a channel: its icon (named after the channel id) and the mark of its promotion
 * (named after the action type; none for 0).
 */
public final class PayChannelResolver {

    private PayChannelResolver() {
    }

    public static String getIconName(String key) {
        return "bdp_paycenter_icon_" + (key == null ? "" : key.toLowerCase(Locale.US));
    }

    public static String getIconResName(String channelType) {
        return getIconName(channelType);
    }

    public static int getIconResId(Context context, PayChannel channel) {
        return ResourceHelper.getDrawableId(context, "bdp_paycenter_icon_mark_" + channel.getMarkType());
    }

    public static int getActivityMarkRes(Context context, PayChannel channel) {
        return channel.getMarkType() == 0 ? 0 : getIconResId(context, channel);
    }
}
