/*
 * Hosts the cashier and holds the state its body controllers read. It creates a
 * PaymodeBodyViewController for each orientation with the same header and pay type 1. On the first
 * resume it creates the account-amount dispatcher, channel controller and activity callback, and
 * on later resumes it sends PART_OP_SUSPEND down to the bodies. The order, balance, user and pay
 * modes are set from outside and must be present before the body reads them. A view state decides
 * whether a pay-password check is needed. ensurePasswordVerified opens the password dialog,
 * verifyPayPassword checks the password through PayAction, and the single stored callback reports
 * the outcome.
 */
package com.baidu.platformsdk.pay.cashier;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.action.PayAction;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.cashier.accountamount.AccountAmoutPayDispatcher;
import com.baidu.platformsdk.pay.cashier.activity.CashierActivityCallback;
import com.baidu.platformsdk.pay.cashier.paychannel.PayChannelController;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.PayChannelHelper;
import com.baidu.platformsdk.pay.channel.flow.PayFlowCenter;
import com.baidu.platformsdk.pay.channel.kucoin91bean.PayPwdDialog;
import com.baidu.platformsdk.pay.channel.kucoin91bean.PayPwdDialogListener;
import com.baidu.platformsdk.pay.controller.PayCenterHost;
import com.baidu.platformsdk.pay.model.AccountBalance;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.pay.model.PayInfo;
import com.baidu.platformsdk.pay.model.PayMode;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayUser;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ResUtil;
import com.baidu.platformsdk.utils.StatRecorder;

import java.util.ArrayList;
import java.util.List;

public class PaymodeViewControllerDispatcher extends PayCenterHost {

    /**
     * Operation codes sent through dispatchPartOperation. The body controller acts on SUSPEND,
     * REFRESH and CHANNEL_CHANGED, and passes any other code only to its superclass.
     */
    public final static int PART_OP_SUSPEND = 9998;
    public final static int PART_OP_REFRESH = 9999;
    public final static int PART_OP_DEFAULT = 10000;
    public final static int PART_OP_CHANNEL_CHANGED = 10001;

    private AccountBalance accountBalance;
    /**
     * Despite its name this holds the PayOrder: setPayInfo and getPayInfo read and write it, while
     * payItem is a separate PayInfo.
     */
    private PayOrder baiduBeanRate;
    private PayInfo payItem;
    private PayMode selectedPayMode;
    private PayMode currentPayMode;
    private PayUser payUser;
    private String findPwdUrl;

    /**
     * A single slot: each ensurePasswordVerified call replaces it. Both the verification result
     * and any dismissal of the dialog are reported to whatever callback is stored at that moment.
     */
    private OnVerifyPayPwdCompleteCallback verifyPwdCallback;
    private PayPwdDialog baiduBeanDialog;
    /**
     * Set true after a successful check and never cleared in this class. From then on
     * ensurePasswordVerified returns true at once.
     */
    private boolean pwdVerified = false;

    private PayFlowCenter payFlowCenter;
    private AccountAmoutPayDispatcher accountAmountDispatcher;
    private PayChannelController payChannelController;
    private CashierActivityCallback activityController;
    private ViewControllerManager viewControllerManager;

    private List<OnPayModeVCScreenChangedCallback> screenChangedCallbacks;

    public interface OnVerifyPayPwdCompleteCallback {
        void onVerifyComplete(boolean verifyState);
    }

    public interface OnPayModeVCScreenChangedCallback {
        void onScreenOrientationChanged();
    }

    /**
     * 1, 3 and 4 count as normal states, and only 4 requires the password check. A successful
     * check through ensurePasswordVerified sets the state back to 1.
     */
    private int viewState = 1;

        private boolean payTypeChecked = false;

