/*
 * Builds the fixed-amount account payment panel: the order title and amount, two quick-pick
 * payment channel slots plus an "other mode" row, a voucher row and a pay button. The constructor
 * takes the account-amount dispatchers from the given PaymodeViewControllerDispatcher. initViews
 * then finds the widgets, and initPayData fills the two slots from the PayChannelController and
 * selects the first. The state from AccountAmountPayViewDispatcher.computeState() drives both the
 * pay button label and what a pay click does. Channel states go to password verification for
 * currentChannel, and fully covered states go through dispatchEnoughPay to the enough-pay
 * listener. Voucher and channel choices come back through setmCurrentVoucher and setmCurrentGroup,
 * and navigation requests are forwarded to the OnChangeViewListener passed in.
 */
package com.baidu.platformsdk.pay.cashier.accountamount;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.cashier.PaymodeBodyViewController;
import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.cashier.paychannel.PayChannelController;
import com.baidu.platformsdk.pay.cashier.paychannel.PayChannelResolver;
import com.baidu.platformsdk.pay.coder.Kudian;
import com.baidu.platformsdk.pay.coder.Voucher;
import com.baidu.platformsdk.utils.ClickUtil;
import com.baidu.platformsdk.utils.DeviceInfoUtil;
import com.baidu.platformsdk.utils.ResUtil;

import java.util.List;

/**
 * The gotoVoucherView, gotoOtherPaymodView and gotoCashierView methods of OnChangeViewListener
 * only forward to the listener given to the constructor. This lets the panel's own rows request a
 * screen change through the same interface that callers use.
 */
