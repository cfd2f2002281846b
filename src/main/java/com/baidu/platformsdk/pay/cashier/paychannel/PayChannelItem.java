/*
 * Inflates the paymode row layout into itself and fills it once from the channel: the icon named
 * after its type, its name, its promotion text and a mark chosen by its mark type.
 */
package com.baidu.platformsdk.pay.cashier.paychannel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.resource.ResourceHelper;

/**
 * One row of the cashier's channel list: icon, name, promotion text and mark.
 */
public class PayChannelItem extends LinearLayout {

    private final PayChannel channel;
    private final ImageView markIcon;

    public PayChannelItem(Context context, PayChannel channel) {
        super(context);
        this.channel = channel;
        // With attachToRoot true the layout becomes this row's child and inflate returns this row,
        // so the lookups below search the row.
        View view = LayoutInflater.from(context).inflate(
                ResourceHelper.getLayoutId(context, "bdp_paycenter_paymode_item"), this, true);
        ((ImageView) view.findViewById(ResourceHelper.getId(context, "bdp_paycenter_iv_payment_icon")))
                .setImageResource(ResourceHelper.getDrawableId(context,
                        PayChannelResolver.getIconResName(channel.getChannelType())));
        ((TextView) view.findViewById(ResourceHelper.getId(context, "bdp_paycenter_tv_payment_text")))
                .setText(channel.getName());
        TextView offer = (TextView) view.findViewById(ResourceHelper.getId(context,
                "bdp_paycenter_tv_specialofferdesc_text"));
        offer.setText(channel.getSpecialOfferDesc());
        // TextUtils.isEmpty treats null like an empty string, so a channel with no offer text
        // hides the line.
        offer.setVisibility(TextUtils.isEmpty(channel.getSpecialOfferDesc()) ? GONE : VISIBLE);
        markIcon = (ImageView) view.findViewById(ResourceHelper.getId(context, "bdp_paycenter_iv_payment_ic_mark"));
        // markIcon must be assigned before this call; PayChannelResolver gives 0 for mark type 0
        // and otherwise the drawable named bdp_paycenter_icon_mark_ plus the type, e.g. type 2
        // gives bdp_paycenter_icon_mark_2.
        setActivityMark(PayChannelResolver.getActivityMarkRes(context, channel));
    }

    public PayChannel getChannel() {
        return channel;
    }

    /** Shows the promotion mark; 0 hides it. */
    public void setActivityMark(int resId) {
        if (resId == 0) {
            markIcon.setVisibility(GONE);
        } else {
            markIcon.setImageResource(resId);
            markIcon.setVisibility(VISIBLE);
        }
    }
}
