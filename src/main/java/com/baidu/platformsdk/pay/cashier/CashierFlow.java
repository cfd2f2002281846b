/*
 * Drives the cashier entry step. It checks that an order was set and that a logged-in user exists,
 * then pushes a password-setup page and queries the account balance for the order's price in
 * cents. The balance state either reveals the password form on that page or goes straight to the
 * pay-mode page. The step field records which path reached the pay-mode page and is handed, with
 * the balance, to one shared PaymodeViewControllerDispatcher. setOrder must be called before
 * start, since checkOrder stops the flow on a null order and queryBalance reads its total price.
 */
package com.baidu.platformsdk.pay.cashier;

import android.app.Activity;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.listener.RebuildListener;
import com.baidu.platformsdk.action.PayAction;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.cashier.verfiypwd.PwdSetListener;
import com.baidu.platformsdk.pay.cashier.verfiypwd.PwdSetView;
import com.baidu.platformsdk.pay.coder.BalanceResult;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.pay.model.PayInfo;
import com.baidu.platformsdk.pay.model.PayMode;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayUser;
import com.baidu.platformsdk.utils.ResUtil;

public class CashierFlow {

    public static final int STEP_DEFAULT = 1;
    public static final int STEP_SKIP_PWD = 2;
    public static final int STEP_SET_PWD = 3;
    public static final int STEP_BALANCE = 4;

    /**
     * Stays 0 until a path is chosen, then holds one of the STEP_ constants, which
     * initPaymodeDispatcher passes on as the view state.
     */
    private int step = 0;

    private ViewControllerManager controllerManager;

    private Activity activity;

    private PayUser payUser;
    private PayInfo payInfo;
    private PayOrder order;

    private PayMode payMode;

    private BalanceResult balanceResult;

    private PwdSetView verifyPwdView;

    private PaymodeViewControllerDispatcher paymodeDispatcher;

    public CashierFlow(ViewControllerManager controllerManager) {
        this.controllerManager = controllerManager;
        this.activity = this.controllerManager.getActivity();
    }

    public void start() {
        if (!checkOrder()) return;
        if (!checkLogin()) return;
        // The page is pushed before the query so that the asynchronous callback always has
        // verifyPwdView to fill in or to report a failure on.
        showSetPwdPage();
        queryBalance();
    }

    private void showSetPwdPage() {
        verifyPwdView = new PwdSetView(controllerManager);
        verifyPwdView.setOnReBuildPageListener(new RebuildListener() {
            @Override
            public void onRebuild() {
                // Retry hook from the page: it runs the whole balance query again, and a success
                // again picks the next step.
                queryBalance();
            }
        });

        verifyPwdView.setOnPwdSetListener(new PwdSetListener() {
            @Override
            public void onSetBaiduBeanPwd(String pwd) {
                // The step is set before the asynchronous submit so that, on success,
                // showPaymodePage passes STEP_SET_PWD.
                step = STEP_SET_PWD;
                submitBeanPassword(pwd);
            }

            @Override
            public void onSkipSetPwd() {
                step = STEP_SKIP_PWD;
                showPaymodePage();
            }
        });

        controllerManager.showNext(verifyPwdView, null);
    }

    private void initPaymodeDispatcher() {
        // The dispatcher is built once and reused; each show hands it the current balance and step.
        if (paymodeDispatcher == null) {
            paymodeDispatcher = new PaymodeViewControllerDispatcher(controllerManager);
            // payMode, payInfo and order are read only on first build, so later setter calls do
            // not reach an existing dispatcher; payInfo goes to setPayItem and order to
            // setPayInfo.
            paymodeDispatcher.setSelectedPayMode(payMode);
            paymodeDispatcher.setPayItem(payInfo);
            paymodeDispatcher.setPayInfo(order);
            paymodeDispatcher.setPayUser(payUser);
        }
        // Needs an earlier successful balance query, because balanceResult stays null until one
        // arrives.
        paymodeDispatcher.setAccountBalance(balanceResult.getBalance());
        paymodeDispatcher.setViewState(step);
    }

    private void queryBalance() {
        // A false return means the request was not sent and is shown as an invalid passport.
        // Otherwise the callback runs later: code 0 stores the result and picks the next step,
        // codes flagged by PayCodeUtils.isFailureCode show the load-failed state with an empty
        // message, and any other code shows the balance-fetch error text.
        boolean isQuerySuccess = PayAction.queryBalance(activity, order.getTotalPriceCent(), new ICallback<BalanceResult>(){
            @Override
            public void onCallback(int resultCode, String resultMsg, BalanceResult data) {
                if(resultCode == 0) {
                    balanceResult = data;
                    chooseNextStep();
                } else if(PayCodeUtils.isFailureCode(resultCode)){
                    verifyPwdView.showLoadFailed("");
                } else {
                    verifyPwdView.showLoadFailed(ResUtil.getString(activity, "bdp_paycenter_tips_balance_get_fail"));
                }

            }
        });

        if (!isQuerySuccess) {
            verifyPwdView.showInvalidPassport(ResUtil.getString(activity,"bdp_paycenter_tips_passport_invalid_passport"));
        }
    }

    private void chooseNextStep() {
        // State 1 keeps the user on this page and fills the password form with the user name and
        // the formatted balance. State 2 opens pay modes with STEP_BALANCE, and any other state
        // opens them with STEP_DEFAULT.
        switch (balanceResult.getState()) {
        case 1:
            verifyPwdView.setUserName(payUser.getUserName());
            verifyPwdView.setBalanceText(PayAmountUtils.formatBalance(balanceResult.getBalance()));
            verifyPwdView.showSetPwdLayout();
            break;
        case 2:
            step = STEP_BALANCE;
            showPaymodePage();
            break;
        default:
            step = STEP_DEFAULT;
            showPaymodePage();
        }
    }

    private void submitBeanPassword(String pwd) {
        verifyPwdView.showLoading();
        // Loading is hidden on both the callback path and the not-sent path. On success the
        // pay-mode page opens with step still STEP_SET_PWD.
        boolean isSubmitSuccess = PayAction.setBaiduBeanPassword(activity, pwd, new ICallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultMsg, Void data) {
                verifyPwdView.hideLoading();
                if(resultCode == 0){
                    showPaymodePage();
                } else if(PayCodeUtils.isFailureCode(resultCode)) {
                    PayDialogs.showFailureTip(activity);
                } else {
                    PayDialogs.showErrorMessage(activity, resultMsg);
                }
            }
        });

        if (!isSubmitSuccess) {
            verifyPwdView.hideLoading();
            PayDialogs.showInvalidPassportTip(activity);
        }
    }

    private void showPaymodePage() {
        initPaymodeDispatcher();
        controllerManager.showNext(paymodeDispatcher, null);
    }

    private boolean checkLogin() {
        // Fetches the user afresh on each call. A null user finishes the activity and shows the
        // not-logged-in tip, which stops start.
        loadUser();
        if (payUser == null) {
            activity.finish();
            PayDialogs.showTip(activity, "bdp_paycenter_tips_unlogin");
            return false;
        } else {
            return true;
        }
    }

    private void loadUser() {
        payUser = PayAction.getLoginUser(activity);
    }

    private boolean checkOrder() {
        if (order == null) {
            PayDialogs.showTip(activity, "bdp_paycenter_tips_un_order");
            return false;
        } else {
            return true;
        }
    }

    public void setOrder(PayOrder order) {
        this.order = order;
    }

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public void setPayMode(PayMode payMode) {
        this.payMode = payMode;
    }

}