public class FixPayViewController extends LinearLayout
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PaymodeBodyViewController.OnChangeViewListener {

    private long firstAmount;
    private long secondAmount;
    private long thirdAmount;
    private long fourthAmount;
    private boolean unusedFlagTrue = true;

    /**
     * Holds a UI type saved through setPreUIType, so that restorePreUIType can reapply it later.
     */
    private int preUIType;

    private KudianListView kudianListView;
    private VoucherListView voucherListView;

    private View lastButton;
    private boolean lastChecked;

    /**
     * Records the last value passed to setPayChannelEnable. Only a change from false to true
     * reselects the first slot. The field starts false, so the first enabling call after
     * construction always runs showFirstPaymod.
     */
    private boolean channelEnabled = false;

    private Context context;
    private ViewController viewController;

    private View firstCheckRow;
    private CheckBox firstCheckBox;
    private TextView firstRowText;
    private View firstRowExtraView;

    private View firstPaymodView;
    private TextView firstPaymodText;
    private ImageView firstPaymodIcon;
    private ImageView firstSelectIcon;
    private View firstBgView;
    private ImageView firstMarkIcon;

    private View secondCheckRow;
    private CheckBox secondCheckBox;
    private View secondDetailView;
    private TextView secondRowTitleText;
    private TextView secondRowValueText;
    private ImageView secondRowArrow;
    private View secondRowExtraView;

    private View secondPaymodView;
    private TextView secondPaymodText;
    private ImageView secondPaymodIcon;
    private ImageView secondSelectIcon;
    private View secondBgView;
    private ImageView secondMarkIcon;

    private View thirdCheckRow;
    private CheckBox thirdCheckBox;
    private View thirdDetailView;
    private TextView thirdRowTitleText;
    private TextView thirdRowValueText;
    private ImageView thirdRowArrow;

    private View morePaymodView;
    private TextView moreText;

    private View voucherLayout;
    private TextView voucherReduceText;

    private View confirmPanel;
    private ImageView confirmArrow;
    private Button confirmButton;

    private View extraPanelView;
    private View payDetailView;
    private TextView detailText;
    private Button payButton;

    public OnPayButtonClickListener payButtonClickListener;
    /**
     * The channel that a pay click verifies and that the button label names. Only setmCurrentGroup
     * assigns it, and it stays null while no channel is listed.
     */
    private PayChannel currentChannel;

    /**
     * The panel content is inflated here with no parent and handed out by getView. The constructor
     * does not add it to this LinearLayout, so callers must place the returned view themselves.
     */
    View view;
    private TextView goodsNameText;
    private TextView payMoneyText;
    private LinearLayout payChannelLayout;

    private PaymodeViewControllerDispatcher dispatcher;
    private PaymodeBodyViewController.OnChangeViewListener changeViewListener;
    private Voucher currentVoucher;
    private PayChannelController payChannelHolder;
    /**
     * viewDispatcher supplies the pay state, the selected voucher and Kudian, and the amount
     * texts. payDispatcher supplies the enough-pay listener that dispatchEnoughPay calls.
     */
    private AccountAmountPayViewDispatcher viewDispatcher;
    private AccountAmoutPayDispatcher payDispatcher;

    private List<PayChannel> payChannels;
    /**
     * Entries 0 and 1 of payChannels, shown in the first and second slot. Either stays null when
     * the list is shorter. setmCurrentGroup may later replace firstChannel with a channel chosen
     * elsewhere.
     */
    private PayChannel firstChannel;
    private PayChannel secondChannel;

    /**
     * The dispatchers must be stored before initViews and initPayData run. initPayData ends in
     * updatePayButtonText, which reads viewDispatcher, so it would fail if viewDispatcher were
     * still null.
     */
    public FixPayViewController(Context context, ViewController viewController,
                                 PaymodeViewControllerDispatcher dispatcher,
                                 PaymodeBodyViewController.OnChangeViewListener changeViewListener) {
        super(context);
        this.viewController = viewController;
        this.dispatcher = dispatcher;
        // viewDispatcher comes from payDispatcher, so payDispatcher has to be fetched first.
        payDispatcher = this.dispatcher.getAccountAmountDispatcher();
        this.dispatcher.getAccountAmountDispatcher();
        this.changeViewListener = changeViewListener;
        viewDispatcher = payDispatcher.getPayViewDispatcher();

        int layoutId;
        if (DeviceInfoUtil.getScreenType(getContext()) == 0) {
            layoutId = ResourceHelper.getLayoutId(context, "bdp_paycenter_view_fix_account_new");
            view = LayoutInflater.from(context).inflate(layoutId, null);
        } else {
            layoutId = ResourceHelper.getLayoutId(context, "bdp_paycenter_view_fix_account_new");
            view = LayoutInflater.from(context).inflate(layoutId, null);
        }

        // initViews must run before initPayData, because initPayData writes channel icons, labels
        // and amounts into the widgets that initViews looks up.
        initViews();
        initPayData();
    }

    private void initViews() {
        // All later resource lookups through the context field use the ViewController's context,
        // not the one passed to super. It is set first because every findViewById below needs it
        // to resolve ids.
        context = viewController.getContext();

        goodsNameText = (TextView) view.findViewById(
                ResourceHelper.getId(context, "bdp_paycenter_tv_goods_namenumber"));
        payMoneyText = (TextView) view.findViewById(
                ResourceHelper.getId(context, "bdp_paycenter_tv_pay_money"));

        // Each click re-reads the pay state, so the action always follows the latest voucher and
        // channel choice rather than the state that set the label.
        payButton = (Button) view.findViewById(ResourceHelper.getId(context, "bdp_btn_pay"));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // States 0, 2, 4 and 7 involve a channel and go through password verification for
                // currentChannel. States 1, 3 and 6 are paid from the account directly. Any other
                // state, including 5 and 8, does nothing on this button. With no channel listed
                // the channel states have nothing to pay with and do nothing either.
                switch (viewDispatcher.computeState()) {
                    case AccountAmountPayViewDispatcher.STATE_NONE:
                        if (currentChannel != null) {
                            dispatcher.ensurePasswordVerified(currentChannel);
                        }
                        break;
                    case AccountAmountPayViewDispatcher.STATE_BEAN_FULL:
                    case AccountAmountPayViewDispatcher.STATE_VOUCHER_FULL:
                    case AccountAmountPayViewDispatcher.STATE_KUDIAN_FULL:
                        dispatchEnoughPay(viewDispatcher.computeState(),
                                viewDispatcher.getSelectedVoucher(),
                                viewDispatcher.getSelectedKudian(),
                                viewDispatcher.getNeedPayAmount());
                        break;
                    case AccountAmountPayViewDispatcher.STATE_BEAN_PARTIAL:
                    case AccountAmountPayViewDispatcher.STATE_VOUCHER_PARTIAL:
                    case AccountAmountPayViewDispatcher.STATE_KUDIAN_PARTIAL:
                        // The label is rebuilt before verification starts, so it shows the current
                        // remainder for the partial state.
                        updateConfirmText();
                        if (currentChannel != null) {
                            dispatcher.ensurePasswordVerified(currentChannel);
                        }
                        break;
                }
            }
        });

        voucherLayout = view.findViewById(
                ResourceHelper.getId(context, "bdp_voucher_layout"));
        // Opening the voucher screen goes through this class's own gotoVoucherView, which forwards
        // to the change-view listener.
        voucherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gotoVoucherView();
            }
        });

        firstPaymodView = view.findViewById(
                ResourceHelper.getId(context, "bdp_paymod_first"));
        firstPaymodView.setOnClickListener(new View.OnClickListener() {
            // A slot click first moves the selection and then rebuilds the label, so that state 0
            // and the partial states name the newly chosen channel.
            @Override
            public void onClick(final View v) {
                showFirstPaymod();
                updatePayButtonText();
            }
        });

        secondPaymodView = view.findViewById(
                ResourceHelper.getId(context, "bdp_paymod_second"));
        secondPaymodView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showSecondPaymod();
                updatePayButtonText();
            }
        });

        morePaymodView = view.findViewById(
                ResourceHelper.getId(context, "bdp_paymod_more"));
        morePaymodView.setOnClickListener(new View.OnClickListener() {
            // The current selection is passed along, so the other-mode screen receives the channel
            // that is picked right now.
            @Override
            public void onClick(final View v) {
                gotoOtherPaymodView(currentChannel);
            }
        });

        // Both slots reuse one row layout with the same child ids. The lookups must therefore be
        // scoped to each slot view, because searching the whole panel would find only one of them.
        firstPaymodText = (TextView) firstPaymodView.findViewById(
                ResourceHelper.getId(context, "bdp_tv_payment_text"));
        firstPaymodIcon = (ImageView) firstPaymodView.findViewById(
                ResourceHelper.getId(context, "bdp_iv_payment_icon"));
        firstSelectIcon = (ImageView) firstPaymodView.findViewById(
                ResourceHelper.getId(context, "bdp_iv_paymod_icon_select"));
        firstBgView = firstPaymodView.findViewById(
                ResourceHelper.getId(context, "bdp_rl_paymod_bg"));
        firstMarkIcon = (ImageView) firstPaymodView.findViewById(
                ResourceHelper.getId(context, "bdp_paycenter_iv_payment_ic_mark"));

        secondPaymodText = (TextView) secondPaymodView.findViewById(
                ResourceHelper.getId(context, "bdp_tv_payment_text"));
        secondPaymodIcon = (ImageView) secondPaymodView.findViewById(
                ResourceHelper.getId(context, "bdp_iv_payment_icon"));
        secondSelectIcon = (ImageView) secondPaymodView.findViewById(
                ResourceHelper.getId(context, "bdp_iv_paymod_icon_select"));
        secondBgView = secondPaymodView.findViewById(
                ResourceHelper.getId(context, "bdp_rl_paymod_bg"));
        secondMarkIcon = (ImageView) secondPaymodView.findViewById(
                ResourceHelper.getId(context, "bdp_paycenter_iv_payment_ic_mark"));

        // The "other mode" row reuses the same slot layout but never shows as selected. Its check
        // icon is hidden, its background is made transparent and its text is fixed.
        morePaymodView.findViewById(
                ResourceHelper.getId(context, "bdp_iv_paymod_icon_select"))
                .setVisibility(INVISIBLE);
        morePaymodView.findViewById(ResourceHelper.getId(context, "bdp_rl_paymod_bg"))
                .setBackgroundResource(ResourceHelper.getColorId(context, "bdp_transparent"));
        moreText = (TextView) morePaymodView.findViewById(
                ResourceHelper.getId(context, "bdp_tv_payment_text"));
        moreText.setText(
                ResourceHelper.getStringId(context, "bdp_paycenter_recommend_pay_other_mode_select"));

        payChannelLayout = (LinearLayout) view.findViewById(
                ResourceHelper.getId(context, "bdp_pay_channel_layout"));
        voucherReduceText = (TextView) view.findViewById(
                ResourceHelper.getId(context, "bdp_voucher_reduce"));
    }

    /**
     * Makes the first slot the current channel and highlights it. With no channel listed,
     * setmCurrentGroup does nothing, and both the second slot and the "other mode" row are hidden.
     */
    private void showFirstPaymod() {
        setmCurrentGroup(firstChannel);
        if (firstChannel != null) {
            firstSelectIcon.setVisibility(VISIBLE);
            firstBgView.setBackgroundResource(ResourceHelper.getDrawableId(context, "bdp_bg_pay_mod_round"));
        }
        // The "other mode" row is tied to the second slot. With only one channel listed, the user
        // sees the first slot alone and cannot reach other modes from here.
        if (secondChannel != null) {
            secondPaymodView.setVisibility(VISIBLE);
            morePaymodView.setVisibility(VISIBLE);
            secondSelectIcon.setVisibility(INVISIBLE);
            secondBgView.setBackgroundResource(ResourceHelper.getColorId(context, "bdp_transparent"));
        } else {
            secondPaymodView.setVisibility(INVISIBLE);
            morePaymodView.setVisibility(INVISIBLE);
        }
    }

    private void showSecondPaymod() {
        // With no second channel the click changes nothing, so the first slot stays current.
        if (secondChannel != null) {
            setmCurrentGroup(secondChannel);
            firstSelectIcon.setVisibility(INVISIBLE);
            firstBgView.setBackgroundResource(ResourceHelper.getDrawableId(context, "bdp_transparent"));
            secondSelectIcon.setVisibility(VISIBLE);
            secondBgView.setBackgroundResource(ResourceHelper.getDrawableId(context, "bdp_bg_pay_mod_round"));
        }
    }

    /**
     * Removes both slot highlights without touching currentChannel. setPayChannelEnable(false)
     * uses it so that a channel is not shown as chosen while the account pays in full.
     */
    private void clearPaymodSelection() {
        firstSelectIcon.setVisibility(INVISIBLE);
        firstBgView.setBackgroundResource(ResourceHelper.getDrawableId(context, "bdp_transparent"));
        secondSelectIcon.setVisibility(INVISIBLE);
        secondBgView.setBackgroundResource(ResourceHelper.getDrawableId(context, "bdp_transparent"));
    }

    @Override
    public void onClick(final View v) {
        // Every branch below is skipped when ClickUtil.isClickAllowed() returns false, so a
        // rejected click has no effect at all.
        if (!ClickUtil.isClickAllowed()) {
            return;
        }

        if (v == firstCheckRow) {
            firstCheckBox.toggle();
        } else if (v == secondCheckRow) {
            secondCheckBox.toggle();
            secondDetailView.performClick();
        } else if (v == thirdCheckRow) {
            thirdCheckBox.toggle();
            thirdDetailView.performClick();
        } else if (v == confirmPanel) {
            setUIType(0);
            syncState();
        } else if (v == secondDetailView) {
            // detail views consume the click
        } else if (v == thirdDetailView) {
            // detail views consume the click
        } else if (v == secondRowArrow) {
            // The arrows only repeat a click on their row or panel, so one branch handles each
            // action no matter which part was tapped.
            secondCheckRow.performClick();
        } else if (v == thirdRowArrow) {
            thirdCheckRow.performClick();
        } else if (v == confirmArrow) {
            confirmPanel.performClick();
        } else if (v == confirmButton) {
            // This passes the same state, selections and needed amount as the pay button. It
            // differs in that it also reaches the merge cases of dispatchEnoughPay, which the pay
            // button's switch never sends there.
            dispatchEnoughPay(viewDispatcher.computeState(),
                    viewDispatcher.getSelectedVoucher(),
                    viewDispatcher.getSelectedKudian(),
                    viewDispatcher.getNeedPayAmount());
        }
    }

    @Override
    public synchronized void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
    }

    private synchronized void syncState() {
    }

    private void selectNone() {
        firstCheckBox.setChecked(false);
        secondCheckBox.setChecked(false);
        thirdCheckBox.setChecked(false);
        if (payDetailView != null) {
            payDetailView.setVisibility(GONE);
        }
        confirmPanel.setVisibility(GONE);
    }

    private void selectBalanceOnly() {
        firstCheckBox.setChecked(true);
        secondCheckBox.setChecked(false);
        thirdCheckBox.setChecked(false);
        if (payDetailView != null) {
            payDetailView.setVisibility(GONE);
        }
        confirmPanel.setVisibility(VISIBLE);
    }

    private void selectBalanceWithDetail() {
        firstCheckBox.setChecked(true);
        secondCheckBox.setChecked(false);
        thirdCheckBox.setChecked(false);
        if (payDetailView != null) {
            payDetailView.setVisibility(VISIBLE);
            updateConfirmText();
        }
        confirmPanel.setVisibility(GONE);
    }

    private void selectSecondOnly() {
        firstCheckBox.setChecked(false);
        secondCheckBox.setChecked(true);
        thirdCheckBox.setChecked(false);
        if (payDetailView != null) {
            payDetailView.setVisibility(GONE);
        }
        confirmPanel.setVisibility(VISIBLE);
    }

    private void selectThirdOnly() {
        firstCheckBox.setChecked(false);
        secondCheckBox.setChecked(false);
        thirdCheckBox.setChecked(true);
        if (payDetailView != null) {
            payDetailView.setVisibility(GONE);
        }
        confirmPanel.setVisibility(VISIBLE);
    }

    private void selectSecondWithDetail() {
        firstCheckBox.setChecked(false);
        secondCheckBox.setChecked(true);
        thirdCheckBox.setChecked(false);
        if (payDetailView != null) {
            payDetailView.setVisibility(VISIBLE);
            updateConfirmText();
        }
        confirmPanel.setVisibility(GONE);
    }

    private void selectThirdWithDetail() {
        firstCheckBox.setChecked(false);
        secondCheckBox.setChecked(false);
        thirdCheckBox.setChecked(true);
        if (payDetailView != null) {
            payDetailView.setVisibility(VISIBLE);
            updateConfirmText();
        }
        confirmPanel.setVisibility(GONE);
    }

    private void selectFirstAndSecond() {
        firstCheckBox.setChecked(true);
        secondCheckBox.setChecked(true);
        thirdCheckBox.setChecked(false);
        if (payDetailView != null) {
            payDetailView.setVisibility(GONE);
        }
        confirmPanel.setVisibility(VISIBLE);
    }

    private void selectFirstAndThird() {
        firstCheckBox.setChecked(true);
        secondCheckBox.setChecked(false);
        thirdCheckBox.setChecked(true);
        if (payDetailView != null) {
            payDetailView.setVisibility(GONE);
        }
        confirmPanel.setVisibility(VISIBLE);
    }

    private void reloadAll() {
        resetLayout();
        updateLayout();
        refreshView();
    }

    private void resetLayout() {

    }

    private void updateLayout() {

    }

    /**
     * Closes any open voucher or Kudian popup before redrawing, so a popup does not stay over data
     * that has changed.
     */
    public void refresh() {
        clearPending();

        if (voucherListView != null && voucherListView.isPopupShowing()) {
            voucherListView.dismissPopup();
        }
        if (kudianListView != null && kudianListView.isPopupShowing()) {
            kudianListView.dismissPopup();
        }

        refreshView();
    }

    private void clearPending() {

    }

    /**
     * Closes the voucher and Kudian popups the same way as refresh, but does not redraw the panel.
     */
    public void hideLists() {
        if (voucherListView != null && voucherListView.isPopupShowing()) {
            voucherListView.dismissPopup();
        }
        if (kudianListView != null && kudianListView.isPopupShowing()) {
            kudianListView.dismissPopup();
        }
    }

    /**
     * Reapplies the UI type last stored with setPreUIType.
     */
    public void restorePreUIType() {
        setUIType(getPreUIType());
    }

    public int getPreUIType() {
        return preUIType;
    }

    public void setPreUIType(final int preUIType) {
        this.preUIType = preUIType;
    }

    private boolean isDuplicateCheck(final CompoundButton button, final boolean checked) {
        if (lastButton == button && lastChecked == checked) {
            return true;
        }
        lastButton = button;
        lastChecked = checked;
        return false;
    }

    private void hideDetails() {

    }

    private void showDetails() {

    }

    private void bindListeners() {

    }

    private void releaseResources() {

    }

    private void setBalanceEnabled(final boolean enabled) {

    }

    private void setVoucherEnabled(final boolean enabled) {

    }

    private void resetPayChannels() {

    }

    private void setUIType(final int type) {

    }

    public void setPayType(final int payType) {

    }

    public void refreshView() {

    }

    public void resetState() {

    }

    public void updateBalanceView() {

    }

    public void updateVoucherView() {

    }

    public void updateKudianView() {

    }

    public void showPayDetail() {

    }

    public void hidePayDetail() {

    }

    public void notifyPayTypeChanged() {

    }

    /**
     * Fills the header and the two channel slots, then selects the first slot and sets the button
     * label. It runs once from the constructor, after initViews.
     */
    private void initPayData() {
        // The title and amount are written only when isBaiduBeanRateValid() is true; otherwise the
        // texts stay as inflated. The amount text fills the format string, so a template with one
        // placeholder and the text "T" shows the template with "T" in it.
        if (dispatcher.isBaiduBeanRateValid()) {
            goodsNameText.setText(dispatcher.getPayInfoTitle());
            String money = String.format(
                    ResUtil.getString(context, "bdp_paycenter_order_list_recharge_money"),
                    dispatcher.getPayAmountText());
            payMoneyText.setText(money);
        }

        payChannelHolder = dispatcher.getPayChannelController();
        payChannels = payChannelHolder.getPayChannels();

        // The list may be null or empty. In that case firstChannel stays null and the first slot
        // keeps its layout defaults.
        if (payChannels != null && payChannels.size() > 0) {
            firstChannel = payChannels.get(0);
        }
        if (firstChannel != null) {
            // A mark icon is shown only for channels whose mark type is non-zero. Otherwise it is
            // GONE, so it takes no space in the row.
            if (firstChannel.getMarkType() != 0) {
                firstMarkIcon.setImageResource(
                        PayChannelResolver.getIconResId(getContext(), firstChannel));
                firstMarkIcon.setVisibility(VISIBLE);
            } else {
                firstMarkIcon.setVisibility(GONE);
            }
            firstPaymodIcon.setImageResource(ResourceHelper.getDrawableId(context,
                    PayChannelResolver.getIconName(firstChannel.getKey())));
            firstPaymodText.setText(firstChannel.getLabel());
        }

        // The second slot is filled only when at least two channels are listed.
        if (payChannels != null && payChannels.size() > 1) {
            secondChannel = payChannels.get(1);
        }
        if (secondChannel != null) {
            if (secondChannel.getMarkType() != 0) {
                secondMarkIcon.setImageResource(
                        PayChannelResolver.getIconResId(getContext(), secondChannel));
                secondMarkIcon.setVisibility(VISIBLE);
            } else {
                secondMarkIcon.setVisibility(GONE);
            }
            secondPaymodIcon.setImageResource(ResourceHelper.getDrawableId(context,
                    PayChannelResolver.getIconName(secondChannel.getKey())));
            secondPaymodText.setText(secondChannel.getLabel());
        }

        // The first slot is selected before the label is built, because state 0 and the partial
        // states put the current channel's label into the text.
        showFirstPaymod();
        updatePayButtonText();
    }

    /**
     * Button text for the partial states is the "use" prefix, then the channel label, then the
     * remainder formatted into bdp_paycenter_add_amount_pay. State 2 shows the balance shortfall,
     * 4 the voucher remainder and 7 the Kudian remainder. For any other state, or with no channel
     * listed, it returns and keeps the old text.
     */
    private void updateConfirmText() {
        if (currentChannel == null) {
            return;
        }
        String pre = ResUtil.getString(getContext(), "bdp_paycenter_string_use");

        StringBuffer buffer;
        String tail;
        Button button = payButton;
        // Each branch builds the same "use" + label + tail text and differs only in which
        // remainder text fills the add-amount format.
        if (dispatcher.getAccountAmountDispatcher().getPayViewDispatcher().computeState() == AccountAmountPayViewDispatcher.STATE_BEAN_PARTIAL) {
            tail = getContext().getString(
                    ResourceHelper.getStringId(getContext(), "bdp_paycenter_add_amount_pay"),
                    dispatcher.getAccountAmountDispatcher().getPayViewDispatcher().getBalanceShortfallText());
            buffer = new StringBuffer(pre);
            buffer.append(currentChannel.getLabel());
            buffer.append(tail);
        } else if (dispatcher.getAccountAmountDispatcher().getPayViewDispatcher().computeState() == AccountAmountPayViewDispatcher.STATE_VOUCHER_PARTIAL) {
            tail = getContext().getString(
                    ResourceHelper.getStringId(getContext(), "bdp_paycenter_add_amount_pay"),
                    viewDispatcher.getVoucherRemainText());
            buffer = new StringBuffer(pre);
            buffer.append(currentChannel.getLabel());
            buffer.append(tail);
        } else if (dispatcher.getAccountAmountDispatcher().getPayViewDispatcher().computeState() == AccountAmountPayViewDispatcher.STATE_KUDIAN_PARTIAL) {
            tail = getContext().getString(
                    ResourceHelper.getStringId(getContext(), "bdp_paycenter_add_amount_pay"),
                    viewDispatcher.getKudianRemainText());
            buffer = new StringBuffer(pre);
            buffer.append(currentChannel.getLabel());
            buffer.append(tail);
        } else {
            return;
        }

        // This is reached only through one of the three partial branches, since every other path
        // returns before it.
        button.setText(buffer.toString());
    }

    /**
     * 余额足够的枚举项中的某一个
     */
    public void dispatchEnoughPay(int type, Voucher voucher, Kudian kudian, long merge) {
        // Selects the enough-pay listener callback for the given state. Any state not listed here
        // causes no call.
        switch (type) {
            case AccountAmountPayViewDispatcher.STATE_BEAN_FULL:
                payDispatcher.getEnoughPayListener().onFixBaiduBeanEnoughPay();
                break;
            case AccountAmountPayViewDispatcher.STATE_VOUCHER_FULL:
                payDispatcher.getEnoughPayListener().onFixVoucherEnoughPay(voucher);
                break;
            // Only the two merge states use the merge amount, together with the voucher or the
            // Kudian. The full states ignore it.
            case AccountAmountPayViewDispatcher.STATE_MERGE_VOUCHER:
                payDispatcher.getEnoughPayListener().onFixBaiduBeanVoucherMergePay(voucher, merge);
                break;
            case AccountAmountPayViewDispatcher.STATE_KUDIAN_FULL:
                payDispatcher.getEnoughPayListener().onFixKudianEnoughPay(kudian);
                break;
            case AccountAmountPayViewDispatcher.STATE_MERGE_KUDIAN:
                payDispatcher.getEnoughPayListener().onFixBaiduBeanKudianMergePay(kudian, merge);
                break;
        }
    }

    public void setOnPayButtonClickListener(OnPayButtonClickListener listener) {
        payButtonClickListener = listener;
    }

    public View getView() {
        if (view == null) {
            initViews();
        }
        return view;
    }

    @Override
    public void gotoVoucherView() {
        changeViewListener.gotoVoucherView();
    }

    @Override
    public void gotoOtherPaymodView(PayChannel mCurrentGroup) {
        changeViewListener.gotoOtherPaymodView(mCurrentGroup);
    }

    @Override
    public void gotoCashierView(Voucher voucher, PayChannel channel) {
        changeViewListener.gotoCashierView(voucher, channel);
    }

    public PayChannel getmCurrentGroup() {
        return currentChannel;
    }

    /**
     * Moves the highlight to the slot whose channel key equals the given channel's key, so a
     * different PayChannel instance with the same key still matches.
     */
    public void setmCurrentGroup(PayChannel group) {
        // With firstChannel null the method returns without changes, and currentChannel keeps its
        // old value.
        if (firstChannel != null) {
            if (firstChannel.getKey().equals(group.getKey())) {
                firstSelectIcon.setVisibility(VISIBLE);
                firstBgView.setBackgroundResource(ResourceHelper.getDrawableId(context, "bdp_bg_pay_mod_round"));
                secondSelectIcon.setVisibility(INVISIBLE);
                secondBgView.setBackgroundResource(ResourceHelper.getColorId(context, "bdp_transparent"));
            } else if (secondChannel.getKey().equals(group.getKey())) {
                firstSelectIcon.setVisibility(INVISIBLE);
                firstBgView.setBackgroundResource(ResourceHelper.getDrawableId(context, "bdp_transparent"));
                secondSelectIcon.setVisibility(VISIBLE);
                secondBgView.setBackgroundResource(ResourceHelper.getDrawableId(context, "bdp_bg_pay_mod_round"));
            } else {
                // an unlisted channel replaces the first slot
                firstChannel = group;
                firstSelectIcon.setVisibility(VISIBLE);
                firstBgView.setBackgroundResource(ResourceHelper.getDrawableId(context, "bdp_bg_pay_mod_round"));
                secondSelectIcon.setVisibility(INVISIBLE);
                secondBgView.setBackgroundResource(ResourceHelper.getColorId(context, "bdp_transparent"));

                if (firstChannel.getMarkType() != 0) {
                    firstMarkIcon.setImageResource(
                            PayChannelResolver.getIconResId(getContext(), firstChannel));
                    firstMarkIcon.setVisibility(VISIBLE);
                } else {
                    firstMarkIcon.setVisibility(GONE);
                }
                firstPaymodIcon.setImageResource(ResourceHelper.getDrawableId(context,
                        PayChannelResolver.getIconName(firstChannel.getKey())));
                firstPaymodText.setText(firstChannel.getLabel());
            }
            // currentChannel is updated only inside this block, after the slots have been redrawn.
            currentChannel = group;
        }

    }

    public Voucher getmCurrentVoucher() {
        return currentVoucher;
    }

    /**
     * Stores the voucher, shows its amount in the reduce text and sets the pay mode: 1 for the
     * Baidu coin voucher type, 2 for any other type, 0 for none. It then rebuilds the button label
     * from the state recomputed after that change.
     */
    public void setmCurrentVoucher(Voucher mCurrentVoucher) {
        this.currentVoucher = mCurrentVoucher;
        if (currentVoucher != null) {
            // The amount goes into the format as a string. For example, a voucher amount of 5
            // fills the template's placeholder with "5".
            voucherReduceText.setText(String.format(ResUtil.getString(context, "bdp_paycenter_pay_voucher_reduce"),
                    String.valueOf(currentVoucher.getAmount())));

            if (this.currentVoucher.getType() == Voucher.VoucherType.Baidu_coin_Voucher) {
                viewDispatcher.setPayMode(1);
            } else {
                viewDispatcher.setPayMode(2);
            }
        } else {
            voucherReduceText.setText(
                    ResUtil.getString(context, "bdp_paycente_voucher_no_use"));
            viewDispatcher.setPayMode(0);
        }

        updatePayButtonText();
    }

    /**
     * Sets the channel row's enabled state and the button label from the current state. States 0,
     * 1, 3 and 6 use a prefix followed by the total amount in the add-amount format. State 0 also
     * inserts the current channel label. The partial states hand the label to updateConfirmText.
     */
    public void updatePayButtonText() {
        String pre;
        StringBuffer buffer;
        Button button;
        switch (viewDispatcher.computeState()) {
            case 0:
                // Enabling comes before the null check. When the previous state had disabled the
                // channels, enabling calls showFirstPaymod, which resets currentChannel to the
                // first slot, so the label names that slot.
                setPayChannelEnable(true);
                // The text names the current channel; with no channel listed it stays as it was.
                if (currentChannel == null) {
                    return;
                }
                pre = ResUtil.getString(getContext(), "bdp_paycenter_string_use");
                String last = getContext().getString(
                        ResourceHelper.getStringId(getContext(), "bdp_paycenter_add_amount_pay"),
                        dispatcher.getAccountAmountDispatcher().getPayViewDispatcher().getTotalAmountText());
                buffer = new StringBuffer(pre);
                buffer.append(currentChannel.getLabel());
                buffer.append(last);
                button = payButton;
                break;
            // In state 1 the account pays the whole total, so the channel slots are disabled and
            // the label names no channel.
            case 1:
                setPayChannelEnable(false);
                pre = ResUtil.getString(getContext(), "bdp_paycenter_baidu_balance_card");
                last = getContext().getString(
                        ResourceHelper.getStringId(getContext(), "bdp_paycenter_add_amount_pay"),
                        dispatcher.getAccountAmountDispatcher().getPayViewDispatcher().getTotalAmountText());
                buffer = new StringBuffer(pre);
                buffer.append(last);
                button = payButton;
                break;
            // The partial states keep the channels enabled because a channel pays the remainder;
            // updateConfirmText supplies the matching remainder text.
            case 2:
            case 4:
            case 7:
                setPayChannelEnable(true);
                updateConfirmText();
                return;
            // States 3 and 6 share one voucher prefix and both disable the channel slots, since no
            // channel is needed to pay.
            case 3:
            case 6:
                setPayChannelEnable(false);
                pre = ResUtil.getString(getContext(), "bdp_paycenter_string_use_voucher");
                last = getContext().getString(
                        ResourceHelper.getStringId(getContext(), "bdp_paycenter_add_amount_pay"),
                        dispatcher.getAccountAmountDispatcher().getPayViewDispatcher().getTotalAmountText());
                buffer = new StringBuffer(pre);
                buffer.append(last);
                button = payButton;
                break;
            // Any other state leaves the channel row and the label unchanged.
            default:
                return;
        }

        button.setText(buffer.toString());
    }

    /**
     * Sets the channel row background to one of two fixed colours and makes all three slot rows
     * clickable or not. Disabling also clears the slot highlights.
     */
    private void setPayChannelEnable(boolean enabled) {
        if (enabled) {
            payChannelLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            payChannelLayout.setBackgroundColor(Color.parseColor("#f0f0f0"));
            clearPaymodSelection();
        }
        // The first slot is reselected only on a change from disabled to enabled. For example,
        // going from state 1 back to state 0 resets the selection to the first slot, while
        // enabling twice in a row keeps the user's current pick.
        if (!channelEnabled && enabled) {
            showFirstPaymod();
        }

        // The new value is stored after the check, so the comparison above uses the previous
        // call's value.
        channelEnabled = enabled;
        firstPaymodView.setClickable(enabled);
        secondPaymodView.setClickable(enabled);
        morePaymodView.setClickable(enabled);
    }

    public interface OnPayButtonClickListener {

        public void onEnoughPay(int currentState, Voucher selectedVoucher, Kudian selectedKudian, long need);
    }

    public interface OnPayTypeChangeListener {
        public boolean checkPreAction(int payType);

        public boolean isNeedVerifyPwd();

        public void onPayTypeChange(int payType);
    }
}
