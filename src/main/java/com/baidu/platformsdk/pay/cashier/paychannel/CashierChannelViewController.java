/*
 * Builds and drives the cashier's channel picker as a controller rather than a View. The
 * constructor stores the data with charge mode 2, then inflates the root layout and fills a
 * ListView with every channel from CashierChannelData. Tapping a row makes that channel the
 * selection, redraws the rows so the check box and highlight move to it, and passes it to the
 * OnChangeViewListener's gotoCashierView with a null first argument. The list gets a fixed height
 * equal to all its rows, so every channel is visible without the list scrolling by itself. Fold
 * and recommendation logic matching CashierChannelView works on views found in the same root
 * layout.
 */
package com.baidu.platformsdk.pay.cashier.paychannel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.pay.cashier.PaymodeBodyViewController;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CashierChannelViewController {

    /**
     * Taken from the ViewController in the constructor and used for every inflation and resource
     * lookup.
     */
    private Context context;
    private View rootView;

    private View recommendLayout;
    private LinearLayout recommendContent;
    private View paymodeLayout;
    private View tipLayout;
    private TextView selectTipsText;
    private ImageView selectImage;
    private LinearLayout adapterLayout;
    private ListView channelListView;

    private PayChannelListLayout recommendListLayout;
    private PayChannelListLayout otherListLayout;

    private boolean recommendEnabled;

    private int layoutMode = 2;
    private boolean folded = false;

    private CashierChannelData channelData;
    /**
     * The same list object that channelData.getChannelList() returns; the adapter and the click
     * handler both index it, so a row position is also a list index.
     */
    private List<PayChannel> channels;
    /**
     * Null until a row is tapped or setSelectedChannel is called; rows are compared against it by
     * reference.
     */
    private PayChannel selectedChannel;
    private PaychannelAdapter adapter;

    private ViewController viewController;
    private PaymodeBodyViewController.OnChangeViewListener changeListener;

    public CashierChannelViewController(ViewController viewController, CashierChannelData data,
                                        PaymodeBodyViewController.OnChangeViewListener changeListener) {
        this.viewController = viewController;

        this.changeListener = changeListener;

        context = this.viewController.getContext();
        // bindData must come before initView, because initView reads channelData to fill the list.
        bindData(data, 2);
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(ResourceHelper
                .getLayoutId(context, "bdp_paycenter_layout_channel_new"), null);
        findViews();
        channelListView = (ListView) rootView
                .findViewById(ResourceHelper.getId(context, "bdp_lv_paychannel"));

        channels = channelData.getChannelList();
        adapter = new PaychannelAdapter();
        channelListView.setAdapter(adapter);
        // Called after setAdapter, because it measures the rows through the list's adapter and
        // returns at once if none is set.
        fixListHeight(channelListView);

        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> view, final View adaterview, final int pos,
                                    long id) {

                // With no channels nothing is selected and the listener is not called.
                if (channels == null) {
                    return;
                }

                if (channels.isEmpty()) {
                    return;
                }

                // pos is used directly as an index into channels, because the adapter serves rows
                // from the same list in the same order.
                selectedChannel = channels.get(pos);

                setSelectedChannel(selectedChannel);
                adapter.notifyDataSetChanged();

                // The listener is optional; without one, a tap only changes the highlighted row.
                if(changeListener != null){
                    changeListener.gotoCashierView(null, selectedChannel);
                }
            }
        });
    }

    /**
     * 渠道一览
     * 
     */
    private class PaychannelAdapter extends BaseAdapter {
        /**
         * The row count comes straight from channels, so that list must be non-null whenever the
         * ListView asks for the count.
         */
        public int getCount() {
            return channels.size();
        }

        public PayChannel getItem(int position) {
            return channels.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled: a new row is inflated and its child views cached in a ViewHolder tag
         * only when convertView is null; otherwise the cached holder is reused.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(
                        ResourceHelper.getLayoutId(context, "bdp_paycenter_paymode_item"),
                        null);
                holder = new ViewHolder();

                holder.markIcon = (ImageView) view.findViewById(ResourceHelper.getId(context,
                        "bdp_paycenter_iv_payment_ic_mark"));
                holder.icon = (ImageView) view.findViewById(ResourceHelper.getId(context,
                        "bdp_paycenter_iv_payment_icon"));
                holder.name = (TextView) view.findViewById(ResourceHelper.getId(context,
                        "bdp_paycenter_tv_payment_text"));
                holder.offerDesc = (TextView) view.findViewById(ResourceHelper.getId(context,
                        "bdp_paycenter_tv_specialofferdesc_text"));
                holder.checkBox = (CheckBox) view.findViewById(ResourceHelper.getId(context, "bdp_checkbox_paychannel"));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            PayChannel channel = channels.get(position);
            // The icon is a drawable name that the resolver picks from the channel type, looked up
            // at runtime.
            holder.icon.setImageResource(ResourceHelper.getDrawableId(context,getPayChannelIconRes(position)));
            holder.name.setText(getPayChannelName(position));

            // 促销介绍
            String offerDesc = getSpecialOfferDesc(position);
            // Both branches set the text and the visibility, because a recycled row may still show
            // the previous channel's offer.
            if (!TextUtils.isEmpty(offerDesc)) {
                holder.offerDesc.setText(offerDesc);
                holder.offerDesc.setVisibility(View.VISIBLE);
            } else {
                holder.offerDesc.setText("");
                holder.offerDesc.setVisibility(View.GONE);
            }

            int markIcon = getPayChannelActivityMarkRes(position);
            // A mark resource of 0 means the channel has no activity mark, so the mark icon is
            // hidden.
            if (markIcon != 0) {
                holder.markIcon.setImageResource(markIcon);
                holder.markIcon.setVisibility(View.VISIBLE);
            } else {
                holder.markIcon.setVisibility(View.GONE);
            }

            // Reference comparison: only the exact PayChannel object stored as the selection is
            // checked and highlighted. Every other row is reset to unchecked on white, so recycled
            // rows also lose their old state.
            if (channel == getSelectedChannel()) {
                holder.checkBox.setChecked(true);
                view.setBackgroundColor(Color.parseColor("#dbf1ff"));
            } else {
                view.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.checkBox.setChecked(false);
            }

            return view;
        }

        public String getPayChannelIconRes(int position) {
            return PayChannelResolver
                    .getIconResName(channels.get(position).getChannelType());
        }

        public String getPayChannelName(int position) {
            return channels.get(position).getName();
        }

        public String getSpecialOfferDesc(int position) {
            return channels.get(position).getSpecialOfferDesc();
        }

        public int getPayChannelActivityMarkRes(int position) {
            return PayChannelResolver
                    .getActivityMarkRes(context, channels.get(position));
        }

        public PayChannel getPayChannelGroup(int position) {
            return channels.get(position);
        }
    }

    private class ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView offerDesc;
        private ImageView markIcon;
        private TextView subText;
        private CheckBox checkBox;
    }

    /**
     * Looks up the recommended and pay mode containers inside rootView, so it must run after
     * rootView is inflated.
     */
    private void findViews() {
        recommendLayout = rootView
                .findViewById(ResourceHelper.getId(context, "bdp_paycenter_layout_recommend_payment"));
        recommendContent = (LinearLayout) rootView
                .findViewById(ResourceHelper.getId(context, "bdp_paycenter_layout_recommend_content"));
        paymodeLayout = rootView
                .findViewById(ResourceHelper.getId(context, "bdp_paycenter_layout_paymode"));
        tipLayout = rootView
                .findViewById(ResourceHelper.getId(context, "bdp_paycenter_channel_tip_layout"));
        selectTipsText = (TextView) rootView
                .findViewById(ResourceHelper.getId(context, "bdp_paycenter_channel_select_tips"));
        selectImage = (ImageView) rootView
                .findViewById(ResourceHelper.getId(context, "bdp_paycenter_channel_select_image"));
        adapterLayout = (LinearLayout) rootView.findViewById(
                ResourceHelper.getId(context, "bdp_paycenter_channel_adapter_layout"));
    }

    /**
     * Only records the data and builds no views; initView reads the stored data afterwards.
     */
    private void bindData(CashierChannelData data, int chargeMode) {
        channelData = data;
        layoutMode = chargeMode;
        recommendEnabled = data.isRecommendEnabled();
    }

    /**
     * List layouts that were never built are null and skipped; the fold state is rechecked either
     * way.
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
     * Clears recommendEnabled once the recommended channel is missing or unavailable. While it
     * stays set, the other channels are hidden behind the tip row; otherwise they are shown and
     * the toggle icon is hidden.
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
                    ResourceHelper.getDrawableId(context, "bdp_account_icon_unfold_selector"));
        } else {
            showOtherChannels();
            setTipsClickListener(false);
            selectImage.setVisibility(View.GONE);
        }
    }

    /**
     * Passing false only clears the clickable flag and keeps any earlier listener.
     */
    private void setTipsClickListener(boolean add) {
        tipLayout.setClickable(add);
        if (add) {
            tipLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // folded is true while the other channels are shown, so a tap on a hidden list
                    // shows it and the next tap hides it.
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
        adapterLayout.setVisibility(View.VISIBLE);
        selectImage.setImageResource(
                ResourceHelper.getDrawableId(context, "bdp_account_icon_fold_selector"));
        folded = true;
    }

    private void hideOtherChannels() {
        adapterLayout.setVisibility(View.GONE);
        selectImage.setImageResource(
                ResourceHelper.getDrawableId(context, "bdp_account_icon_unfold_selector"));
        folded = false;
    }

    /**
     * Wraps the single recommended channel in a one-element list to reuse PayChannelListAdapter,
     * and picks the tip text by whether a recommendation exists.
     */
    private void bindRecommendList() {
        if (channelData.getRecommendChannel() != null) {
            recommendListLayout = new PayChannelListLayout(context);
            List<PayChannel> list = new ArrayList<PayChannel>();
            list.add(channelData.getRecommendChannel());
            recommendListLayout.setAdapter(
                    new PayChannelListAdapter(context, list, layoutMode, channelData));
            recommendContent.addView(recommendListLayout,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            recommendLayout.setVisibility(View.VISIBLE);
            selectTipsText.setText(
                    ResUtil.getString(context, "bdp_paycenter_recommend_pay_other_mode_select"));
        } else {
            selectTipsText.setText(ResUtil.getString(context, "bdp_paycenter_pay_mode_select"));
            recommendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty channel list hides the pay mode section and builds no list layout.
     */
    private void bindOtherList() {
        if (channelData.getChannelList() == null || channelData.getChannelList().isEmpty()) {
            paymodeLayout.setVisibility(View.GONE);
            return;
        }

        otherListLayout = new PayChannelListLayout(context);
        otherListLayout.setAdapter(
                new PayChannelListAdapter(context, channelData.getChannelList(), layoutMode, channelData));
        adapterLayout.addView(otherListLayout,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        paymodeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Tries the recommended list before the other list, and updates the activity mark of the first
     * matching item only.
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
                    PayChannelResolver.getActivityMarkRes(context, item));
        }
    }

    /**
     * The constructor already builds rootView; the null check builds it on demand in any other
     * case.
     */
    public View getRootView(){
        if(rootView == null){
            initView();
        }
        return rootView;
    }

    /**
     * Measures every row at its natural size and adds their heights plus one divider between each
     * pair of rows, so a list inside a scrolling parent shows all rows at once. For example, 3
     * rows of 60 px with 2 px dividers give 180 + 2 × 2 = 184 px.
     */
    public void fixListHeight(ListView listView){
        ListAdapter adapter = listView.getAdapter();
        if(adapter == null){
            return;
        }

        int totalHeight = 0;
        int count = adapter.getCount();
        for(int i = 0; i < count; i++){
            // Each row is inflated fresh, with no convertView, just to be measured.
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) passes MeasureSpec UNSPECIFIED with size 0 for both axes, so each row
            // reports its natural height.
            item.measure(0,0);

            totalHeight += item.getMeasuredHeight();
        }
        // The list must already have layout params, which it does here because it is inflated
        // inside rootView.
        ViewGroup.LayoutParams lp = listView.getLayoutParams();

        int dividerHeight = listView.getDividerHeight();
        // max(count − 1, 0) keeps an empty adapter at height 0 instead of subtracting a divider.
        lp.height = totalHeight + (Math.max(adapter.getCount() - 1, 0) * dividerHeight);
        listView.setLayoutParams(lp);
    }

    public PayChannel getSelectedChannel() {
        return selectedChannel;
    }

    /**
     * Updates the selection and redraws the rows; the adapter is created in initView, so this must
     * not run before initView.
     */
    public void setSelectedChannel(PayChannel channel) {
        this.selectedChannel = channel;
        adapter.notifyDataSetChanged();
    }

}
