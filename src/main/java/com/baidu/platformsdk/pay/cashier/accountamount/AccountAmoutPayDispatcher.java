/*
 * Routes account-funded payments (Baidu beans, vouchers, kudian, voucher or kudian merged with
 * beans, and partial payment topped up through an external channel) into the pay flow center held
 * by the paymode dispatcher. Most paths follow one order: set the pay info's pay amount, merge the
 * chosen item's pay mode into the single selected pay-mode record stored on the paymode
 * dispatcher, then call the matching submit method. When a voucher or kudian is worth more than
 * the order, a reused tips dialog is shown first and payment happens only on confirm. The pay view
 * dispatcher, built from balance and order data at construction, supplies the state that drives
 * channel payment.
 */
package com.baidu.platformsdk.pay.cashier.accountamount;

import android.content.Context;

import com.baidu.platformsdk.comdialog.TipsDialog;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.coder.Kudian;
import com.baidu.platformsdk.pay.coder.Voucher;
import com.baidu.platformsdk.pay.model.AccountBalance;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayMode;
import com.baidu.platformsdk.pay.model.PayType;
import com.baidu.platformsdk.resource.ResourceHelper;

public class AccountAmoutPayDispatcher {
    /**
     * Callbacks for when account funds cover the order, plus the two bean merge cases;
     * getEnoughPayListener returns the implementation, which forwards each callback to a submit or
     * tips method of the enclosing class.
     */
    public interface OnEnoughPayListener {
        void onFixBaiduBeanEnoughPay();

        void onFixVoucherEnoughPay(Voucher voucher);

        void onFixKudianEnoughPay(Kudian kudian);

        void onNonFixBaiduBeanEnoughPay(int baiduBean);

        /**
         * modifyAmount becomes the pay info's pay amount for the merge submission, replacing the
         * order amount.
         */
        void onFixBaiduBeanKudianMergePay(Kudian kudian,
                long modifyAmount);

        void onFixBaiduBeanVoucherMergePay(
                Voucher voucher, long modifyAmount);
    }

    /**支付提示弹窗*/
    private TipsDialog tipsDialog;
    /**余额代金券支付，当前选定的可用代金券*/
    private Voucher voucher;
    /**账户余额支付面板*/
    private AccountAmountPayViewDispatcher payViewDispatcher;
    /**余额充足时的支付回调*/
    private OnEnoughPayListener enoughPayListener;

    /**支付方式控制器*/
    private PaymodeViewControllerDispatcher paymodeDispatcher;
    /**视图控制器管理*/
    private ViewControllerManager viewControllerManager;

    /**
     * Both fields must be assigned before initPayViewDispatcher runs, because it reads the
     * balance, order amount, vouchers and kudian items through the paymode dispatcher.
     */
    public AccountAmoutPayDispatcher(PaymodeViewControllerDispatcher paymodeDispatcher,
            ViewControllerManager viewControllerManager) {
        this.paymodeDispatcher = paymodeDispatcher;
        this.viewControllerManager = viewControllerManager;
        initPayViewDispatcher();
    }

    /**
     * Built lazily on first call; later calls return the same instance.
     */
    public OnEnoughPayListener getEnoughPayListener() {
        if (enoughPayListener == null) {
            createEnoughPayListener();
        }
        return enoughPayListener;
    }

    private void createEnoughPayListener() {
        enoughPayListener = new OnEnoughPayListener() {
            @Override
            public void onFixBaiduBeanEnoughPay() {
                submitBaiduBeanPay();
            }

            @Override
            public void onFixVoucherEnoughPay(Voucher voucher) {
                // Here the order amount and the voucher's face value, converted with yuanToCents,
                // are compared: a larger voucher goes through the tips dialog, while an equal or
                // smaller one pays at once.
                long orderAmount = paymodeDispatcher.getPayInfo().getOrderAmount();
                long amount = PayAmountUtils.yuanToCents(voucher.getAmount());
                if (amount > orderAmount) {
                    handleVoucherPayTips(voucher, orderAmount);
                } else {
                    payWithVoucher(voucher);
                }
            }

            @Override
            public void onFixKudianEnoughPay(Kudian kudian) {
                // Same decision as the voucher case, with the order amount passed on as the
                // balance argument of handleKudianPayTips.
                long orderAmount = paymodeDispatcher.getPayInfo().getOrderAmount();
                long amount = PayAmountUtils.yuanToCents(kudian.getAmount());
                if (amount > orderAmount) {
                    handleKudianPayTips(kudian, orderAmount);
                } else {
                    payWithKudian(kudian);
                }
            }


            @Override
            public void onNonFixBaiduBeanEnoughPay(int baiduBean) {
                // A free-entry bean amount is checked for being positive in payWithBaiduBean
                // before anything is submitted.
                payWithBaiduBean(baiduBean);
            }


            @Override
            public void onFixBaiduBeanKudianMergePay(
                    Kudian kudian, long modifyAmount) {
                submitKudianMergePay(kudian, modifyAmount);
            }

            @Override
            public void onFixBaiduBeanVoucherMergePay(
                    Voucher voucher, long modifyAmount) {
                submitVoucherMergePay(voucher, modifyAmount);
            }
        };
    }


