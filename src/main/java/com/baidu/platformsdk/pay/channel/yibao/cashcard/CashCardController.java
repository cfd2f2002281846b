/*
 * Holds the state behind the cash-card amount screen: preset amounts in cents with their display
 * strings, min and max bounds, the current selection and an order used for the ratio text. A
 * CashCardLayoutController is built for each orientation with this object passed in, and it reads
 * and checks entries through these methods. A chosen amount leaves through selectMoney or
 * notifyPayMoney to the registered OnPayMoneySelectCompleteListener. setAmountRange and
 * setRateInfo must run before the view asks for bounds, preset amounts or the ratio text.
 */
package com.baidu.platformsdk.pay.channel.yibao.cashcard;

import android.os.Bundle;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.controller.OnPayMoneySelectCompleteListener;
import com.baidu.platformsdk.pay.channel.yibao.SupportBankDialog;
import com.baidu.platformsdk.pay.channel.yibao.common.BankCardType;
import com.baidu.platformsdk.pay.controller.PayCenterHost;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ResUtil;

import java.util.List;

public class CashCardController extends PayCenterHost{
    /**
     * Display strings rebuilt from the amount list each time setAmountRange runs, so the two lists
     * are replaced together.
     */
    private String[] mExchangeRates;
    private List<Long> mAmounts;
    /**
     * Both bounds are in cents and stay 0 until setAmountRange runs, so before then isAboveMax
     * returns true for any positive amount.
     */
    private long mMinAmount;
    private long mMaxAmount;
    private int mSelectedIndex;
    private String mSelectedName;
    private PayOrder mRatioInfo;
    private SupportBankDialog mSupportBankDialog;
    private OnPayMoneySelectCompleteListener mOnPayMoneySelectCompleteListener;

    public CashCardController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(
            ViewControllerManager manager) {
        // The two orientations share the same content layout and differ only in outer layout and
        // orientation flags.
        CashCardLayoutController viewController = new CashCardLayoutController(manager, this);

        viewController.setOrientation(1);
        viewController.setLandscape(true);
        viewController.setLayoutId(ResourceHelper.getLayoutId(context,
                "bdp_paycenter_layout_paymode_cashcard_land"));
        viewController.setContentLayoutId(ResourceHelper.getLayoutId(context,
                "bdp_paycenter_paycontent_card_other"));
        return viewController;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(
            ViewControllerManager manager) {
        CashCardLayoutController viewController = new CashCardLayoutController(manager, this);

        viewController.setOrientation(0);
        viewController.setLandscape(false);
        viewController.setLayoutId(ResourceHelper.getLayoutId(context,
                "bdp_paycenter_layout_paymode_cashcard"));
        viewController.setContentLayoutId(ResourceHelper.getLayoutId(context,
                "bdp_paycenter_paycontent_card_other"));
        return viewController;
    }

    public void setSelection(int index, String name) {
        mSelectedIndex = index;
        mSelectedName = name;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public String getSelectedName() {
        return mSelectedName;
    }

    /**
     * With no listener registered, the amount is dropped without any error.
     */
    public void notifyPayMoney(long money) {
        if (mOnPayMoneySelectCompleteListener != null) {
            mOnPayMoneySelectCompleteListener.onPayMoney(money);
        }
    }

    /**
     * Converts to cents first, so the listener receives cents whether the amount comes from here
     * or from notifyPayMoney.
     */
    public void selectMoney(float selected) {
        long cent = PayAmountUtils.floatYuanToCents(selected);

        notifyPayMoney(cent);
    }

    @Override
    protected void onResume(boolean selfCalled, Bundle arguments) {
        super.onResume(selfCalled, arguments);
        // Content is reloaded only when this host resumed itself; refreshData then shows the
        // content with no arguments.
        if (selfCalled) {
            refreshData();
        }
    }

    @Override
    protected void refreshData() {
        showContent(null);
    }

    public void setRateInfo(PayOrder payOrder) {
        mRatioInfo = payOrder;
    }

    /**
     * Reads mRatioInfo without a null check, so setRateInfo has to be called first; the format
     * gets the ratio first and then the product name.
     */
    public String getExchangeRatioText() {
        final String ratio_format = ResUtil.getString(getContext(), "bdp_paycenter_exchange_ratio");
        return String.format(ratio_format, mRatioInfo.getRatio(), mRatioInfo.getProductName());
    }

    public String[] getExchangeRates() {
        return mExchangeRates;
    }

    /**
     * The comparison is strict, so an amount that converts to exactly the maximum is accepted.
     */
    public boolean isAboveMax(float amount) {
        long cents = PayAmountUtils.floatYuanToCents(amount);

        return cents > mMaxAmount;
    }

    public String getMaxText() {
        return PayAmountUtils.formatYuanText(mMaxAmount);
    }

    public boolean isBelowMin(float amount) {
        long cents = PayAmountUtils.floatYuanToCents(amount);
        return cents < mMinAmount;
    }

    public String getMinText() {
        return PayAmountUtils.formatYuanText(mMinAmount);
    }

    /**
     * Returns 0 when no range is set; otherwise List.get is used directly, so an out-of-range
     * position throws.
     */
    public long getAmount(int position) {
        if (mAmounts == null) {
            return 0;
        }

        long amount = mAmounts.get(position);

        return amount;
    }

    /**
     * Each entry is compared in cents, and the index of the first match is returned; a null list
     * or no match gives -1.
     */
    public int indexOfAmount(float amount) {
        if (mAmounts != null) {
            for (int i = 0; i < mAmounts.size(); i++) {
                long temp = mAmounts.get(i);
                long cent = PayAmountUtils.floatYuanToCents(amount);

                if (cent == temp) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * @param amounts Unit: cent
     * @param min Unit: cent
     * @param max Unit: cent
     */
    public void setAmountRange(List<Long> amounts, long min, long max) {
        // The list is kept by reference, so later changes by the caller show up in getAmount and
        // indexOfAmount but not in the formatted strings.
        mAmounts = amounts;
        mExchangeRates = PayAmountUtils.formatYuanList(amounts);

        mMinAmount = min;
        // The maximum passes through clampToLimit before storage, so getMaxText and isAboveMax
        // both use the clamped value.
        mMaxAmount = PayAmountUtils.clampToLimit(max);
    }

    public void setOnPayMoneySelectCompleteListener(OnPayMoneySelectCompleteListener listener) {
        mOnPayMoneySelectCompleteListener = listener;
    }

    /**
     * The dialog is created once with the first loadType; later calls reuse it and ignore a
     * different loadType.
     */
    public void showProgressDialog(int loadType){
        if (mSupportBankDialog == null){
            mSupportBankDialog = new SupportBankDialog(getActivity(), BankCardType.cashCard, loadType);
        }
        mSupportBankDialog.show();
    }

    @Override
    protected void onScreenOrientationChanged() {
        super.onScreenOrientationChanged();
        // Width is reapplied only to a dialog that is currently showing.
        if (mSupportBankDialog != null && mSupportBankDialog.isShowing()){
            mSupportBankDialog.applyWidth();
        }
    }
}
