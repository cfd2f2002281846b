/*
 * Holds the data behind an amount-selection pay screen. This covers preset amounts in cents with
 * their display strings, a min/max range, the exchange-rate order, a title, and a listener that
 * receives the chosen amount in cents. It builds a PayBodyController for each orientation,
 * differing only in the extra layout resource. That body controller reads options, limits and
 * texts from here and calls notifyPayMoney or payWithAmount when the user pays. setAmountRange
 * must run before the screen resumes with willSwitch set, because refreshData treats a missing
 * amount list as an expired session and backs out.
 */
package com.baidu.platformsdk.pay.channel.controller;

import android.os.Bundle;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.controller.PayCenterHost;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ResUtil;

import java.util.List;

public class PayAmountController extends PayCenterHost {

    private String title;
    private OnPayMoneySelectCompleteListener payMoneyListener;

    private List<Long> amountValues;
    private String[] amountOptions;
    /**
     * selectedIndex and selectedAmount carry the highlighted preset and the typed text across an
     * orientation change. PayBodyController writes them when leaving the old orientation and reads
     * them when entering the new one.
     */
    private int selectedIndex;
    private String selectedAmount;
    private PayOrder exchangeRate;
    private long minAmount;
    private long maxAmount;

    public PayAmountController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager manager) {
        // Both orientations share the same content layout; only the extra layout next to it
        // differs.
        PayBodyController ctrl = new PayBodyController(manager, this);
        ctrl.setLandscape(true);
        ctrl.setExtraLayoutRes(ResourceHelper.getLayoutId(getContext(), "bdp_paycenter_layout_paymode_name_other_land"));
        ctrl.setContentLayoutRes(ResourceHelper.getLayoutId(getContext(), "bdp_paycenter_paycontent_card_other"));
        return ctrl;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(ViewControllerManager manager) {
        PayBodyController ctrl = new PayBodyController(manager, this);
        ctrl.setLandscape(false);
        ctrl.setExtraLayoutRes(ResourceHelper.getLayoutId(getContext(), "bdp_paycenter_layout_paymode_name_other"));
        ctrl.setContentLayoutRes(ResourceHelper.getLayoutId(getContext(), "bdp_paycenter_paycontent_card_other"));
        return ctrl;
    }

    public void setSelection(int selectedIndex, String selectedAmount) {
        this.selectedIndex = selectedIndex;
        this.selectedAmount = selectedAmount;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getSelectedAmount() {
        return selectedAmount;
    }

    /**
     * The amount is in cents and is dropped silently when no listener has been set.
     */
    public void notifyPayMoney(long amount) {
        if (payMoneyListener != null) {
            payMoneyListener.onPayMoney(amount);
        }
    }

    public void payWithAmount(float amount) {
        // Converts yuan to cents through PayAmountUtils first, whereas notifyPayMoney takes preset
        // values that are already in cents.
        notifyPayMoney(PayAmountUtils.floatYuanToCents(amount));
    }

    @Override
    protected void onResume(boolean willSwitch, Bundle savedInstanceState) {
        super.onResume(willSwitch, savedInstanceState);
        // Data is refreshed only when willSwitch is true; other resumes leave the shown content as
        // it is.
        if (willSwitch) {
            refreshData();
        }
    }

    @Override
    protected void refreshData() {
        // A null list means setAmountRange has not run, so a session-expired dialog is shown and
        // the screen is popped. An empty list still counts as set and shows content.
        if (amountValues != null) {
            showContent(null);
        } else {
            PayDialogs.showSessionExpired(getActivity());
            getViewControllerManager().onBackPressed();
        }
    }

    public void setOnPayMoneyListener(OnPayMoneySelectCompleteListener payMoneyListener) {
        this.payMoneyListener = payMoneyListener;
    }

    public void setExchangeRate(PayOrder exchargeSize) {
        this.exchangeRate = exchargeSize;
    }

    public String getExchangeRateText() {
        // exchangeRate must have been set through setExchangeRate. The format string receives the
        // ratio first, then the product name.
        return String.format(ResUtil.getString(getContext(), "bdp_paycenter_exchange_ratio"), exchangeRate.getRatio(), exchangeRate.getProductName());
    }

    public String[] getAmountOptions() {
        return amountOptions;
    }

    public boolean isOverUpperLimit(float amount) {
        // Compares in cents against the clamped maximum. Before setAmountRange both bounds are 0,
        // so any positive amount counts as over the upper limit.
        return PayAmountUtils.floatYuanToCents(amount) > maxAmount;
    }

    public String getMaxAmountText() {
        return PayAmountUtils.formatYuanText(maxAmount);
    }

    public boolean isUnderLowerLimit(float amount) {
        return PayAmountUtils.floatYuanToCents(amount) < minAmount;
    }

    public String getMinAmountText() {
        return PayAmountUtils.formatYuanText(minAmount);
    }

    public long getAmountValue(int index) {
        // Returns 0 when no list was set. An index outside the list throws
        // IndexOutOfBoundsException.
        if (amountValues == null) {
            return 0;
        }
        return amountValues.get(index);
    }

    public int findAmountIndex(float amount) {
        if (amountValues != null) {
            for (int i = 0; i < amountValues.size(); i++) {
                // Converts the typed yuan to cents once per preset and returns the first index
                // whose stored value is equal. It returns -1 when nothing matches or no list was
                // set.
                if (PayAmountUtils.floatYuanToCents(amount) == amountValues
                        .get(i)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setAmountRange(List<Long> amounts, long minAmount, long maxAmount) {
        amountValues = amounts;
        // amountOptions is parallel to amountValues, so display entry i and stored value i
        // describe the same preset.
        amountOptions = PayAmountUtils.formatYuanList(amounts);
        this.minAmount = minAmount;
        // The stored maximum, and the text getMaxAmountText builds from it, is whatever
        // clampToLimit returns rather than the raw argument.
        this.maxAmount = PayAmountUtils.clampToLimit(maxAmount);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