    /**使用代金券支付*/
    private void payWithVoucher(Voucher voucher) {
        // Merging into the shared record before submitting matters because submitBalancePay passes
        // getSelectedPayMode, which is this same record.
        PayMode record = getOrCreatePayRecord();
        record.merge(voucher.getPayMode());
        submitBalancePay();
    }

    private void payWithKudian(Kudian kudian) {
        PayMode record = getOrCreatePayRecord();
        record.merge(kudian.getPayMode());
        submitKudianPay();
    }


    private void submitBalancePay() {
        // The pay amount is set to the full order amount, since the voucher is treated as covering
        // the order.
        paymodeDispatcher.getPayInfo().setPayAmount(paymodeDispatcher.getPayInfo().getOrderAmount());
        paymodeDispatcher.getPayFlowCenter().submitVoucherPay(paymodeDispatcher,
                paymodeDispatcher.getPayInfo(),
                paymodeDispatcher.getPayItem(),
                paymodeDispatcher.getSelectedPayMode(),
                viewControllerManager);
    }

    private void submitKudianPay() {
        paymodeDispatcher.getPayInfo().setPayAmount(paymodeDispatcher.getPayInfo().getOrderAmount());
        paymodeDispatcher.getPayFlowCenter().submitKudianPay(paymodeDispatcher,
                paymodeDispatcher.getPayInfo(),
                paymodeDispatcher.getPayItem(),
                paymodeDispatcher.getSelectedPayMode(),
                viewControllerManager);
    }

    /**
     * 代金券面值大于订单金额时显示支付提示，确认后使用代金券支付；
     * 差额为零时直接支付
     */
    private void handleVoucherPayTips(Voucher payVoucher,
                                      long balance) {
        // The local copy serves the zero-difference paths, while the confirm callback reads the
        // field set on the next line.
        final Voucher voucher = payVoucher;
        // Stored on the field because onConfirm reads the field, so each call replaces what a
        // still-open dialog would pay with.
        this.voucher = payVoucher;
        String tipsMsg = "";
        Context context = paymodeDispatcher.getActivity();
        long amount = PayAmountUtils.yuanToCents(voucher.getAmount());
        // Example: a 10 yuan voucher gives 1000 from yuanToCents; with balance (the order amount)
        // 250, needAmount is 750.
        long needAmount = amount - balance;
        if(voucher.getVoucherType() == Voucher.VoucherType.Balance_Voucher) {
            // With the account balance enabled, the message shows the voucher face value and the
            // full difference.
            if ((paymodeDispatcher.getAccountBalance().isEnabled())) {
                if (needAmount == 0) {
                    payWithVoucher(voucher);
                    return;
                }
                tipsMsg = context.getResources().getString(ResourceHelper.getStringId(
                        context,
                        "bdp_paycenter_balance_voucher_pay_tips"), voucher.getAmount(),
                        PayAmountUtils.formatYuanText(needAmount));
            } else {
                if (needAmount == 0) {
                    payWithVoucher(voucher);
                    return;
                }
                // Example: amount 1000, balance 250 gives deductAmount 700 and abbBalance 300;
                // with balance 950 the difference 50 truncates to 0, so the shorter tips_1 message
                // shows only the rounded 1000.
                long deductAmount = calcDeductAmount(amount, balance);
                long abbBalance = roundUpToHundred(balance);
                if (deductAmount == 0) {
                    tipsMsg = context.getResources().getString(ResourceHelper.getStringId(
                            context,
                            "bdp_paycenter_balance_voucher_pay_tips_1"), PayAmountUtils.formatYuanText(abbBalance));
                } else {
                    tipsMsg = context.getResources().getString(ResourceHelper.getStringId(
                            context,
                            "bdp_paycenter_balance_voucher_pay_tips"), PayAmountUtils.formatYuanText(abbBalance),
                            PayAmountUtils.formatYuanText(deductAmount));
                }
            }
        } else {
            if (needAmount == 0) {
                payWithVoucher(voucher);
                return;
            }
            tipsMsg = context.getResources().getString(ResourceHelper.getStringId(
                    context,
                    "bdp_paycenter_voucher_pay_tips"), voucher.getAmount());
        }
        // One dialog, titled once, is shared by the voucher and kudian handlers.
        if (tipsDialog == null) {
            tipsDialog = new TipsDialog(context);
            tipsDialog.setTipsTitle(context.getResources()
                    .getString(
                            ResourceHelper.getStringId(context, "bdp_tips")));
        }
        // The listener is replaced on every call, so confirm acts on the item from the latest
        // call.
        tipsDialog.setOnTipsClickListener(new TipsDialog.OnTipsClickListener() {

            @Override
            public void onConfirm() {
                payWithVoucher(AccountAmoutPayDispatcher.this.voucher);
            }

            @Override
            public void onCancel() {
                // Cancel only closes the dialog; nothing is submitted and the pay record is
                // untouched.
                tipsDialog.cancel();
            }
        });
        tipsDialog.setTipsContent(tipsMsg);
        tipsDialog.show();
    }

