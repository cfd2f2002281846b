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

/**
 * Holds the game-card channel data. payItems and amountLists are parallel: index i of one belongs
 * to index i of the other, and both are filtered against minAmount.
 */
public class GameCardPayController extends PayCenterHost {
    private static final int AMOUNT_THRESHOLD = 5000;
    private List<List<Long>> amountLists;
    private PayOrder exchangeInfo;
    private long minAmount;
    private PayMoneyListener payMoneyListener;
    private List<PayChannel<?>> payItems;
    private boolean payFixed;
    private List<PayChannel<?>> sourceItems;
    private SavedState savedState;

    public GameCardPayController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager viewControllerManager) {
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

    public void submitPayment(int i, int i2, String str, String str2) {
        // Fixed-pay mode goes through a confirm dialog first; otherwise the payment goes to the
        // listener at once.
        if (isPayFixed()) {
            confirmPayment(i, i2, str, str2);
        } else {
            notifyPayMoney(i, i2, str, str2);
        }
    }

    private void confirmPayment(final int i, final int i2, final String str, final String str2) {
        long amountValue = getAmountValue(i, i2);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming dismisses the dialog and then notifies; the second listener only
                // dismisses.
                GameCardPayController.this.dismissDialog();
                GameCardPayController.this.notifyPayMoney(i, i2, str, str2);
            }
        };
        View.OnClickListener onClickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameCardPayController.this.dismissDialog();
            }
        };
        // Face amount times the card's ratio, truncated toward zero by the long cast. Example:
        // ratio 0.8 and amount 10000 give 8000; with minAmount 5000 the fixed-pay dialog shows
        // 3000 as the remainder.
        long ratio = (long) (getRatio(i) * amountValue);
        long j = this.minAmount;
        // When the converted value covers the minimum, the fix dialog shows the remainder.
        // Otherwise the plain confirm dialog shows the converted value itself.
        if (ratio >= j) {
            showPayFixConfirmDialog(PayFixConfirmDialog.PayCardType.GameCard, PayAmountUtils.formatYuanText(amountValue), PayAmountUtils.formatYuanText(j), PayAmountUtils.formatYuanText(ratio - this.minAmount), buildExchangeTips(i), onClickListener, onClickListener2);
        } else {
            showPayConfirmDialog(PayFixConfirmDialog.PayCardType.GameCard, PayAmountUtils.formatYuanText(amountValue), PayAmountUtils.formatYuanText(this.minAmount), PayAmountUtils.formatYuanText((long) (getRatio(i) * amountValue)), buildExchangeTips(i), onClickListener, onClickListener2);
        }
    }

    private void notifyPayMoney(int i, int i2, String str, String str2) {
        // With no listener set, the payment is dropped without notice.
        if (this.payMoneyListener != null) {
            this.payMoneyListener.onPayMoney(getItem(i), getAmountValue(i, i2), str, str2);
        }
    }

    @Override
    protected void onResume(boolean z, Bundle bundle) {
        super.onResume(z, bundle);
        // Content is loaded only when z is true.
        if (z) {
            refreshData();
        }
    }

    @Override
    protected void refreshData() {
        // Without both the item list and the order the screen cannot be built, so an exit dialog
        // is shown and the page backs out.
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

    public int getItemCount() {
        return this.payItems.size();
    }

    public String getItemName(int i) {
        return getItem(i).getName();
    }

    public String[] getAmountOptions(int i) {
        return PayAmountUtils.formatYuanList(this.amountLists.get(i));
    }

    /**
     * Compares the face amount with minAmount, without applying the ratio.
     */
    public boolean isAmountEnough(int i, int i2) {
        return getAmountValue(i, i2) >= this.minAmount;
    }

    /**
     * A null list, or an index at or past the end, yields 0 instead of throwing.
     */
    private long getAmountValue(int i, int i2) {
        List<Long> list = this.amountLists.get(i);
        if (list != null) {
            if (i2 >= list.size()) {
                return 0L;
            }
            return list.get(i2).longValue();
        }
        return 0L;
    }

    public String getItemDescription(int i) {
        return getItem(i).getDescription();
    }

    public List<Integer> getCardNumberLimits(int i) {
        return getItem(i).getData().getCardNumberLimits();
    }

    public List<Integer> getCardPasswordLimits(int i) {
        return getItem(i).getData().getCardPasswordLimits();
    }

    private String buildExchangeTips(int i) {
        // Example: ratio 0.8 gives "20%" and "80%". intValue truncates, and plain double math
        // gives (1 - 0.8) * 100 = 19.999…, which would truncate to 19.
        double ratio = getRatio(i);
        Double subtractDecimal = PayAmountUtils.subtractDecimal(Double.valueOf(1.0d), Double.valueOf(ratio));
        Double valueOf = Double.valueOf(100.0d);
        Double multiplyDecimal = PayAmountUtils.multiplyDecimal(subtractDecimal.doubleValue(), valueOf);
        Double multiplyDecimal2 = PayAmountUtils.multiplyDecimal(Double.valueOf(ratio), valueOf);
        return String.format(ResUtil.getString(getContext(), "bdp_paycenter_tip_pay_dialog_exchange_tips"), multiplyDecimal.intValue() + "%", multiplyDecimal2.intValue() + "%");
    }

    private double getRatio(int i) {
        return getItem(i).getData().getRatio();
    }

    private PayChannel<GameCardChannelInfo> getItem(int i) {
        // Unchecked cast: every item is assumed to carry GameCardChannelInfo data.
        return (PayChannel<GameCardChannelInfo>) this.payItems.get(i);
    }

    /**
     * Picks the amount closest to AMOUNT_THRESHOLD; falls back to the last amount.
     */
    public int findDefaultAmountIndex(int i) {
        long[] longArray = toLongArray(this.amountLists.get(i));
        for (int i3 = 0; i3 < longArray.length; i3++) {
            // In fixed-pay mode the first amount is always chosen. The check sits inside the loop,
            // so an empty list returns -1 in either mode.
            if (isPayFixed()) {
                return 0;
            }
            if (longArray[i3] == AMOUNT_THRESHOLD) {
                return i3;
            }
            // Assumes ascending amounts and stops at the first one above 5000, comparing its
            // distance with its predecessor's. Ties go to the higher amount. Example: [3000, 6000]
            // picks 6000 (1000 vs 2000); [4000, 8000] picks 4000 (3000 vs 1000).
            if (longArray[i3] > AMOUNT_THRESHOLD) {
                long j = longArray[i3] - AMOUNT_THRESHOLD;
                // The first amount is already above 5000, so there is no predecessor to compare.
                if (i3 <= 0) {
                    return 0;
                }
                return j > AMOUNT_THRESHOLD - longArray[i3 + (-1)] ? i3 - 1 : i3;
            }
        }
        // Every amount is below 5000, so the largest is taken.
        return longArray.length - 1;
    }

    /**
     * Fixed mode shows the minimum amount; otherwise the order's exchange ratio and product name.
     */
    public String getExchangeHint(int i) {
        String format = String.format(ResUtil.getString(getContext(), "bdp_paycenter_pay_money_unit"), PayAmountUtils.formatYuanText(this.minAmount));
        String format2 = String.format(ResUtil.getString(getContext(), "bdp_paycenter_exchange_ratio"), Integer.valueOf(this.exchangeInfo.getRatio()), this.exchangeInfo.getProductName());
        return isPayFixed() ? format : format2;
    }

    public String getConsumeHint(int i) {
        String string = ResUtil.getString(getContext(), "bdp_paycenter_current_consume_pay");
        String format = String.format(ResUtil.getString(getContext(), "bdp_paycenter_pay_select_card_amount_tips"), getItemName(i));
        return isPayFixed() ? string : format;
    }

    /**
     * minAmount must be set before this call, because buildItems filters on it once, here.
     */
    public void setChannelData(PayChannel payChannel, PayOrder payOrder) {
        this.exchangeInfo = payOrder;
        this.sourceItems = payChannel.getItems();
        buildItems();
    }

    private void buildItems() {
        // payItems becomes an empty list even when there are no source items, which is enough for
        // isDataReady once an order is set. amountLists then keeps its previous value.
        this.payItems = new ArrayList();
        if (this.sourceItems == null) {
            return;
        }
        this.amountLists = new ArrayList();
        for (PayChannel<?> payChannelItem : this.sourceItems) {
            // A card is kept only if ratio times count reaches minAmount.
            if (((GameCardChannelInfo) payChannelItem.getData()).getRatio() * payChannelItem.getCount() >= this.minAmount) {
                this.payItems.add(payChannelItem);
                this.amountLists.add(buildAmountList(payChannelItem));
            }
        }
    }

    private List<Long> buildAmountList(PayChannel<?> payChannelItem) {
        ArrayList arrayList = new ArrayList();
        GameCardChannelInfo gameCardItem = (GameCardChannelInfo) payChannelItem.getData();
        List<Long> amounts = gameCardItem.getAmounts();
        for (int i = 0; i < amounts.size(); i++) {
            // Keeps only amounts whose value times ratio reaches minAmount, in their original
            // order.
            if (amounts.get(i).longValue() * gameCardItem.getRatio() >= this.minAmount) {
                arrayList.add(amounts.get(i));
            }
        }
        return arrayList;
    }

    private boolean isDataReady() {
        return (this.payItems == null || this.exchangeInfo == null) ? false : true;
    }

    public void setOnGameCardPayMoneySelectListener(PayMoneyListener payMoneyListener) {
        this.payMoneyListener = payMoneyListener;
    }

    public void setPayFixed(boolean z) {
        this.payFixed = z;
    }

    public void setMinAmount(long j) {
        this.minAmount = j;
    }

    private long[] toLongArray(List<Long> list) {
        // A null list gives an empty array.
        if (list == null) {
            return new long[0];
        }
        long[] jArr = new long[list.size()];
        int i = 0;
        while (i < list.size()) {
            int i2 = i + 1;
            jArr[i] = list.get(i).longValue();
            i = i2;
        }
        return jArr;
    }

    public void setSavedState(SavedState savedState) {
        this.savedState = savedState;
    }

    public SavedState getSavedState() {
        return this.savedState;
    }
}
