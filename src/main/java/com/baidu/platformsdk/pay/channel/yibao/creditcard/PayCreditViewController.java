/*
 * Hosts the credit-card pay panel and acts as the data source for the amount controllers it builds
 * for each orientation. It stores the pay mode, the preset amounts with their display labels, the
 * lower and upper limits and the order, and offers checks and lookups against them in the units
 * PayAmountUtils.floatYuanToCents returns. A chosen amount is not kept but passed straight to the
 * registered OnPayMoneySelectCompleteListener. Data is loaded on the first resume only. The
 * supported-bank dialog is created on demand and resized when the screen turns.
 */
package com.baidu.platformsdk.pay.channel.yibao.creditcard;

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

/**
 * 易宝信用卡支付面板入口ViewController
 *
 */
public class PayCreditViewController extends PayCenterHost {
    private int payModeId;
    private String payModeName;
    /**
     * Labels built by PayAmountUtils.formatYuanList from the raw list in setMoneyOptions.
     */
    private String[] moneyOptions;
    private List<Long> moneyValues;
    private long minMoney;
    /**
     * Holds the value after PayAmountUtils.clampToLimit, so isOverMax and getMaxMoneyText work
     * with the clamped limit, not the one passed in.
     */
    private long maxMoney;
    private PayOrder payInfo;
    private OnPayMoneySelectCompleteListener payMoneyListener;
    /**
     * Created on the first showPayDialog call and reused afterwards.
     */
    private SupportBankDialog payDialog;

    public PayCreditViewController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager manager) {
        // The two orientations differ only in the selected index (1 here, 0 in portrait), the
        // landscape flag and the extra layout; both use the same content layout and this host as
        // their data source.
        CreditAmountViewController controller = new CreditAmountViewController(manager, this);
        controller.setSelectedIndex(1);
        controller.setLandscape(true);
        controller.setExtraLayoutRes(ResourceHelper.getLayoutId(context, "bdp_paycenter_layout_paymode_credit_land"));
        controller.setContentLayoutRes(ResourceHelper.getLayoutId(context, "bdp_paycenter_paycontent_card_other"));
        return controller;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(ViewControllerManager manager) {
        CreditAmountViewController controller = new CreditAmountViewController(manager, this);
        controller.setSelectedIndex(0);
        controller.setLandscape(false);
        controller.setExtraLayoutRes(ResourceHelper.getLayoutId(context, "bdp_paycenter_layout_paymode_credit"));
        controller.setContentLayoutRes(ResourceHelper.getLayoutId(context, "bdp_paycenter_paycontent_card_other"));
        return controller;
    }

    public void setPayMode(int id, String name) {
        payModeId = id;
        payModeName = name;
    }

    public int getPayMode() {
        return payModeId;
    }

    public String getPayModeName() {
        return payModeName;
    }

    /**
     * Nothing is stored here; with no listener registered the amount is dropped.
     */
    public void setPayMoney(long value) {
        if (payMoneyListener != null) {
            payMoneyListener.onPayMoney(value);
        }
    }

    public void setPayMoneyByValue(float value) {
        setPayMoney(PayAmountUtils.floatYuanToCents(value));
    }

    @Override
    protected void onResume(boolean isFirstShow, Bundle state) {
        super.onResume(isFirstShow, state);
        if (isFirstShow) {
            // Only the first show loads data; later resumes keep what was loaded before.
            refreshData();
        }
    }

    @Override
    protected void refreshData() {
        loadData(null);
    }

    public void setPayInfo(PayOrder payInfo) {
        this.payInfo = payInfo;
    }

    public String getExchangeRatioText() {
        // setPayInfo must have been called first; with payInfo null this throws a
        // NullPointerException.
        return String.format(ResUtil.getString(getContext(), "bdp_paycenter_exchange_ratio"),
                payInfo.getExchangeRatio(), payInfo.getCurrencyName());
    }

    public String[] getMoneyOptions() {
        return moneyOptions;
    }

    public boolean isOverMax(float value) {
        return PayAmountUtils.floatYuanToCents(value) > maxMoney;
    }

    public String getMaxMoneyText() {
        return PayAmountUtils.formatYuanText(maxMoney);
    }

    public boolean isUnderMin(float value) {
        return PayAmountUtils.floatYuanToCents(value) < minMoney;
    }

    public String getMinMoneyText() {
        return PayAmountUtils.formatYuanText(minMoney);
    }

    /**
     * Returns 0 until setMoneyOptions has supplied a list; after that the index must lie inside
     * the list, or List.get throws IndexOutOfBoundsException.
     */
    public long getMoneyValue(int index) {
        if (moneyValues == null) {
            return 0;
        } else {
            return moneyValues.get(index).longValue();
        }
    }

    /**
     * Each preset is compared to the converted input with exact long equality, and the first match
     * wins; no list or no match gives -1.
     */
    public int indexOfMoney(float money) {
        if (moneyValues != null) {
            for (int i = 0; i < moneyValues.size(); i++) {
                if (PayAmountUtils.floatYuanToCents(money) == moneyValues.get(i)
                        .longValue()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The list reference itself is kept, so getMoneyValue and indexOfMoney read whatever that list
     * holds later.
     */
    public void setMoneyOptions(List<Long> moneyOptions, long minMoney, long maxMoney) {
        moneyValues = moneyOptions;
        this.moneyOptions = PayAmountUtils.formatYuanList(moneyOptions);
        this.minMoney = minMoney;
        this.maxMoney = PayAmountUtils.clampToLimit(maxMoney);
    }

    public void setOnPayMoneySelectCompleteListener(OnPayMoneySelectCompleteListener listener) {
        payMoneyListener = listener;
    }

    /**
     * Because the dialog is built once, only the index of the first call reaches it; later calls
     * show the same dialog again.
     */
    public void showPayDialog(int index) {
        if (payDialog == null) {
            payDialog = new SupportBankDialog(getActivity(), BankCardType.creditCard, index);
        }
        payDialog.show();
    }

    @Override
    protected void onScreenOrientationChanged() {
        super.onScreenOrientationChanged();
        // Only a dialog that is showing is resized, after the base class has handled the change.
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.applyWidth();
        }
    }
}