    /**酷点面值大于订单金额时显示支付提示*/
    private void handleKudianPayTips(Kudian kudian, long balance) {
        String tipsMsg = "";
        Context context = paymodeDispatcher.getActivity();
        long amount = PayAmountUtils.yuanToCents(kudian.getAmount());
        long needAmount = amount - balance;

        // Balance-type kudian branches on isPending, then builds its messages the same way as the
        // voucher case, using the kudian string keys.
        if(kudian.getKudianType() == Kudian.KudianType.Balance_Kudian) {
            if (paymodeDispatcher.getAccountBalance().isPending()) {
                if (needAmount == 0) {
                    payWithKudian(kudian);
                    return;
                }
                tipsMsg = context.getResources().getString(ResourceHelper.getStringId(
                        context,
                        "bdp_paycenter_balance_kudian_pay_tips"), kudian.getAmount(),
                        PayAmountUtils.formatYuanText(needAmount));
            } else {
                if (needAmount == 0) {
                    payWithKudian(kudian);
                    return;
                }
                long deductAmount = calcDeductAmount(amount, balance);
                long abbBalance = roundUpToHundred(balance);
                if (deductAmount == 0) {
                    tipsMsg = context.getResources().getString(ResourceHelper.getStringId(
                            context,
                            "bdp_paycenter_balance_kudian_pay_tips_1"), PayAmountUtils.formatYuanText(abbBalance));
                } else {
                    tipsMsg = context.getResources().getString(ResourceHelper.getStringId(
                            context,
                            "bdp_paycenter_balance_kudian_pay_tips"), PayAmountUtils.formatYuanText(abbBalance),
                            PayAmountUtils.formatYuanText(deductAmount));
                }
            }
        } else {
            if (needAmount == 0) {
                payWithKudian(kudian);
                return;
            }
            tipsMsg = context.getResources().getString(ResourceHelper.getStringId(
                    context, "bdp_paycenter_kudian_pay_tips"),
                    kudian.getAmount());
        }
        if (tipsDialog == null) {
            tipsDialog = new TipsDialog(context);
            tipsDialog.setTipsTitle(context
                            .getResources()
                            .getString(
                                    ResourceHelper.getStringId(context, "bdp_tips")));
        }
        tipsDialog.setOnTipsClickListener(new TipsDialog.OnTipsClickListener() {

            @Override
            public void onConfirm() {
                // Uses the kudian captured from this call rather than a field.
                payWithKudian(kudian);
            }

            @Override
            public void onCancel() {
                tipsDialog.cancel();
            }
        });
        tipsDialog.setTipsContent(tipsMsg);
        tipsDialog.show();
    }

    /**差额向下取整到100的整数倍*/
    private long calcDeductAmount(long total, long balance) {
        long needAmount = total - balance;
        long remain = needAmount / 100;
        remain = remain * 100;
        return remain;
    }