    public PaymodeViewControllerDispatcher(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
        this.viewControllerManager = viewControllerManager;
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager viewControllerManager) {
        PaymodeBodyViewController landscapeViewController = new PaymodeBodyViewController(viewControllerManager, this);
        landscapeViewController.setShowHeader(true);
        // Both branches give the same layout, so the header does not depend on the rate.
        landscapeViewController.setHeaderLayoutId(isBaiduBeanRateValid()
            ? ResourceHelper.getLayoutId(getContext(), "bdp_paycenter_view_fix_account_new")
            : ResourceHelper.getLayoutId(getContext(), "bdp_paycenter_view_fix_account_new"));
        landscapeViewController.setDefaultHeaderLayoutId(ResourceHelper.getLayoutId(
            getContext(), "bdp_paycenter_view_fix_account_new"));

        // Replaces the body's default pay type of 2 before its channel view is bound.
        landscapeViewController.setPayType(1);
        return landscapeViewController;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(ViewControllerManager viewControllerManager) {
        PaymodeBodyViewController portraitViewController = new PaymodeBodyViewController(viewControllerManager, this);
        portraitViewController.setShowHeader(true);
        portraitViewController.setHeaderLayoutId(isBaiduBeanRateValid()
            ? ResourceHelper.getLayoutId(getContext(), "bdp_paycenter_view_fix_account_new")
            : ResourceHelper.getLayoutId(getContext(), "bdp_paycenter_view_fix_account_new"));
        portraitViewController.setDefaultHeaderLayoutId(ResourceHelper.getLayoutId(
            getContext(), "bdp_paycenter_view_fix_account_new"));

        portraitViewController.setPayType(1);
        return portraitViewController;
    }

    @Override
    protected void onResume(boolean firstResume, Bundle extra) {
        super.onResume(firstResume, extra);
        // The getters for the three sub-controllers return null until the first resume has run.
        // Later resumes resume any open pay flow and tell the bodies to refresh with
        // PART_OP_SUSPEND.
        if (firstResume) {
            StatRecorder.getInstance(getContext()).record("cashier");
            accountAmountDispatcher = new AccountAmoutPayDispatcher(this, viewControllerManager);
            payChannelController = new PayChannelController(this);
            payChannelController.loadChannels();
            activityController = new CashierActivityCallback(this);
            activityController.loadActivities();
        } else {
            if(payFlowCenter != null) {
                payFlowCenter.resume();
            }
            dispatchPartOperation(PART_OP_SUSPEND);
        }
    }
    public void dispatchPartOperation(int partOp) {
        onPartOperation(partOp);
    }
    public void startPayFlow() {
        initPayFlowCenter();
    }
    @Override
    protected void initPayFlowCenter() {
        // Extra data is cleared on each start, while the pay flow center is created only once and
        // then reused.
        setExtraData(null);
        if (payFlowCenter == null) {
            payFlowCenter = new PayFlowCenter();
            payFlowCenter.setDispatcher(this);
        }
    }
    @Override
    protected void onDestory() {
        super.onDestory();
        if(payFlowCenter != null) {
            LogUtils.logClassMessage(getClass(), "onDestory mPayFlowCenter " + payFlowCenter);
            // The flow center is reset and dropped, so a later initPayFlowCenter builds a fresh
            // one.
            payFlowCenter.reset();
            payFlowCenter = null;
        }
        baiduBeanRate = null;
        payItem = null;
        selectedPayMode = null;
        payUser = null;
        accountBalance = null;
        // These two calls assume the first resume created both controllers.
        payChannelController.destroy();
        activityController.destroy();
    }
    public void payWithChannel(PayChannel payChannel) {
        // A channel that PayChannelHelper reports as free returns here without paying.
        if (PayChannelHelper.isFreeBaiduBean(getContext(), payChannel))
            return;
        accountAmountDispatcher.payWithChannel(payChannel);
    }
    @Override
    public void reloadData() {
        payChannelController.loadChannels();
        activityController.loadActivities();
    }
    public long getAccountAmount() {
        return accountAmountDispatcher.getSelectedAmount();
    }
    public boolean isBaiduBeanRateValid() {
        // Having no order counts as not priced.
        if (baiduBeanRate == null) {
            return false;
        }
        return baiduBeanRate.isPriced();
    }
    public boolean isAccountBalanceEnough() {
        // Needs setAccountBalance to have been called first.
        return accountBalance.hasAmount();
    }
    public PayChannelController getPayChannelController() {
        return payChannelController;
    }
    public AccountAmoutPayDispatcher getAccountAmountDispatcher() {
        return accountAmountDispatcher;
    }
    public CashierActivityCallback getActivityController() {
        return activityController;
    }
    public PayFlowCenter getPayFlowCenter() {
        return payFlowCenter;
    }
    public PayMode getCurrentPayMode() {
        return currentPayMode;
    }
    public void setCurrentPayMode(PayMode payMode) {
        currentPayMode = payMode;
    }

    public String getUserName() {
        return payUser.getDisplayName();
    }
    public String getAccountBalanceText() {
        // The balance is converted to cents and then formatted in yuan.
        return PayAmountUtils.formatYuan(PayAmountUtils.balanceInCents(accountBalance));
    }
    public String getPayInfoTitle() {
        return baiduBeanRate.getProductName();
    }
    public String getPayAmountText() {
        return PayAmountUtils.formatYuanText(getPayAmountValue());
    }
    public String getAccountAmountText() {
        return PayAmountUtils.formatYuanText(getAbsAmountDifference());
    }
    private long getAbsAmountDifference() {
        // The sign is dropped, so 300 cents short and 300 cents over give the same text.
        return Math.abs(PayAmountUtils.balanceAfterDeduction(getAccountBalance(), getPayAmountValue()));
    }
    private long getPayAmountValue() {
        return baiduBeanRate.getTotalPriceCent();
    }
    public PayOrder getPayInfo() {
        return baiduBeanRate;
    }
    public String getExchangeRatioText() {
            String content = ResUtil.getString(getContext(), "bdp_paycenter_baidubean_exchange_ratio_unit");
        // The unit format string is filled with the order's ratio and product name, in that order.
        return String.format(content, baiduBeanRate.getRatio(), baiduBeanRate.getProductName());
    }
    public long getAccountBalanceValue() {
        return PayAmountUtils.balanceInCents(accountBalance);
    }


    public AccountBalance getAccountBalance() {
        return accountBalance;
    }

    
    public boolean isInNormalState() {
        // Exactly the complement of isInvalidState. State 3 is normal, while 2 or any unknown
        // value, for example 0, is invalid.
        return viewState == 1
                || viewState == 3
                || viewState == 4;
    }

        
    public boolean isInvalidState() {
        switch (viewState) {
            case 1:
            case 3:
            case 4:
                return false;
            default:
                return true;
        }
    }

    
    public boolean isVerifyRequired() {
        return viewState == 4;
    }

    
    public void setViewState(int viewState) {
        this.viewState = viewState;
    }

    
    public void setPayTypeChecked(boolean isPayTypeChecked) {
        this.payTypeChecked = isPayTypeChecked;
    }

    
    public boolean isPayTypeChecked() {
        return payTypeChecked;
    }

    public void setAccountBalance(AccountBalance accountBalance) {
        this.accountBalance = accountBalance;
    }
    public void setPayInfo(PayOrder baiduBeanRate) {
        this.baiduBeanRate = baiduBeanRate;
    }
    public void setPayItem(PayInfo payItem) {
        this.payItem = payItem;
    }
    public PayInfo getPayItem() {
        return payItem;
    }

    public void setSelectedPayMode(PayMode selectedPayMode) {
        this.selectedPayMode = selectedPayMode;
    }
    public PayMode getSelectedPayMode() {
        return selectedPayMode;
    }

    public void setPayUser(PayUser payUser) {
        this.payUser = payUser;
    }

    @Override
    protected void onScreenOrientationChanged() {
        super.onScreenOrientationChanged();
        if (screenChangedCallbacks != null) {
            for (OnPayModeVCScreenChangedCallback cb : screenChangedCallbacks) {
                cb.onScreenOrientationChanged();
            }
        }
        // The dialog is told of the new orientation only while it is showing.
        if (baiduBeanDialog != null && baiduBeanDialog.isShowing()) {
            baiduBeanDialog.onOrientationChanged();
        }
    }

    
    public void addScreenChangedCallback(OnPayModeVCScreenChangedCallback cb) {
        // The list is created even when cb is null. Null is never added, and the same callback can
        // be added more than once.
        if (screenChangedCallbacks == null) {
            screenChangedCallbacks = new ArrayList<OnPayModeVCScreenChangedCallback>();
        }

        if (cb == null) {
            return;
        }

        screenChangedCallbacks.add(cb);
    }

    
    public void removeScreenChangedCallback(OnPayModeVCScreenChangedCallback cb) {
        if (screenChangedCallbacks != null) {
            if (cb == null) {
                return;
            }

            // List.remove takes out only the first matching entry, so a callback added twice still
            // runs once.
            screenChangedCallbacks.remove(cb);
        }
    }

    
    public boolean isPwdVerified() {
        return pwdVerified;
    }

    private void dismissBaiduBeanDialog() {
        if (baiduBeanDialog != null) {
            baiduBeanDialog.dismiss();
        }
    }

    
    public void showBaiduBeanDialog() {
        // The dialog and its listeners are built once and reused for every later show.
        if (baiduBeanDialog == null) {
            baiduBeanDialog = new PayPwdDialog(getActivity());
                        baiduBeanDialog.setTitleText(ResUtil.getString(
                getActivity(), "bdp_paycenter_baidu_bean"));
            baiduBeanDialog.setPayPwdListener(new PayPwdDialogListener() {
                @Override
                public void onPay(String password) {
                    verifyPayPassword(password);
                }

                @Override
                public void onFindPwdClick() {
                        WebActivity.show(getActivity(),
                                ResUtil.getString(getContext(), "bdp_account_login_find_pass"),
                                findPwdUrl);
                }
            });

            baiduBeanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Any dismissal reports false to the stored callback, whatever caused it.
                    if (verifyPwdCallback != null) {
                        verifyPwdCallback.onVerifyComplete(false);
                    }
                }
            });
        }

        baiduBeanDialog.show();
                // The confirm text is set again after each show.
                baiduBeanDialog.setConfirmText(getActivity().getString(ResourceHelper.getStringId(
                getActivity(), "bdp_ok")));

        // The find-password link is fetched only while none is stored. On success it is saved and
        // the dialog is told it is ready.
        if (TextUtils.isEmpty(findPwdUrl)) {
            fetchFindPwdUrl();
        }
    }

    private void fetchFindPwdUrl() {
        PayAction.getFindPwdUrl(getContext(), 0, new ICallback<String>() {

            @Override
            public void onCallback(int resultCode, String resultDesc, String result) {
                LogUtils.logClassMessage(getClass(), "getFindPwdUrl BaiduBean resultCode:"
                        + resultCode + ", url :" + result);
                if (resultCode == 0) {
                    findPwdUrl = result;
                    baiduBeanDialog.onFindPwdUrlReady();
                }
            }

        });
    }

    
    private void verifyPayPassword(String password) {
        // The loading indicator is hidden in the callback, or at once when the request does not
        // start.
        showLoading();

        boolean succ = PayAction.verifyPayPwd(getActivity(), password, new ICallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void result) {
                hideLoading();
                if (resultCode == 0) {
                    // On success the flag is set before the callback runs, so the callback already
                    // sees the password as verified.
                    pwdVerified = true;

                    if (verifyPwdCallback != null) {
                        verifyPwdCallback.onVerifyComplete(true);
                    }
                    dismissBaiduBeanDialog();
                } else {

                    if (verifyPwdCallback != null) {
                        verifyPwdCallback.onVerifyComplete(false);
                    }

                    
                    // On failure the dialog is shown again. A code that PayCodeUtils accepts as
                    // valid gives a wrong-password toast; any other code clears the input and
                    // shows a generic error.
                    showBaiduBeanDialog();
                    if (PayCodeUtils.isValidCode(resultCode)) {
                        PayDialogs.showToast(getContext(), "bdp_paycenter_tips_pwd_error");
                    } else {
                        baiduBeanDialog.clearInput();
                        PayDialogs.showErrorTip(getContext());
                    }
                }
            }
        });

        if(!succ) {
            hideLoading();
            PayDialogs.showStartFailedTip(getContext());
        }

    }

    
    public boolean ensurePasswordVerified(final com.baidu.platformsdk.pay.cashier.verfiypwd.VerifyPwdCallback callback) {
        // True means the caller may go ahead now, and the callback is not used. False means the
        // dialog is open and the outcome will come only through the callback.
        if (isPwdVerified()) {
            return true;
        }

        if (isVerifyRequired()) {
            // The wrapper sets the view state to 1 on success before passing the outcome on, so
            // isVerifyRequired is already false when the caller's callback runs.
            setVerifyPwdCallback(new PaymodeViewControllerDispatcher.OnVerifyPayPwdCompleteCallback() {
                @Override
                public void onVerifyComplete(final boolean state) {
                    if(state) {
                        setViewState(1);
                    }

                    if(callback!=null) {
                        callback.onVerifyResult(state);
                    }
                }
            });

            showBaiduBeanDialog();

            return false;
        } else {
            return true;
        }
    }

    
    /**
     * Pays with the channel, after the pay password check when the cashier requires one.
     */
    public void ensurePasswordVerified(final PayChannel payChannel) {
        boolean verified = ensurePasswordVerified(new com.baidu.platformsdk.pay.cashier.verfiypwd.VerifyPwdCallback() {
            @Override
            public void onVerifyResult(boolean state) {
                if (state) {
                    payWithChannel(payChannel);
                }
            }
        });
        // The two paths do not overlap: when true is returned the callback was never stored, so
        // the channel is paid once either way.
        if (verified) {
            payWithChannel(payChannel);
        }
    }

    /** Back on the cashier page leaves the cashier; the game gets the cancel result. */
    public void handleBackPressed() {
        close();
    }

    public void setVerifyPwdCallback(OnVerifyPayPwdCompleteCallback cb) {
        verifyPwdCallback = cb;
    }

}
