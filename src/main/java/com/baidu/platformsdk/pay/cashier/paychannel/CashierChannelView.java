/*
 * Builds the cashier's payment channel section: an optional recommended channel in its own list,
 * and the remaining channels in a list that can be folded away behind a tip row. bindData stores
 * the CashierChannelData and charge mode, fills both lists and then sets the fold state. It must
 * run before refresh or updateItemSelection, which read the data and lists it sets up. While the
 * recommended channel is enabled and available, the other channels start hidden and the tip row
 * toggles them; otherwise they stay shown and the toggle icon is hidden.
 */
package com.baidu.platformsdk.pay.cashier.paychannel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CashierChannelView extends LinearLayout{

    private View recommendLayout;
    private LinearLayout recommendContent;
    private View paymodeLayout;
    private View tipLayout;
    private TextView selectTipsText;
    private ImageView selectImage;
    private LinearLayout adapterLayout;

    private PayChannelListLayout recommendListLayout;
    private PayChannelListLayout otherListLayout;

    /**
     * Starts from the data's setting but is forced to false once the recommended channel is
     * missing or unavailable; only bindData sets it again.
     */
    private boolean recommendEnabled;

    /**
     * Charge mode passed to every PayChannelListAdapter; bindData overwrites this default.
     */
    private int layoutMode = 2;
    /**
     * True while the other channels are shown (showOtherChannels sets it) and false while they are
     * hidden; the tip click switches between the two.
     */
    private boolean folded = false;

    private CashierChannelData channelData;

    public CashierChannelView(Context context) {
        super(context);
        setContentView(context);
    }

    private void setContentView(Context ctx) {
        addView(LayoutInflater.from(ctx).inflate(
                ResourceHelper.getLayoutId(ctx, "bdp_paycenter_layout_channel"), null),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        findViews();
    }

    private void findViews() {
        recommendLayout = findViewById(ResourceHelper
                .getId(getContext(), "bdp_paycenter_layout_recommend_payment"));
        recommendContent = (LinearLayout) findViewById(ResourceHelper
                .getId(getContext(), "bdp_paycenter_layout_recommend_content"));
        paymodeLayout = findViewById(ResourceHelper
                .getId(getContext(), "bdp_paycenter_layout_paymode"));
        tipLayout = findViewById(ResourceHelper
                .getId(getContext(), "bdp_paycenter_channel_tip_layout"));
        selectTipsText = (TextView) findViewById(ResourceHelper
                .getId(getContext(), "bdp_paycenter_channel_select_tips"));
        selectImage = (ImageView) findViewById(ResourceHelper
                .getId(getContext(), "bdp_paycenter_channel_select_image"));
        adapterLayout = (LinearLayout) findViewById(ResourceHelper.getId(getContext(),
                "bdp_paycenter_channel_adapter_layout"));
    }

    public void bindData(CashierChannelData data, int chargeMode) {
        channelData = data;
        layoutMode = chargeMode;
        recommendEnabled = data.isRecommendEnabled();

        bindRecommendList();

        bindOtherList();

        // Runs after both lists are built, because it decides whether the freshly filled list of
        // other channels is shown.
        refreshFoldState();
    }

    /**
     * Redraws both lists from the bound data, then rechecks the fold state, since the recommended
     * channel may have become unavailable.
     */
    public void refresh() {
        if (recommendListLayout != null) {
            recommendListLayout.refresh();
        }
        if (otherListLayout != null) {
            otherListLayout.refresh();
        }

        refreshFoldState();
    }

    /**
     * For example, with recommendation enabled but the recommended channel no longer available,
     * recommendEnabled becomes false, the other channels are shown and the tip row stops
     * responding.
     */
    private void refreshFoldState() {
        if (channelData.getRecommendChannel() == null
                || !channelData.isChannelAvailable(channelData.getRecommendChannel())) {
            recommendEnabled = false;
        }

        if (recommendEnabled) {
            hideOtherChannels();
            setTipsClickListener(true);
            // 推荐的折叠隐藏
            selectImage.setImageResource(
                    ResourceHelper.getDrawableId(getContext(), "bdp_account_icon_unfold_selector"));
        } else {
            showOtherChannels();
            setTipsClickListener(false);
            selectImage.setVisibility(View.GONE);
        }
    }

    /**
     * Passing false only clears the clickable flag; a listener set earlier is not removed.
     */
    private void setTipsClickListener(boolean add) {
        tipLayout.setClickable(add);
        if (add) {
            tipLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // folded false means the list is hidden, so a tap shows it and the next tap
                    // hides it again.
                    if (!folded) {
                        showOtherChannels();
                    } else {
                        hideOtherChannels();
                    }
                }
            });
        }
    }

    private void showOtherChannels() {
        adapterLayout.setVisibility(VISIBLE);
        selectImage.setImageResource(
                ResourceHelper.getDrawableId(getContext(), "bdp_account_icon_fold_selector"));
        folded = true;
    }

    private void hideOtherChannels() {
        adapterLayout.setVisibility(GONE);
        selectImage.setImageResource(
                ResourceHelper.getDrawableId(getContext(), "bdp_account_icon_unfold_selector"));
        folded = false;
    }

    /**
     * The single recommended channel is wrapped in a one-element list so it can use the same
     * adapter as the other channels; the tip text also depends on whether a recommendation exists.
     */
    private void bindRecommendList() {
        if (channelData.getRecommendChannel() != null) {
            recommendListLayout = new PayChannelListLayout(getContext());
            List<PayChannel> list = new ArrayList<PayChannel>();
            list.add(channelData.getRecommendChannel());
            recommendListLayout.setAdapter(
                    new PayChannelListAdapter(getContext(), list, layoutMode, channelData));
            recommendContent.addView(recommendListLayout,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            recommendLayout.setVisibility(VISIBLE);
            selectTipsText.setText(
                    ResUtil.getString(getContext(), "bdp_paycenter_recommend_pay_other_mode_select"));
        } else {
            selectTipsText.setText(ResUtil.getString(getContext(), "bdp_paycenter_pay_mode_select"));
            recommendLayout.setVisibility(GONE);
        }
    }

    private void bindOtherList() {
        // A null or empty channel list hides the whole pay mode section and leaves otherListLayout
        // as it was, so refresh and updateItemSelection skip it while it is null.
        if (channelData.getChannelList() == null || channelData.getChannelList().isEmpty()) {
            paymodeLayout.setVisibility(GONE);
            return;
        }

        otherListLayout = new PayChannelListLayout(getContext());
        otherListLayout.setAdapter(
                new PayChannelListAdapter(getContext(), channelData.getChannelList(), layoutMode, channelData));
        adapterLayout.addView(otherListLayout,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        paymodeLayout.setVisibility(VISIBLE);
    }

    /**
     * Searches the recommended list first, then the other list, and updates only the activity mark
     * of the first match; a null item, or a channel found in neither list, changes nothing.
     */
    public void updateItemSelection(PayChannel item) {
        if (item == null) {
            return;
        }

        PayChannelItem channelItem = null;

        if (recommendListLayout != null) {
            channelItem = recommendListLayout.findItem(item);
        }

        if (channelItem == null && otherListLayout != null) {
            channelItem = otherListLayout.findItem(item);
        }

        if (channelItem != null) {
            channelItem.setActivityMark(
                    PayChannelResolver.getActivityMarkRes(getContext(), item));
        }
    }
}