    /**
     * Rounds up only when there is a positive remainder: 250 becomes 300, 300 stays 300; a
     * negative value has a remainder of zero or less and is returned unchanged.
     */
    private long roundUpToHundred(long balance) {
        long abbBalance = balance;
        if (abbBalance % 100 > 0) {
            abbBalance = abbBalance / 100 * 100 + 100;
        }
        return abbBalance;
    }

    public void dismissTipsDialog() {
        // Dismisses only a dialog that exists and is showing, so calling this before any tips
        // appeared does nothing.
        if(tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismissTips();
        }
    }

    public boolean checkPaymodeReady() {
        // Returns the paymode dispatcher's isVerifyRequired result unchanged.
        return paymodeDispatcher.isVerifyRequired();
    }

    public AccountAmountPayViewDispatcher getPayViewDispatcher() {
        return payViewDispatcher;
    }

    /**
     * Public so it can be called again; each call replaces the view dispatcher with a fresh
     * snapshot of the current balance, order amount, vouchers, kudian items and validity flags.
     */
    public void initPayViewDispatcher() {
        payViewDispatcher = new AccountAmountPayViewDispatcher();
        payViewDispatcher.setupPayData(
                paymodeDispatcher.getAccountBalance().getBalanceCents(),
                paymodeDispatcher.getPayInfo().getOrderAmount(),
                paymodeDispatcher.getAccountBalance().getVouchers(),
                paymodeDispatcher.isInvalidState(),
                paymodeDispatcher.isBaiduBeanRateValid(),
                paymodeDispatcher.getAccountBalance().getKudiItems());
    }

    private void submitBaiduBeanPay() {
        // Bean payment also passes the selected channel and the pay record, creating the record if
        // none exists yet.
        paymodeDispatcher.getPayInfo().setPayAmount(paymodeDispatcher.getPayInfo().getOrderAmount());
        paymodeDispatcher.getPayFlowCenter().submitBaiduBeanPay(
                paymodeDispatcher,
                paymodeDispatcher.getPayInfo(),
                paymodeDispatcher.getPayChannelController().getSelectedChannel(),
                paymodeDispatcher.getPayItem(),
                getOrCreatePayRecord(),
                viewControllerManager);
    }

    /**
     * 代金券与百度币合并支付
     * @param voucher
     * @param modifyAmount		需支付的金额
     */
    private void submitVoucherMergePay(
            Voucher voucher, long modifyAmount) {
        // Unlike the full voucher payment, the pay amount here is modifyAmount, the part still to
        // be paid, not the order amount.
        PayMode record = getOrCreatePayRecord();
        record.merge(voucher.getPayMode());
        paymodeDispatcher.getPayInfo().setPayAmount(modifyAmount);
        paymodeDispatcher.getPayFlowCenter().submitVoucherMergePay(
                paymodeDispatcher,
                paymodeDispatcher.getPayInfo(),
                paymodeDispatcher.getPayChannelController().getSelectedChannel(),
                paymodeDispatcher.getPayItem(),
                paymodeDispatcher.getSelectedPayMode(),
                viewControllerManager);
    }

    /**
     * 酷点与百度币合并支付
     * @param kudian
     * @param modifyAmount		需支付的金额
     */
    private void submitKudianMergePay(
            Kudian kudian, long modifyAmount) {
        PayMode record = getOrCreatePayRecord();
        record.merge(kudian.getPayMode());
        paymodeDispatcher.getPayInfo().setPayAmount(modifyAmount);
        paymodeDispatcher.getPayFlowCenter().submitKudianMergePay(
                paymodeDispatcher,
                paymodeDispatcher.getPayInfo(),
                paymodeDispatcher.getPayChannelController().getSelectedChannel(),
                paymodeDispatcher.getPayItem(),
                paymodeDispatcher.getSelectedPayMode(),
                viewControllerManager);
    }

    /**校验后使用给定数量的百度币支付*/
    public void payWithBaiduBean(int baiduBean) {
        // When the count is not positive, nothing is submitted and the balance amount is left as
        // it was.
        if (!PayAmountUtils.checkAmountPositive(paymodeDispatcher.getContext(), baiduBean))
            return;
        applyBaiduBeanBalance(baiduBean);
    }

    private void applyBaiduBeanBalance(int baiduBean) {
        // The bean count is converted through AccountBalance.ofBaiduBean and balanceInCents and
        // stored as the balance amount before submitting, so the bean submission sees it.
        long balance = PayAmountUtils.balanceInCents(
                AccountBalance.ofBaiduBean(baiduBean));
        paymodeDispatcher.getPayInfo().setBalanceAmount(balance);
        submitBaiduBeanPay();
    }

