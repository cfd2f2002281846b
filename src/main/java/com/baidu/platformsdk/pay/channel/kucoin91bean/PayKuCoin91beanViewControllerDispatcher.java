/*
 * Hosts the pay screen shared by the Kubi and 91 bean channels. A channel fills in the user name,
 * order, balance, pay type and confirm listener, then pushes this host. On its first resume the
 * host checks that state and either loads content or exits. The landscape and portrait controllers
 * choose their layouts by whether the order has a fixed price. They call back here for texts,
 * amount checks and confirmPay, which converts yuan to cents for the listener. The host also owns
 * two dialogs, each created lazily and reused: a password dialog for 91 beans and a balance
 * dialog, both kept in step with orientation changes.
 */
package com.baidu.platformsdk.pay.channel.kucoin91bean;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.controller.PayCenterHost;
import com.baidu.platformsdk.pay.model.AccountBalance;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ResUtil;

public class PayKuCoin91beanViewControllerDispatcher extends PayCenterHost {

    /**
     * The two accepted pay types. Any other value, including the default 0, fails isReadyToPay.
     */
    public static final int TYPE_BEAN91 = 0x1;
    public static final int TYPE_KUCOIN = 0x2;
    private AccountBalance accountBalance;
    private ConfirmListener confirmListener;
    private PayOrder payInfo;
    private String userName;
    private String orderName;
    private int payType = 0;
    /**
     * Created once per host. A channel registers it with the cashier dispatcher so that the
     * balance dialog is relaid out on rotation.
     */
    private PaymodeViewControllerDispatcher.OnPayModeVCScreenChangedCallback screenCallback = new LocalOnPayModeVCScreenChangedCallback();
    private PayPwdDialog beanDialog;
    private PayPwdDialogListener payCallback;
    private PwdDialog pwdDialog;

    public PayKuCoin91beanViewControllerDispatcher(ViewControllerManager vcManager) {
        super(vcManager);
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager vcManager) {

        // Priced orders get fixed-amount layouts and unpriced ones get the nofix layouts. The
        // nofix content layout is the same file for both orientations.
        KuCoinViewController vc = new KuCoinViewController(vcManager, this);
        vc.setLandscape(true);

        //setup layout into vc
        vc.setInfoLayout(ResourceHelper.getLayoutResource(this.context, isPayInfoValid() ? "bdp_paycenter_layout_accountinfo_kucoin_fix_landscape" : "bdp_paycenter_layout_accountinfo_nofix_landscape"));
        vc.setPayContentLayout(ResourceHelper.getLayoutResource(this.context, isPayInfoValid() ? "bdp_paycenter_paycontent_kucoin_fix_lands" : "bdp_paycenter_paycontent_kucoin_nofix"));

        return vc;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(ViewControllerManager vcManager) {

        KuCoinViewController vc = new KuCoinViewController(vcManager, this);
        vc.setLandscape(false);

        //setup layout into vc
        vc.setInfoLayout(ResourceHelper.getLayoutResource(this.context, isPayInfoValid() ? "bdp_paycenter_layout_accountinfo_fix" : "bdp_paycenter_layout_accountinfo_nofix"));
        vc.setPayContentLayout(ResourceHelper.getLayoutResource(this.context, isPayInfoValid() ? "bdp_paycenter_paycontent_kucoin_fix" : "bdp_paycenter_paycontent_kucoin_nofix"));

        return vc;
    }

    @Override
    protected void onResume(boolean isFirst, Bundle bundle) {
        super.onResume(isFirst, bundle);

        // The ready check and the first load run only on the first resume.
        if (isFirst) {
            //check params, then load content or leave
            checkStateOrExit();
        }
    }

    @Override
    protected void refreshData() {

        loadData(null);
    }

    /**
     * The amount is entered in yuan and the listener receives cents. For example, 12.5 becomes
     * 1250, rounded to the nearest cent. With no listener set, the tap is ignored.
     */
    public void confirmPay(float moneyFloat) {

        if (confirmListener != null) {

            //convert Yuan to Cent
            long moneyCent = PayAmountUtils.floatYuanToCents(moneyFloat);
            confirmListener.onConfirmPay(moneyCent);
        }
    }

    public boolean isPayInfoValid() {
        // Reads payInfo, which the channels set before pushing this host.
        return payInfo.isPriced();
    }

    public String getOrderId() {
        // Returns the order's product name.
        return payInfo.getProductName();
    }

    public String getPriceText() {
        // Formats the order's total cents as yuan text.
        return PayAmountUtils.formatYuanText(payInfo.getTotalPriceCent());
    }

    /**
     * On the exit path the dialog is shown, then this controller is popped, and refreshData is
     * never called.
     */
    private void checkStateOrExit() {

        if (!isReadyToPay()) {

            PayDialogs.showPayExitDialog(getActivity());

            getViewControllerManager().onBackPressed();

            return;
        }

        refreshData();
    }

    public void setAccountBalance(AccountBalance balance) {
        accountBalance = balance;
    }

    public void showBalance(TextView textView) {

        // The coin unit string is appended after the yuan-formatted balance.
        String bdb = getBalanceText() + ResUtil.getString(getContext(), "bdp_paycenter_coin_unit");
        if (bdb != null) {
            textView.setText(bdb);
        }
    }

    public boolean hasEnoughBalance() {
        return PayAmountUtils.isBalanceSufficient(accountBalance, payInfo.getTotalPriceCent());
    }

    public String getShortfallText() {

        // Deducts the order total from the balance in cents, then formats the result in yuan.
        long poorCent = PayAmountUtils.balanceAfterDeduction(accountBalance, payInfo.getTotalPriceCent());
        String poorStr = PayAmountUtils.formatYuan(poorCent);
        return poorStr;
    }

    public boolean isAmountOverBalance(float amountFloat) {

        // Both sides are compared in cents, so 12.5 yuan becomes 1250. An amount equal to the
        // balance is not over it.
        long amountCent = PayAmountUtils.floatYuanToCents(amountFloat);
        long balanceCent = PayAmountUtils.balanceInCents(accountBalance);
        if (amountCent > balanceCent) {
            return true;
        } else {
            return false;
        }
    }

    public String getBalanceText() {
        long balanceCent = PayAmountUtils.balanceInCents(accountBalance);
        String balance = PayAmountUtils.formatYuanText(balanceCent);
        return balance;
    }

    public String getCurrencyName() {
        String currencyName = "";

        // Any other pay type yields an empty name.
        switch (payType) {
            case TYPE_BEAN91:
                currencyName = ResUtil.getString(getContext(), "bdp_paycenter_91_bean");
                break;

            case TYPE_KUCOIN:
                currencyName = ResUtil.getString(getContext(), "bdp_paycenter_ku_coin");
                break;
        }
        return currencyName;
    }

    public String getExchangeRateText() {

        String currencyName = getCurrencyName();
        String rateFormat = ResUtil.getString(getContext(), "bdp_paycenter_exchange_ratio_unit");
        // The format takes the currency name, the order's ratio and its product name, in that
        // order.
        String rateIntegerStr = String.format(rateFormat, currencyName, payInfo.getRatio(), payInfo.getProductName());
        return rateIntegerStr;
    }

    public String getUserName() {
        return userName;
    }

    public void setOnKuCoin91beanConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }

