/*
 * Runs a balance-based payment for the 91 bean channel. start builds a view controller and queries
 * the balance. When the balance covers the order, the confirm view is shown. When it does not, a
 * dialog reports the balance instead. Confirming fills in the order's amounts. After that, payment
 * goes through a password check or straight to the request, depending on the balance reply, and
 * the outcome is passed to notifyPayResult. The balance reply, kept in balanceResult, must arrive
 * before any later step runs, because every later step reads it.
 */
package com.baidu.platformsdk.pay.channel.kucoin91bean;

import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.action.PayAction;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.channel.flow.PayFlow;
import com.baidu.platformsdk.pay.coder.AccountBalanceResult;
import com.baidu.platformsdk.pay.coder.Bean91Result;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.pay.model.PayUser;
import com.baidu.platformsdk.pay.result.ResultState;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ResUtil;

public class Bean91Channel extends PayFlow {

    /**
     * 渠道名称
     */
    private static final String channelTag = "Bean91";

    /**
     * 视图
     */
    private PayKuCoin91beanViewControllerDispatcher viewController;

    /**
     * Filled only by a successful find-password URL request. It is reused afterwards, so the URL
     * is fetched at most once per successful reply.
     */
    private String findPwdUrl;
    /**
     * Set only when the balance query returns code 0 with a non-null result. isBalanceSufficient,
     * showConfirmPayView and startPayFlow all read it.
     */
    private Bean91Result balanceResult;
    /**
     * Written only in the success branch of requestPayment.
     */
    private AccountBalanceResult payResult;

    public Bean91Channel() {
        // startPayFlow compares this same tag with the active channel's code.
        super(channelTag);
    }

    @Override
    public void start() {

        // Each start creates a new view controller. Its dialogs are created lazily on first use.
        viewController = new PayKuCoin91beanViewControllerDispatcher(manager);
        TagRecorder.onTag(viewController.getContext(), TagCodes.tag(38));
        queryBalance();
    }

    private void queryBalance() {

        ICallback<Bean91Result> balanceCallback = new ICallback<Bean91Result>() {
            @Override
            public void onCallback(int resultCode, String resultMsg, Bean91Result result) {
                // Hides the loading shown before the request, in every branch.
                viewController.hideLoading();
                // A zero code with a null result is not treated as success. It falls through to
                // the code checks below.
                if (resultCode == 0 && result != null) {
                    balanceResult = result;
                    handleQueriedBalance();
                } else if (PayCodeUtils.isValidCode(resultCode)) {
                    PayDialogs.showServerMessage(viewController.getContext(), resultMsg);
                } else {
                    PayDialogs.showNetworkError(viewController.getContext());
                }
            }
        };

        String desc = ResUtil.getString(viewController.getContext(), "bdp_paycenter_tips_query_balance");
        viewController.showLoadingMessage(desc);

        // The query carries the order total in cents. A false return means the request was not
        // started, so the loading is cleared here.
        boolean success = PayAction.queryBean91Balance(viewController.getContext(), payOrder.getTotalPriceCent(), balanceCallback);

        if (!success) {

            viewController.hideLoading();
            PayDialogs.showRequestFailed(viewController.getContext());
        }
    }

    private void handleQueriedBalance() {
        if (isBalanceSufficient()) {

            showConfirmPayView();
        } else {

            String currency = ResUtil.getString(viewController.getContext(), "bdp_paycenter_91_bean");

            PaymodeViewControllerDispatcher dispatchVC = null;

            // Without a flow center, or a dispatcher from it, the insufficient-balance case ends
            // without showing anything.
            if (flowCenter != null) {
                dispatchVC = flowCenter.getDispatcher();
            }

            if (dispatchVC == null) {
                return;
            }

            // Lets the cashier dispatcher relayout the balance dialog when the screen orientation
            // changes.
            dispatchVC.addScreenChangedCallback(viewController.getScreenCallback());

            String title = String.format(ResUtil.getString(viewController.getContext(), "bdp_paycenter_tip_bean_pay_title"), currency);
            String message;
            String balanceStr = PayAmountUtils.formatBalance(balanceResult.getBalance());
            // The message format takes the currency name and the formatted balance. The title
            // format takes only the currency name.
            message = String.format(ResUtil.getString(viewController.getContext(), "bdp_paycenter_tip_balance_can_not_pay"), currency, balanceStr);
            viewController.showPwdDialog(title, message);
        }
    }

    private boolean isBalanceSufficient() {
        // Both conditions must hold. A balance of zero is rejected even if the first check passes,
        // for example on a 0-cent order.
        return PayAmountUtils.isBalanceSufficient(balanceResult.getBalance(), payOrder.getTotalPriceCent())
                &&
                PayAmountUtils.balanceInCents(balanceResult.getBalance()) > 0;
    }

