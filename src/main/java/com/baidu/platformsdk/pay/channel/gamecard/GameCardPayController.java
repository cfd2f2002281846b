/*
 * Supplies the data and actions behind the game-card payment screen. setMinAmount and setPayFixed
 * configure it, then setChannelData stores the order and filters the channel's card items and
 * their face amounts against the minimum. The filtering keeps parallel lists, so item index i
 * always pairs with amount list i. The view controllers built for each orientation read names,
 * amount options, input length limits and hint texts by index, and hand the chosen card and amount
 * back to submitPayment. In fixed-pay mode a submission first passes through a confirmation
 * dialog; otherwise, or once confirmed, it reaches the registered PayMoneyListener.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import android.os.Bundle;
import android.view.View;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.controller.PayCenterHost;
import com.baidu.platformsdk.pay.controller.PayFixConfirmDialog;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.SavedState;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class GameCardPayController extends PayCenterHost {
    /**
     * Target amount used by findDefaultAmountIndex to preselect an option; it is compared directly
     * with the raw long values in the amount lists.
     */
    private static final int AMOUNT_THRESHOLD = 5000;
    /**
     * Amount options per kept item, parallel to payItems: amountLists.get(i) belongs to
     * payItems.get(i), and holds only amounts whose converted value reaches minAmount.
     */
    private List<List<Long>> amountLists;
    /**
     * The order passed to setChannelData; its ratio and product name feed getExchangeHint, and
     * while it is null isDataReady stays false.
     */
    private PayOrder exchangeInfo;
    /**
     * Minimum converted value an item or amount must reach. It is read when buildItems runs, so
     * setMinAmount has to come before setChannelData for the filter to use it.
     */
    private long minAmount;
    private PayMoneyListener payMoneyListener;
    private List<PayChannel<?>> payItems;
    /**
     * When true, submissions go through a confirmation dialog, the first amount is preselected and
     * both hints switch to their fixed-pay texts.
     */
    private boolean payFixed;
    /**
     * Unfiltered items from the channel; buildItems derives payItems from this list.
     */
    private List<PayChannel<?>> sourceItems;
    /**
     * Selection and typed card data that GameCardViewController saves when leaving one orientation
     * and reads back when entering the next.
     */
    private SavedState savedState;

    public GameCardPayController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager viewControllerManager) {
        // Both orientations share the same content layout and differ only in the pay-mode layout
        // and the landscape flag.
        GameCardViewController gameCardViewController = new GameCardViewController(viewControllerManager, this);
        gameCardViewController.setLandscape(true);
        gameCardViewController.setPayModeLayoutId(ResourceHelper.getLayoutId(this.activity, "bdp_paycenter_layout_paymode_game_card_land"));
        gameCardViewController.setContentLayoutId(ResourceHelper.getLayoutId(this.activity, "bdp_paycenter_paycontent_card_game"));
        return gameCardViewController;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(ViewControllerManager viewControllerManager) {
        GameCardViewController gameCardViewController = new GameCardViewController(viewControllerManager, this);
        gameCardViewController.setLandscape(false);
        gameCardViewController.setPayModeLayoutId(ResourceHelper.getLayoutId(this.activity, "bdp_paycenter_layout_paymode_game_card"));
        gameCardViewController.setContentLayoutId(ResourceHelper.getLayoutId(this.activity, "bdp_paycenter_paycontent_card_game"));
        return gameCardViewController;
    }

    /**
     * Called by the pay button after the view has checked the card number and password lengths;
     * the two indices are the view's current selections.
     */
    public void submitPayment(int itemIndex, int amountIndex, String cardNumber, String cardPassword) {
        if (isPayFixed()) {
            confirmPayment(itemIndex, amountIndex, cardNumber, cardPassword);
        } else {
            notifyPayMoney(itemIndex, amountIndex, cardNumber, cardPassword);
        }
    }

    private void confirmPayment(final int itemIndex, final int amountIndex, final String cardNumber, final String cardPassword) {
        long amountValue = getAmountValue(itemIndex, amountIndex);
        // Confirming closes the dialog and then forwards the same card and amount to the listener;
        // cancelling only closes it.
        View.OnClickListener confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameCardPayController.this.dismissDialog();
                GameCardPayController.this.notifyPayMoney(itemIndex, amountIndex, cardNumber, cardPassword);
            }
        };
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameCardPayController.this.dismissDialog();
            }
        };
        // The product is truncated to a long. Example: ratio 0.8, amount 5000 and minAmount 3000
        // give 4000, so the fix dialog shows 5000, 3000 and a surplus of 1000. The plain confirm
        // dialog is reached when the value falls below the minimum, for instance when
        // getAmountValue returned 0 for an index past the list.
        long convertedValue = (long) (getRatio(itemIndex) * amountValue);
        if (convertedValue >= this.minAmount) {
            showPayFixConfirmDialog(PayFixConfirmDialog.PayCardType.GameCard, PayAmountUtils.formatYuanText(amountValue), PayAmountUtils.formatYuanText(this.minAmount), PayAmountUtils.formatYuanText(convertedValue - this.minAmount), buildExchangeTips(itemIndex), confirmListener, cancelListener);
        } else {
            showPayConfirmDialog(PayFixConfirmDialog.PayCardType.GameCard, PayAmountUtils.formatYuanText(amountValue), PayAmountUtils.formatYuanText(this.minAmount), PayAmountUtils.formatYuanText((long) (getRatio(itemIndex) * amountValue)), buildExchangeTips(itemIndex), confirmListener, cancelListener);
        }
    }

    /**
     * Passes the item and the raw face amount, not the converted value; with no listener
     * registered the submission is dropped.
     */
    private void notifyPayMoney(int itemIndex, int amountIndex, String cardNumber, String cardPassword) {
        if (this.payMoneyListener != null) {
            this.payMoneyListener.onPayMoney(getItem(itemIndex), getAmountValue(itemIndex, amountIndex), cardNumber, cardPassword);
        }
    }

    @Override
    protected void onResume(boolean isFirstShow, Bundle state) {
        super.onResume(isFirstShow, state);
        // Content is loaded only on the first show.
        if (isFirstShow) {
            refreshData();
        }
    }

    /**
     * Without both the filtered items and the order there is nothing to show, so an exit dialog
     * appears and the screen is popped instead.
     */
    @Override
    protected void refreshData() {
        if (isDataReady()) {
            showContent(null);
            return;
        }
        PayDialogs.showExitDialog(getActivity());
        getViewControllerManager().onBackPressed();
    }

    public boolean isPayFixed() {
        return this.payFixed;
    }

    /**
     * Requires setChannelData to have run, because payItems is null until then.
     */
    public int getItemCount() {
        return this.payItems.size();
    }

    public String getItemName(int itemIndex) {
        return getItem(itemIndex).getName();
    }

    public String[] getAmountOptions(int itemIndex) {
        return PayAmountUtils.formatYuanList(this.amountLists.get(itemIndex));
    }

    /**
     * Compares the raw face amount, not the ratio-converted value, against minAmount.
     */
    public boolean isAmountEnough(int itemIndex, int amountIndex) {
        return getAmountValue(itemIndex, amountIndex) >= this.minAmount;
    }

    /**
     * Yields 0 when the item has no amount list or amountIndex is past its end, for example index
     * 3 on a three-entry list.
     */
    private long getAmountValue(int itemIndex, int amountIndex) {
        List<Long> list = this.amountLists.get(itemIndex);
        if (list != null) {
            if (amountIndex >= list.size()) {
                return 0L;
            }
            return list.get(amountIndex).longValue();
        }
        return 0L;
    }

    public String getItemDescription(int itemIndex) {
        return getItem(itemIndex).getDescription();
    }

    public List<Integer> getCardNumberLimits(int itemIndex) {
        return getItem(itemIndex).getData().getCardNumberLimits();
    }

    public List<Integer> getCardPasswordLimits(int itemIndex) {
        return getItem(itemIndex).getData().getCardPasswordLimits();
    }

    /**
     * Builds both percentages from the item's ratio, each truncated by intValue. Example: ratio
     * 0.85 gives a rest of 15% and a ratio of 85%, formatted in that order into the tip string.
     */
    private String buildExchangeTips(int itemIndex) {
        double ratio = getRatio(itemIndex);
        Double restRatio = PayAmountUtils.subtractDecimal(Double.valueOf(1.0d), Double.valueOf(ratio));
        Double hundred = Double.valueOf(100.0d);
        Double restPercent = PayAmountUtils.multiplyDecimal(restRatio.doubleValue(), hundred);
        Double ratioPercent = PayAmountUtils.multiplyDecimal(Double.valueOf(ratio), hundred);
        return String.format(ResUtil.getString(getContext(), "bdp_paycenter_tip_pay_dialog_exchange_tips"), restPercent.intValue() + "%", ratioPercent.intValue() + "%");
    }

    private double getRatio(int itemIndex) {
        return getItem(itemIndex).getData().getRatio();
    }

    private PayChannel<GameCardChannelInfo> getItem(int itemIndex) {
        // Unchecked cast: every item is assumed to carry GameCardChannelInfo data.
        return (PayChannel<GameCardChannelInfo>) this.payItems.get(itemIndex);
    }

    /**
     * Picks the amount closest to AMOUNT_THRESHOLD; falls back to the last amount.
     */
    public int findDefaultAmountIndex(int itemIndex) {
        // Scans for the first amount at or above the threshold and picks either it or its
        // predecessor, whichever is nearer, with a tie going to the later one. Example: [1000,
        // 3000, 10000] reaches 10000 at index 2, which is 5000 above against 2000 below for 3000,
        // so index 1 is returned; [3000, 6000] returns 1. An empty list yields -1.
        long[] amounts = toLongArray(this.amountLists.get(itemIndex));
        for (int i = 0; i < amounts.length; i++) {
            // Fixed-pay mode preselects the first amount, but only for a non-empty list, since
            // this check sits inside the loop.
            if (isPayFixed()) {
                return 0;
            }
            if (amounts[i] == AMOUNT_THRESHOLD) {
                return i;
            }
            if (amounts[i] > AMOUNT_THRESHOLD) {
                long exceedAmount = amounts[i] - AMOUNT_THRESHOLD;
                if (i <= 0) {
                    return 0;
                }
                return exceedAmount > AMOUNT_THRESHOLD - amounts[i - 1] ? i - 1 : i;
            }
        }
        return amounts.length - 1;
    }

    /**
     * itemIndex is not used; both strings are formatted on every call and the pay mode picks one.
     */
    public String getExchangeHint(int itemIndex) {
        String minAmountHint = String.format(ResUtil.getString(getContext(), "bdp_paycenter_pay_money_unit"), PayAmountUtils.formatYuanText(this.minAmount));
        String ratioHint = String.format(ResUtil.getString(getContext(), "bdp_paycenter_exchange_ratio"), Integer.valueOf(this.exchangeInfo.getRatio()), this.exchangeInfo.getProductName());
        return isPayFixed() ? minAmountHint : ratioHint;
    }

    public String getConsumeHint(int itemIndex) {
        String fixedHint = ResUtil.getString(getContext(), "bdp_paycenter_current_consume_pay");
        String selectHint = String.format(ResUtil.getString(getContext(), "bdp_paycenter_pay_select_card_amount_tips"), getItemName(itemIndex));
        return isPayFixed() ? fixedHint : selectHint;
    }

    /**
     * Replaces the order and the source items and rebuilds the filtered lists at once, using
     * whatever minAmount is set at that moment.
     */
    public void setChannelData(PayChannel payChannel, PayOrder payOrder) {
        this.exchangeInfo = payOrder;
        this.sourceItems = payChannel.getItems();
        buildItems();
    }

    private void buildItems() {
        // payItems is always a fresh list, even when the channel has no items; amountLists is
        // rebuilt only when source items exist.
        this.payItems = new ArrayList();
        if (this.sourceItems == null) {
            return;
        }
        this.amountLists = new ArrayList();
        for (PayChannel<?> payChannelItem : this.sourceItems) {
            // Keeps an item only if ratio times count reaches the minimum. Example with minAmount
            // 3000: ratio 0.5 and count 5000 give 2500 and the item is dropped, while ratio 0.8
            // and count 5000 give 4000 and it is kept.
            if (((GameCardChannelInfo) payChannelItem.getData()).getRatio() * payChannelItem.getCount() >= this.minAmount) {
                this.payItems.add(payChannelItem);
                this.amountLists.add(buildAmountList(payChannelItem));
            }
        }
    }

    private List<Long> buildAmountList(PayChannel<?> payChannelItem) {
        ArrayList amountList = new ArrayList();
        GameCardChannelInfo gameCardItem = (GameCardChannelInfo) payChannelItem.getData();
        List<Long> amounts = gameCardItem.getAmounts();
        for (int i = 0; i < amounts.size(); i++) {
            // Keeps amounts in the channel's order when their converted value reaches the minimum.
            // For example, ratio 0.8 and minAmount 3000 drop 1000 (800) and keep 5000 (4000).
            if (amounts.get(i).longValue() * gameCardItem.getRatio() >= this.minAmount) {
                amountList.add(amounts.get(i));
            }
        }
        return amountList;
    }

    private boolean isDataReady() {
        return this.payItems != null && this.exchangeInfo != null;
    }

    public void setOnGameCardPayMoneySelectListener(PayMoneyListener payMoneyListener) {
        this.payMoneyListener = payMoneyListener;
    }

    public void setPayFixed(boolean payFixed) {
        this.payFixed = payFixed;
    }

    public void setMinAmount(long minAmount) {
        this.minAmount = minAmount;
    }

    private long[] toLongArray(List<Long> list) {
        // A null list becomes an empty array, so findDefaultAmountIndex then returns -1.
        if (list == null) {
            return new long[0];
        }
        long[] array = new long[list.size()];
        int i = 0;
        while (i < list.size()) {
            array[i] = list.get(i).longValue();
            i++;
        }
        return array;
    }

    public void setSavedState(SavedState savedState) {
        this.savedState = savedState;
    }

    public SavedState getSavedState() {
        return this.savedState;
    }
}