    public long getSelectedAmount() {
        // Only the three partial states yield an amount: the bean shortfall, or the voucher or
        // kudian remainder; any other state returns 0.
        int amountState = payViewDispatcher.computeState();
        long selectedAmount = 0;
        if (amountState == AccountAmountPayViewDispatcher.STATE_BEAN_PARTIAL) {
            selectedAmount = payViewDispatcher.getBalanceShortfall();
        } else if (payViewDispatcher.computeState() == AccountAmountPayViewDispatcher.STATE_VOUCHER_PARTIAL) {
            selectedAmount = payViewDispatcher.getVoucherRemain();
        } else if (payViewDispatcher.computeState() == AccountAmountPayViewDispatcher.STATE_KUDIAN_PARTIAL) {
            selectedAmount = payViewDispatcher.getKudianRemain();
        }
        return selectedAmount;
    }

    public void payWithChannel(PayChannel payChannel) {
        // The amount is read before the record is touched; getSelectedAmount depends only on the
        // view dispatcher.
        long selectedAmount = getSelectedAmount();

        // The record is created before recordSelectedPayment, so the voucher or kudian merge lands
        // in the same object passed to submitChannelPay.
        PayMode payMode = getOrCreatePayRecord();
        recordSelectedPayment(payViewDispatcher.computeState());

        paymodeDispatcher.getPayFlowCenter().submitChannelPay(
                paymodeDispatcher.getPayInfo(),
                payChannel,
                paymodeDispatcher.getPayItem(),
                payMode,
                needsExtraPayment(),
                resolvePayType(payViewDispatcher.computeState()),
                selectedAmount,
                viewControllerManager);
    }

    private boolean needsExtraPayment() {
        // True exactly for the three partial states, the same states for which getSelectedAmount
        // can return a non-zero amount.
        return payViewDispatcher.computeState() == AccountAmountPayViewDispatcher.STATE_BEAN_PARTIAL ||
                payViewDispatcher.computeState() == AccountAmountPayViewDispatcher.STATE_VOUCHER_PARTIAL ||
                payViewDispatcher.computeState() == AccountAmountPayViewDispatcher.STATE_KUDIAN_PARTIAL;
    }

    private void recordSelectedPayment(int paymentState) {
        // Only voucher and kudian partial states add a pay mode; the bean partial state and all
        // other states leave the record unchanged.
        switch (paymentState) {
            case AccountAmountPayViewDispatcher.STATE_VOUCHER_PARTIAL: {
                Voucher voucher = payViewDispatcher.getSelectedVoucher();
                getOrCreatePayRecord().merge(voucher.getPayMode());
                break;
            }
            case AccountAmountPayViewDispatcher.STATE_KUDIAN_PARTIAL: {
                Kudian kudian = payViewDispatcher.getSelectedKudian();
                getOrCreatePayRecord().merge(kudian.getPayMode());
                break;
            }
        }
    }

    private PayType resolvePayType(int paymentState) {
        // Only the bean partial state maps to BALANCE; the voucher and kudian partial states and
        // every other state return null.
        PayType payType = null;
        switch (paymentState) {
            case AccountAmountPayViewDispatcher.STATE_BEAN_PARTIAL: {
                payType = PayType.BALANCE;
                break;
            }
            case AccountAmountPayViewDispatcher.STATE_VOUCHER_PARTIAL:
            case AccountAmountPayViewDispatcher.STATE_KUDIAN_PARTIAL: {
                break;
            }
        }
        return payType;
    }

    private PayMode getOrCreatePayRecord() {
        // Creates and stores the pay mode once, from the notices' promotion, so later merges add
        // to one shared record.
        if (paymodeDispatcher.getSelectedPayMode() == null) {
            paymodeDispatcher.setSelectedPayMode(new PayMode().merge(paymodeDispatcher.getCurrentPayMode()));
        }
        // The record lives on the paymode dispatcher, so every merge made here changes the object
        // that other components read through getSelectedPayMode.
        return paymodeDispatcher.getSelectedPayMode();
    }

    public boolean isPayInProgress() {
        // True when the pay view should be shown or when only balance payment applies, as reported
        // by the view dispatcher.
        return payViewDispatcher.shouldShowPayView() || payViewDispatcher.isBalancePayOnly();
    }

    public void release() {

    }
}
