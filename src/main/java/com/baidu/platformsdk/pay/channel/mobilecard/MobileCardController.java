/*
 * Holds the data behind a recharge-card payment screen and turns the user's card and amount choice
 * into a payment request. A caller sets the fixed-amount flag and the minimum amount, then calls
 * setChannelAndOrder. Its buildChannels step keeps only the card channels and amounts at or above
 * that minimum, and builds amountLists in step with channels. MobileCardView reads card names,
 * amount texts, length limits and tips by card index, then calls submitPayment. In fixed-amount
 * mode a confirm dialog comes first, and the chosen channel and amount then reach the
 * CardPayMoneySelectListener.
 */
package com.baidu.platformsdk.pay.channel.mobilecard;

import android.os.Bundle;
import android.view.View;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.controller.PayCenterHost;
import com.baidu.platformsdk.pay.controller.PayFixConfirmDialog;
import com.baidu.platformsdk.pay.model.SavedState;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class MobileCardController extends PayCenterHost {

    /**
     * When true, the order has a set price: a confirm dialog comes before payment, the default
     * amount index is 0, and the tips show the minimum amount.
     */
    private boolean fixedAmountMode = false;
    /**
     * Lowest value a card amount may have to be offered. It must be set before setChannelAndOrder,
     * because buildChannels filters with it; zero keeps every amount.
     */
    private long minAmount;
    /**
     * Filtered channels. Index i here matches index i of amountLists and the card button ids in
     * the view.
     */
    private List<PayChannel<?>> channels;
    private List<PayChannel<?>> sourceChannels;
    private PayOrder payConfig;
    private CardPayMoneySelectListener moneySelectListener;
    private SavedState orderInfo;

    //设置卡类型金额的阀值
    private static final int amountThreshold = 5000;

    /**
     * An entry is an empty list when reading that channel's amounts threw, so lookups by card
     * index never shift.
     */
    private List<List<Long>> amountLists; //[[卡类型1可支持金额...],[卡类型2可支持金额...],...]

    public MobileCardController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(
            ViewControllerManager manager) {
        MobileCardView view = new MobileCardView(manager, this);
        view.setLandscape(true);
        view.setExtraLayoutRes(ResourceHelper.getLayoutId(context,
                "bdp_paycenter_layout_paymode_czcard_land"));
        view.setContentLayoutRes(ResourceHelper.getLayoutId(context,
                "bdp_paycenter_paycontent_card_chongzhi"));
        return view;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(
            ViewControllerManager manager) {
        MobileCardView view = new MobileCardView(manager, this);
        view.setLandscape(false);
        view.setExtraLayoutRes(ResourceHelper.getLayoutId(context,
                "bdp_paycenter_layout_paymode_czcard"));
        view.setContentLayoutRes(ResourceHelper.getLayoutId(context,
                "bdp_paycenter_paycontent_card_chongzhi"));

        return view;
    }

    /**
     * Called from the view's pay button after the input checks pass. Fixed-amount orders go
     * through showPaymentConfirm.
     */
    public void submitPayment(int selectedCardIndex, int selectedAmountIndex, String mCardNumber, String mCardPwd) {
        if (isFixedAmountMode()) {
            showPaymentConfirm(selectedCardIndex, selectedAmountIndex, mCardNumber, mCardPwd);
        } else {
            //非定额支付不需要弹出支付确认框
            notifyPayMoney(selectedCardIndex, selectedAmountIndex, mCardNumber, mCardPwd);
        }
    }

    /**
     * Both listeners close the dialog first; only confirm goes on to notifyPayMoney, so cancelling
     * leaves the screen and its inputs as they are.
     */
    private void showPaymentConfirm(final int selectedCardIndex, final int selectedAmountIndex, final String mCardNumber, final String mCardPwd) {
        long amountCent = getAmount(selectedCardIndex, selectedAmountIndex);

        View.OnClickListener commitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmDialog();
                notifyPayMoney(selectedCardIndex, selectedAmountIndex, mCardNumber, mCardPwd);

            }
        };

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmDialog();
            }
        };

        // Picks the dialog by comparing the card value with the minimum. Example: value 10000
        // against minimum 6000 shows the sufficient dialog with 4000 as the excess. Value 3000
        // shows the insufficient dialog, whose remaining text is the card value itself.
        if (amountCent >= minAmount) {
            //卡面金额超出最低金额的部分
            long giftAmount = amountCent - minAmount;

            String goldTip = PayAmountUtils.formatYuanText(giftAmount);
            String usedMoneyTip = PayAmountUtils.formatYuanText(amountCent);
            String minAmountTip = PayAmountUtils.formatYuanText(minAmount);
            showSufficientConfirmDialog(PayFixConfirmDialog.PayCardType.MobileCard,
                    usedMoneyTip, minAmountTip, goldTip, null,
                    commitListener, cancelListener);

        } else {
            String leftTip = PayAmountUtils.formatYuanText(amountCent);
            String usedMoneyTip = PayAmountUtils.formatYuanText(amountCent);
            String minAmountTip = PayAmountUtils.formatYuanText(minAmount);
            showInsufficientConfirmDialog(PayFixConfirmDialog.PayCardType.MobileCard,
                    usedMoneyTip, minAmountTip, leftTip, null,
                    commitListener, cancelListener);

        }
    }

    /**
     * Sends the channel at the card index and the amount from getAmount to the listener; with no
     * listener set, the choice is dropped.
     */
    private void notifyPayMoney(int selectedCardIndex, int selectedAmountIndex, String mCardNumber, String mCardPwd) {
        if (moneySelectListener != null) {
            moneySelectListener.onPayMoney(
                    getChannel(selectedCardIndex),
                    getAmount(selectedCardIndex, selectedAmountIndex),
                    mCardNumber,
                    mCardPwd);
        }
    }

    @Override
    protected void onResume(boolean gotResult, Bundle result) {
        super.onResume(gotResult, result);

        // Data is re-checked only when the returning screen produced a result.
        if (gotResult) {
            refreshData();
        }
    }

    @Override
    protected void refreshData() {

        // An empty channels list still counts as data. Null channels or a null order show an error
        // and leave the screen.
        if (hasData()) {
            showContent(null);
        } else {
            PayDialogs.showDataError(getActivity());
            getViewControllerManager().onBackPressed();
        }
    }

    public boolean isFixedAmountMode() {
        return fixedAmountMode;
    }

    public int getCardCount() {
        return channels.size();
    }

    public String getCardName(int index) {
        return getChannel(index).getName();
    }

    /**
     * Formats the already filtered amounts of one card for the amount buttons.
     */
    public String[] getAmountTexts(int index) {
        return PayAmountUtils.formatYuanList(amountLists.get(index));
    }

    /**
     * Drives the surplus tip in the view. An amount index past the list reads as 0, which is
     * enough only when minAmount is 0.
     */
    public boolean isAmountEnough(int selectedCardIndex, int selectedAmountIndex) {
        long amountCent = getAmount(selectedCardIndex, selectedAmountIndex);
        return amountCent >= minAmount;
    }

    /**
     * Returns 0 for a missing list or for an amount index at or past its end, so a selection left
     * over from another card yields 0 instead of throwing.
     */
    private long getAmount(int selectedCardIndex, int selectedAmountIndex) {
        List<Long> amounts = amountLists.get(selectedCardIndex);
        if (amounts == null) {
            return 0;
        }
        if (selectedAmountIndex >= amounts.size()) {
            return 0;
        }
        return amounts.get(selectedAmountIndex);
    }

    public String getCardDescription(int index) {
        return getChannel(index).getDescription();
    }

    public List<Integer> getCardNumberLimits(int index) {
        return getChannel(index).getInfo().getCardNumberLengths();
    }

    public List<Integer> getCardPwdLimits(int index) {
        return getChannel(index).getInfo().getPasswordLengths();
    }

    /**
     * Unchecked cast: every filtered channel is read as carrying MobileCardChannelInfo, the source
     * of the length limits and amounts.
     */
    @SuppressWarnings("unchecked")
    private PayChannel<MobileCardChannelInfo> getChannel(int index) {
        return (PayChannel<MobileCardChannelInfo>) channels.get(index);
    }

    /**
     * Picks the amount preselected for a card. Fixed mode returns 0 on the first pass. Otherwise
     * it returns an exact match of amountThreshold, or the nearer of the two neighbours around the
     * first larger value, with ties going to the larger. Example: [1000, 3000, 10000] gives an
     * excess of 5000 and a gap of 2000 at index 2, so index 1. With nothing above the threshold
     * the last index is returned. An empty list yields -1 in either mode.
     */
    public int findDefaultAmountIndex(int index) {
        long[] amounts = toLongArray(amountLists.get(index));
        for (int i = 0; i < amounts.length; i++) {
            //支持的充值列表金额不可调整,默认选中列表中的第一个值
            if (isFixedAmountMode()) {
                return 0;
            }
            //阀值选中,直接返回改变量
            if (amounts[i] == amountThreshold) {
                return i;
                //比阀值小,继续循环
            } else if (amounts[i] < amountThreshold) {
                continue;
                //比阀值大,计算差值
            } else {
                //比阀值大,判断是否是第一项,若是第一项则默认返回第一项
                long exceedAmount = amounts[i] - amountThreshold;
                if (i <= 0) {
                    return 0;
                } else {
                    //判断上一值和阀值相差值是否小于超过差值
                    long difference = amountThreshold - amounts[i - 1];
                    if (exceedAmount > difference) {
                        return i - 1;
                    } else {
                        return i;
                    }
                }
            }
        }
        return amounts.length - 1;
    }

    /**
     * Fixed mode shows the minimum amount in the money-unit format; otherwise the order's ratio
     * and product name fill the exchange-ratio text.
     */
    public String getAmountTip(int index) {
        String minTips = String.format(
                ResUtil.getString(getContext(), "bdp_paycenter_pay_money_unit"),
                PayAmountUtils.formatYuanText(minAmount));
        String ex_tip = String.format(
                ResUtil.getString(getContext(),
                        "bdp_paycenter_exchange_ratio"), payConfig
                        .getRatio(), payConfig.getProductName());
        return isFixedAmountMode() ? minTips : ex_tip;
    }

    /**
     * Fixed mode shows a fixed consume text; otherwise the selected card's name fills the
     * select-amount template.
     */
    public String getPayTip(int index) {
        String tip_pay = ResUtil.getString(getContext(),
                "bdp_paycenter_current_consume_pay");
        String tip_pay_select = String.format(
                ResUtil.getString(getContext(),
                        "bdp_paycenter_pay_select_card_amount_tips"),
                getCardName(index));
        return isFixedAmountMode() ? tip_pay : tip_pay_select;
    }

    @SuppressWarnings("unchecked")
    public void setChannelAndOrder(PayChannel payChannel, PayOrder config) {
        this.payConfig = config;
        this.sourceChannels = payChannel.getItems();
        buildChannels();
    }

    private void buildChannels() {
        // channels is reset first, so hasData holds even when there are no source channels;
        // amountLists is not rebuilt in that case.
        channels = new ArrayList<PayChannel<?>>();

        if (sourceChannels == null) {
            return;
        }

        //选择所有不低于最低金额的卡列表
        for (int i = 0; i < sourceChannels.size(); i++) {
            // A channel stays only if its maximum amount reaches the minimum; for example, minimum
            // 6000 drops a channel whose maximum is 5000.
            if (sourceChannels.get(i).getMaxAmount() >= minAmount) {
                channels.add(sourceChannels.get(i));
            }
        }


        amountLists = new ArrayList<List<Long>>();

        for (int i = 0; i < channels.size(); i++) {
            try {
                //获取对该卡片支持的充值列表
                List<Long> amounts = getAmounts(i);
                amountLists.add(amounts);
            } catch (Exception e) {
                amountLists.add(new ArrayList<Long>());
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the channel's listed amounts at or above minAmount, in their original order.
     */
    private List<Long> getAmounts(int index) {
        List<Long> amounts = new ArrayList<Long>();

        List<Long> cardAmounts = getChannel(index).getInfo().getAmounts();
        for (int i = 0; i < cardAmounts.size(); i++) {
            if (cardAmounts.get(i) >= minAmount) {
                amounts.add(cardAmounts.get(i));
            }
        }
        return amounts;
    }

    private boolean hasData() {
        return channels != null && payConfig != null;
    }

    public void setOnCardPayMoneySelectCompleteListener(
            CardPayMoneySelectListener listener) {
        moneySelectListener = listener;
    }

    public void setMinAmount(long minAmount) {
        this.minAmount = minAmount;
    }

    public void setFixedAmountMode(boolean isPriced) {
        this.fixedAmountMode = isPriced;
    }

    /**
     * A null list becomes an empty array.
     */
    private long[] toLongArray(List<Long> list) {
        if (list == null) {
            return new long[0];
        }
        long[] array = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }

        return array;
    }

    /**
     * Set by the view when it leaves an orientation, and read back when it enters the new one.
     */
    public void setOrderInfo(SavedState orderInfo) {
        this.orderInfo = orderInfo;
    }

    public SavedState getOrderInfo() {
        return orderInfo;
    }
}