    public void setPayType(int type) {

        payType = type;
    }

    private boolean isReadyToPay() {

        if (payType != TYPE_BEAN91
        && payType != TYPE_KUCOIN) {
            return false;
        }

        if (payInfo == null) {
            return false;
        }
        return true;
    }

    public void setUserName(String name) {

        userName = name;
    }

    public void setPayInfo(PayOrder pInfo) {

        payInfo = pInfo;
    }

    public void setOrderName(String name) {
        orderName = name;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setPayCallback(PayPwdDialogListener b) {
        payCallback = b;
    }

    public void showBeanDialog() {
        if (beanDialog == null) {
            // The listener and the 91 bean title are bound only here. A later setPayCallback does
            // not reach a dialog that already exists.
            beanDialog = new PayPwdDialog(getActivity());
            beanDialog.setPayPwdListener(payCallback);
            beanDialog.setTitleText(ResUtil.getString(getContext(), "bdp_paycenter_91_bean"));
        }
        beanDialog.show();
    }

    public void showBeanLoading() {
        if (beanDialog != null) {
            beanDialog.showLoading();
        }
    }

    public void hideBeanLoading() {
        if (beanDialog != null) {
            beanDialog.hideLoading();
        }
    }

    public void dismissBeanDialog() {
        if (beanDialog != null) {
            beanDialog.dismiss();
        }
    }

    @Override
    protected void onScreenOrientationChanged() {
        super.onScreenOrientationChanged();
        // Orientation changes reach the password dialog only while it is showing.
        if (beanDialog != null && beanDialog.isShowing()) {
            beanDialog.onOrientationChanged();
        }
    }

    public void showPwdDialog(String title, String message) {
        // The dialog is reused, and its title and message are replaced on every call.
        if (pwdDialog == null) {
            pwdDialog = new PwdDialog(getActivity());
        }

        pwdDialog.setTitleAndMessage(title, message);
        pwdDialog.show();
    }

    public void dismissPwdDialog() {
        if (pwdDialog != null) {
            pwdDialog.dismiss();
        }
    }

    public PaymodeViewControllerDispatcher.OnPayModeVCScreenChangedCallback getScreenCallback() {
        return screenCallback;
    }

    /**
     * Called by the cashier dispatcher after registration. It relays the balance dialog out only
     * while that dialog is showing.
     */
    private class LocalOnPayModeVCScreenChangedCallback implements PaymodeViewControllerDispatcher.OnPayModeVCScreenChangedCallback {

        @Override
        public void onScreenOrientationChanged() {
            if (pwdDialog != null && pwdDialog.isShowing()) {
                pwdDialog.refreshLayout();
            }
        }
    }
}