    private void showConfirmPayView() {

        //设置支付回调
        viewController.setOnKuCoin91beanConfirmListener(new ConfirmListener() {

            // money arrives in cents from the dispatcher's confirmPay. A priced order pays its
            // fixed total and ignores money. Otherwise the typed amount becomes both total and
            // paid, so 12.5 yuan gives 1250 and 1250.
            @Override
            public void onConfirmPay(long money) {

                //output log
                LogUtils.logClassMessage(getClass(), "money cent :" + money);

                TagRecorder.onTag(viewController.getContext(), TagCodes.tag(39));

                if (payOrder.isPriced()) {
                    payOrder.setPaidCents(payOrder.getTotalPriceCent());
                } else {
                    payOrder.setTotalPriceCent(money);
                    payOrder.setPaidCents(money);
                }

                startPayFlow();
            }
        });

        //检查用户数据
        PayUser user = PayAction.getLoginUser(viewController.getContext());
        // The listener is already set at this point. Without a logged-in user, only a toast
        // appears and the view is not pushed.
        if (user == null) {

            Toast toast = Toast.makeText(viewController.getContext(), ResourceHelper.getStringResource(viewController.getContext(), "bdp_paycenter_tips_unlogin"), Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        viewController.setUserName(user.getUserName());

        //设置订单
        viewController.setPayInfo(payOrder);

        //设置余额
        viewController.setAccountBalance(balanceResult.getBalance());

        // TYPE_BEAN91 lets the dispatcher's ready check pass and selects the 91 bean currency
        // name.
        viewController.setPayType(PayKuCoin91beanViewControllerDispatcher.TYPE_BEAN91);

        //显示视图

        manager.showNext(viewController, null);
    }

    private void startPayFlow() {

        String channelCode = channel.getChannelCode();
        // Confirmation does nothing unless the active channel code is exactly "Bean91".
        if (!channelTag.equals(channelCode)) {
            return;
        }

        // The balance reply decides whether a payment password must be verified first.
        if (balanceResult.needsPassword()) {

            showPasswordInput();
        } else {
            //不进行支付密码校验
            requestPayment();
        }
    }

    /**
     * 支付
     */
    private void requestPayment() {
        viewController.showLoading();
        // Logs the order before the request is sent.
        PayDialogs.logPayRequest(getClass(),payOrder);
        ICallback<AccountBalanceResult> callback = new ICallback<AccountBalanceResult>() {
            @Override
            public void onCallback(int resultCode, String resultMsg, AccountBalanceResult result) {

                viewController.hideLoading();

                // Only a success stores the result. The fail notice passes this call's result,
                // or an empty string when it is null.
                if (resultCode == 0) {

                    payResult = result;
                    notifyPayResult(ResultState.success, resultMsg, payResult == null ? "" : payResult.getPayResult());
                } else if (PayCodeUtils.isValidCode(resultCode)) {

                    notifyPayResult(ResultState.fail, resultMsg, result == null ? "" : result.getPayResult());
                } else {
                    // On a network error no pay result is notified; only the error dialog appears.
                    PayDialogs.showNetworkError(viewController.getContext());
                }
            }
        };
        // Sends the order together with PayFlow's channel, extraInfo and channelInfo. A false
        // return means nothing was sent.
        boolean success = PayAction.payWithBean91(manager.getActivity(), channel, payOrder, extraInfo, channelInfo, callback);

        if (!success) {

            viewController.hideLoading();
            PayDialogs.showRequestFailed(viewController.getContext());
        }
    }


    private void showPasswordInput() {
        // The dispatcher passes this listener to its password dialog only when the dialog is first
        // created. Later calls therefore do not replace the listener on an existing dialog.
        viewController.setPayCallback(new PayPwdDialogListener() {
            @Override
            public void onPay(String password) {

                verifyPassword(password);
            }

            @Override
            public void onFindPwdClick() {
                // Opens the find-password page with the cached URL, which is still unset if no URL
                // request has succeeded.
                WebActivity.show(
                        viewController.getActivity(),
                        ResUtil.getString(viewController.getContext(),"bdp_account_login_find_pass"),
                        findPwdUrl);

            }
        });
        // The dialog appears first. The URL is fetched only when none is cached, so later prompts
        // reuse it.
        viewController.showBeanDialog();

        if (TextUtils.isEmpty(findPwdUrl)) {
            requestFindPwdUrl();
        }
    }

    private void requestFindPwdUrl() {
        PayAction.getFindPwdUrl(viewController.getContext(), 2, new ICallback<String>() {
            @Override
            public void onCallback(int resultCode, String resultMsg, String url) {
                LogUtils.logClassMessage(getClass(), "getFindPwdUrl 91bean resultCode:" + resultCode + ", url :" + url);

                // On success the URL is cached and the dialog leaves its loading state. Failures
                // leave both unchanged, so the next prompt tries again.
                if (resultCode == 0) {
                    findPwdUrl = url;
                    viewController.hideBeanLoading();
                }
            }
        });
    }

    private void verifyPassword(String password) {

        // The dialog is closed while verification runs, and every failure below reopens the same
        // dialog instance.
        viewController.dismissBeanDialog();
        viewController.showLoading();

        ICallback<Void> callback = new ICallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultMsg, Void result) {

                viewController.hideLoading();

                if (resultCode == 0) {
                    // A verified password leads straight to the payment request.
                    requestPayment();
                } else {
                    viewController.showBeanDialog();
                    if (PayCodeUtils.isValidCode(resultCode)) {
                        // Codes that isValidCode accepts are shown as a wrong-password message.
                        PayDialogs.showResourceError(viewController.getContext(), "bdp_paycenter_tips_pwd_error");
                    } else {
                        // After a network error the reopened dialog is taken out of its loading state.
                        viewController.hideBeanLoading();
                        PayDialogs.showNetworkError(viewController.getContext());
                    }
                }
            }
        };
        boolean success = PayAction.verifyBean91Password(manager.getActivity(), password, callback);

        if (!success) {

            viewController.hideLoading();
            // When the request could not be started, the dialog is reopened so the user can try
            // again.
            viewController.showBeanDialog();
            PayDialogs.showRequestFailed(viewController.getContext());
        }
    }
}
