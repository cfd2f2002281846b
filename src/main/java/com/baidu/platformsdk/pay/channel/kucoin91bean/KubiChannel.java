/*
 * Runs a balance-based payment for the Kubi channel. start creates the view controller, records a
 * tag and queries the Kubi balance. A sufficient balance leads to the confirm view. An
 * insufficient one shows a dialog with the formatted balance. Confirming fills in the order's
 * amounts and sends the payment request directly, with no password step. The request's start and
 * any network failure are also recorded as analytics events. The balance field set by the query
 * must be in place before the confirm and payment steps run.
 */
package com.baidu.platformsdk.pay.channel.kucoin91bean;

import android.widget.Toast;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PayAction;
import com.baidu.platformsdk.analytics.EventBuilder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.channel.flow.PayFlow;
import com.baidu.platformsdk.pay.coder.AccountBalanceResult;
import com.baidu.platformsdk.pay.model.AccountBalance;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.pay.model.PayUser;
import com.baidu.platformsdk.pay.result.ResultState;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ResUtil;

public class KubiChannel extends PayFlow {

    /**
     * 渠道名称
     */
    private static final String channelTag = "Kubi";

    private PayKuCoin91beanViewControllerDispatcher viewController;
    /**
     * Set only when the balance query returns code 0 with a non-null result. isBalanceSufficient
     * and showConfirmPayView read it.
     */
    private AccountBalance balance;
    /**
     * Written only when the payment reply has code 0.
     */
    private AccountBalanceResult payResult;

    public KubiChannel() {
        super(channelTag);
    }

    @Override
    public void start() {

        viewController = new PayKuCoin91beanViewControllerDispatcher(manager);
        // Records the analytics tag before the balance query is sent.
        TagRecorder.onTag(viewController.getContext(), TagCodes.tag(36));
        queryBalance();
    }

    private void queryBalance() {

        ICallback<AccountBalance> balanceCallback = new ICallback<AccountBalance>() {
            @Override
            public void onCallback(int resultCode, String resultMsg, AccountBalance result) {

                viewController.hideLoading();

                // A zero code with a null result falls through to the code checks below.
                if (resultCode == 0 && result != null) {

                    balance = result;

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

        // The query carries the order total in cents. A false return means it was not started, so
        // the loading is cleared here.
        boolean success = PayAction.queryKubiBalance(viewController.getContext(), payOrder.getTotalPriceCent(), balanceCallback);

        if (!success) {

            viewController.hideLoading();
            PayDialogs.showRequestFailed(viewController.getContext());
        }
    }

    private void handleQueriedBalance() {
        if (isBalanceSufficient()) {

            showConfirmPayView();
        } else {

            String currency = ResUtil.getString(viewController.getContext(), "bdp_paycenter_ku_coin");

            PaymodeViewControllerDispatcher dispatchVC = null;

            if (flowCenter != null) {
                dispatchVC = flowCenter.getDispatcher();
            }

            // Without a flow center dispatcher, an insufficient balance ends silently.
            if (dispatchVC == null) {
                return;
            }

            // Lets the cashier dispatcher relayout the balance dialog on an orientation change.
            dispatchVC.addScreenChangedCallback(viewController.getScreenCallback());

            String title = String.format(ResUtil.getString(viewController.getContext(), "bdp_paycenter_tip_bean_pay_title"), currency);
            String message;
            String balanceStr = PayAmountUtils.formatBalance(balance);
            message = String.format(ResUtil.getString(viewController.getContext(), "bdp_paycenter_tip_balance_can_not_pay"), currency, balanceStr);
            viewController.showPwdDialog(title, message);
        }
    }

    private boolean isBalanceSufficient() {
        // Requires the balance to cover the total and also be above zero. A zero balance is
        // therefore rejected even for a 0-cent order.
        return PayAmountUtils.isBalanceSufficient(balance, payOrder.getTotalPriceCent())
                &&
                PayAmountUtils.balanceInCents(balance) > 0;
    }

    private void showConfirmPayView() {

        //设置支付回调
        viewController.setOnKuCoin91beanConfirmListener(new ConfirmListener() {

            @Override
            public void onConfirmPay(long money) {

                //output log
                LogUtils.logClassMessage(getClass(), "onPayMoney ." + money);

                // A priced order pays its fixed total. Only an unpriced order records tag 37 and
                // takes the typed cents, for example 1250 for 12.5 yuan, as both total and paid.
                if (payOrder.isPriced()) {
                    payOrder.setPaidCents(payOrder.getTotalPriceCent());
                } else {
                    //上报统计
                    TagRecorder.onTag(viewController.getContext(), TagCodes.tag(37));

                    payOrder.setTotalPriceCent(money);
                    payOrder.setPaidCents(money);
                }

                startPayFlow();
            }
        });

        //检查用户数据
        PayUser user = PayAction.getLoginUser(viewController.getContext());
        // Without a logged-in user, only a toast appears and the view is not pushed.
        if (user == null) {

            Toast toast = Toast.makeText(viewController.getContext(), ResourceHelper.getStringResource(viewController.getContext(), "bdp_paycenter_tips_unlogin"), Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        viewController.setUserName(user.getUserName());

        //设置订单
        viewController.setPayInfo(payOrder);

        //设置余额
        viewController.setAccountBalance(balance);

        // TYPE_KUCOIN lets the dispatcher's ready check pass and selects the Kubi currency name.
        viewController.setPayType(PayKuCoin91beanViewControllerDispatcher.TYPE_KUCOIN);

        //显示视图

        manager.showNext(viewController, null);
    }

    private void startPayFlow() {

        String channelCode = channel.getChannelCode();
        // Payment is sent only when the active channel code is exactly "Kubi".
        if (!channelTag.equals(channelCode)) {
            return;
        }


        viewController.showLoading();
        PayDialogs.logPayRequest(getClass(),payOrder);
        ICallback<AccountBalanceResult> callback = new ICallback<AccountBalanceResult>() {

            @Override
            public void onCallback(int resultCode, String resultMsg, AccountBalanceResult result) {

                viewController.hideLoading();

                if (resultCode == 0) {

                    payResult = result;
                    notifyPayResult(ResultState.success, resultMsg, payResult == null ? "" : payResult.getPayResult());
                } else if (PayCodeUtils.isValidCode(resultCode)) {

                    notifyPayResult(ResultState.fail, resultMsg, payResult == null ? "" : payResult.getPayResult());
                } else {
                    // A network error shows a dialog and records event 224 with a false result,
                    // but notifies no pay result.
                    PayDialogs.showNetworkError(viewController.getContext());

                    TagRecorder.onTag(viewController.getContext(), EventBuilder.create(224).setResult(false));
                }
            }
        };

        // Sends the order with PayFlow's channel, extraInfo and channelInfo.
        boolean success = PayAction.payWithKubi(manager.getActivity(), channel, payOrder, extraInfo, channelInfo, callback);

        if (!success) {

            viewController.hideLoading();
            PayDialogs.showRequestFailed(viewController.getContext());
        } else {

            // Event 223 is recorded only when the request was actually started.
            TagRecorder.onTag(viewController.getContext(), EventBuilder.create(223).setResult(true));
        }
    }

}
