/*
 * Chooses, starts and keeps the one pay flow that is current for a cashier choice. For a
 * third-party channel, startChannelPay looks up a maker in a static table by the channel's name.
 * It builds a fresh PayFlow, hands it the order, channel, manager and amount settings through
 * setters, and runs execute. Only then does it store the flow, releasing whatever flow was stored
 * before. The bean, voucher and merged-pay entries build their flow classes directly, and the
 * submit methods only forward to these start methods. reset releases the current flow and drops
 * the dispatcher.
 */
package com.baidu.platformsdk.pay.channel.flow;

import android.content.Context;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.PayChannelHelper;
import com.baidu.platformsdk.pay.channel.ali.AliPayFlow;
import com.baidu.platformsdk.pay.channel.baidubean.BaiduBeanChannel;
import com.baidu.platformsdk.pay.channel.baidubeanvoucher.BeanVoucherPayController;
import com.baidu.platformsdk.pay.channel.kucoin91bean.KubiChannel;
import com.baidu.platformsdk.pay.channel.mobilecard.MobileCardFlow;
import com.baidu.platformsdk.pay.channel.voucher.VoucherChannel;
import com.baidu.platformsdk.pay.channel.yibao.cashcard.CashCardPayFlow;
import com.baidu.platformsdk.pay.channel.yibao.creditcard.CreditCardPayFlow;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.pay.model.PayInfo;
import com.baidu.platformsdk.pay.model.PayMode;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayType;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.StatRecorder;

import java.util.HashMap;

public class PayFlowCenter {
    /**
     * The flow started last, held so closeFlow can release it when the next flow starts or on
     * reset.
     */
    private PayFlow payFlow;
    /**
     * Read only through the getter; the start methods take their own dispatcher argument and never
     * read this field.
     */
    private PaymodeViewControllerDispatcher dispatcher;

    // flow maker
    private static HashMap<String, FlowMaker> flowMakers = new HashMap<String, PayFlowCenter.FlowMaker>();

    /**
     * Factory base whose create returns null, so each registered maker overrides it. A new flow
     * object is made on each call, so no flow state carries over between pays.
     */
    private static class FlowMaker {

        PayFlow create() {
            return null;
        }
    }

    static {
        // Keys are matched against PayChannel.getChannelName in startChannelPay by exact,
        // case-sensitive string equality; a name not put in this table gets the
        // unsupported-channel tip instead of a flow.
        flowMakers.put("AliPay", new FlowMaker() {

            @Override
            PayFlow create() {
                return new AliPayFlow();
            }
        });

        flowMakers.put("Mo9Pay", new FlowMaker() {

            @Override
            PayFlow create() {
                return new com.baidu.platformsdk.pay.channel.mo9.Mo9PayFlow();
            }
        });

        flowMakers.put("TencentPay", new FlowMaker() {

            @Override
            PayFlow create() {
                return new com.baidu.platformsdk.pay.channel.tencent.TencentWapChannel();
            }
        });

        flowMakers.put("RechargeCardPay", new FlowMaker() {

            @Override
            PayFlow create() {
                return new MobileCardFlow();
            }
        });

        flowMakers.put("QuickPay", new FlowMaker() {

            @Override
            PayFlow create() {
                return new CreditCardPayFlow();
            }
        });

        flowMakers.put("Bean91Pay", new FlowMaker() {

            @Override
            PayFlow create() {
                return new com.baidu.platformsdk.pay.channel.kucoin91bean.Bean91Channel();
            }
        });

        flowMakers.put("KubiPay", new FlowMaker() {

            @Override
            PayFlow create() {
                return new KubiChannel();
            }
        });

        flowMakers.put("GameCardPay", new FlowMaker() {

            @Override
            PayFlow create() {
                return new com.baidu.platformsdk.pay.channel.gamecard.GameCardPayFlow();
            }
        });

        flowMakers.put("QQWalletPay", new FlowMaker() {

            @Override
            PayFlow create() {
                return new com.baidu.platformsdk.pay.channel.qqwallet.QQWalletPayFlow();
            }
        });

        flowMakers.put("WeixinWallet", new FlowMaker() {

            @Override
            PayFlow create() {
                return new com.baidu.platformsdk.pay.channel.weixin.WeixinWalletChannel();
            }
        });
        flowMakers.put("YiBaoCashCardPay", new FlowMaker() {

            @Override
            PayFlow create() {
                return new CashCardPayFlow();
            }
        });
    }

    public void setDispatcher(PaymodeViewControllerDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public PaymodeViewControllerDispatcher getDispatcher() {
        return this.dispatcher;
    }

    /**
     * Returns false when any of order, channel or manager is null. The error dialog needs the
     * manager's activity, so with a null manager the check fails without showing anything.
     */
    private boolean validatePayArgs(PayOrder orderInfo, PayChannel channel, ViewControllerManager manager) {
        boolean isValid = true;
        if (orderInfo == null || channel == null || manager == null) {
            isValid = false;
        }

        if (!isValid && manager != null) {
            PayDialogs.showArgsError(manager.getActivity());
        }

        return isValid;
    }

    /*
     * run a channel pay flow
     */
    public void startChannelPay(final PayOrder orderInfo, PayChannel payChannel, PayInfo channelInfo, PayMode extraInfo,
            boolean useOrderAmount, PayType payType, long amount, ViewControllerManager manager) {
        if (!validatePayArgs(orderInfo, payChannel, manager)) {
            return;
        }

        // find payflow
        String name = payChannel.getChannelName();
        FlowMaker maker = null;
        maker = flowMakers.get(name);

        // Example: a channel whose name is not a key of flowMakers yields a null maker, so no flow
        // is built and the current flow is left as it was.
        if (maker == null) {
            PayDialogs.showTip(manager.getActivity(), "bdp_paycenter_tips_un_opay_channel_version");
            return;
        }

        // start payflow
        PayFlow flow = maker.create();

        // All setters run before execute, because execute's channel check and the flow's start
        // read the manager, channel and order fields.
        flow.setManager(manager);
        flow.setPayOrder(orderInfo);
        flow.setPayChannel(payChannel);
        flow.setChannelInfo(channelInfo);
        flow.setExtraInfo(extraInfo);
        flow.setFlowCenter(this);
        // These two decide the paid cents in PayFlow.applyAmount: with useOrderAmount false the
        // order total is paid, with it true the given amount is paid.
        flow.setUseOrderAmount(useOrderAmount);
        flow.setPayExtra(payType);
        flow.setAmount(amount);

        // execute may stop at the channel check with a toast; the flow is stored below either way.
        flow.execute();

        // Stored after execute, so the previous flow's release runs after the new flow has already
        // started.
        replaceFlow(flow);

        // Runs for every flow that got past the maker lookup, whether or not execute passed its
        // channel check.
        PayChannelHelper.handlePay(manager.getActivity(), payChannel);
    }

    /*
     * run a baiduBean pay
     */
    public void startBaiduBeanPay(PaymodeViewControllerDispatcher dispatcher, final PayOrder orderInfo,
            PayChannel payChannel, PayInfo channelInfo, PayMode extraInfo, ViewControllerManager manager) {
        if (!validatePayArgs(orderInfo, payChannel, manager)) {
            return;
        }

        // No amount setters are called on this path, so useOrderAmount stays false and amount
        // stays 0 in this flow.
        BaiduBeanChannel flow = new BaiduBeanChannel(dispatcher);

        flow.setManager(manager);
        flow.setPayOrder(orderInfo);
        flow.setPayChannel(payChannel);
        flow.setChannelInfo(channelInfo);
        flow.setExtraInfo(extraInfo);
        flow.setFlowCenter(this);

        flow.execute();

        replaceFlow(flow);
    }

    public void startVoucherPay(PaymodeViewControllerDispatcher dispatcher, final PayOrder mOrderInfo,
            PayInfo channelInfo, PayMode extraInfo, ViewControllerManager manager) {
        // No argument check runs on this path; the manager is used at once for the stat event.
        StatRecorder.getInstance((Context) manager.getActivity()).onEvent("pay_voucher");
        VoucherChannel flow = new VoucherChannel(dispatcher, 0);

        flow.setManager(manager);
        flow.setPayOrder(mOrderInfo);
        // A null channel passes PayFlow.checkChannel only when the flow has no channel key.
        flow.setPayChannel(null);
        flow.setChannelInfo(channelInfo);
        flow.setExtraInfo(extraInfo);
        flow.setFlowCenter(this);

        flow.execute();

        replaceFlow(flow);
    }

    public void startKudianPay(PaymodeViewControllerDispatcher dispatcher, final PayOrder mOrderInfo,
            PayInfo channelInfo, PayMode extraInfo, ViewControllerManager manager) {
        StatRecorder.getInstance((Context) manager.getActivity()).onEvent("pay_kudian");
        // Same steps as startVoucherPay, with 1 instead of 0 and a different stat event.
        VoucherChannel flow = new VoucherChannel(dispatcher, 1);

        flow.setManager(manager);
        flow.setPayOrder(mOrderInfo);
        flow.setPayChannel(null);
        flow.setChannelInfo(channelInfo);
        flow.setExtraInfo(extraInfo);
        flow.setFlowCenter(this);

        flow.execute();

        replaceFlow(flow);
    }

    /*
     * run a baiduBeanVoucher pay
     */
    public void startBaiduBeanVoucherPay(PaymodeViewControllerDispatcher dispatcher, final PayOrder orderInfo,
            PayChannel payChannel, PayInfo channelInfo, PayMode extraInfo, ViewControllerManager manager) {
        if (!validatePayArgs(orderInfo, payChannel, manager)) {
            return;
        }

        BeanVoucherPayController flow = new BeanVoucherPayController(dispatcher);

        flow.setManager(manager);
        flow.setPayOrder(orderInfo);
        flow.setPayChannel(payChannel);
        flow.setChannelInfo(channelInfo);
        flow.setExtraInfo(extraInfo);
        flow.setFlowCenter(this);

        flow.execute();

        replaceFlow(flow);
    }

    /*
     * run a baiduBeanVoucher pay
     */
    public void startBaiduBeanVoucherPayAlt(PaymodeViewControllerDispatcher dispatcher, final PayOrder orderInfo,
            PayChannel payChannel, PayInfo channelInfo, PayMode extraInfo, ViewControllerManager manager) {
        // Same steps and flow class as startBaiduBeanVoucherPay; submitKudianMergePay reaches this
        // one and submitVoucherMergePay the other.
        if (!validatePayArgs(orderInfo, payChannel, manager)) {
            return;
        }

        BeanVoucherPayController flow = new BeanVoucherPayController(dispatcher);

        flow.setManager(manager);
        flow.setPayOrder(orderInfo);
        flow.setPayChannel(payChannel);
        flow.setChannelInfo(channelInfo);
        flow.setExtraInfo(extraInfo);
        flow.setFlowCenter(this);

        flow.execute();

        replaceFlow(flow);
    }

    /**
     * The submit methods add no logic; each forwards its arguments unchanged to the matching start
     * method.
     */
    public void submitChannelPay(PayOrder orderInfo, PayChannel payChannel, PayInfo channelInfo, PayMode extraInfo,
            boolean useOrderAmount, PayType payType, long amount, ViewControllerManager manager) {
        startChannelPay(orderInfo, payChannel, channelInfo, extraInfo, useOrderAmount, payType, amount, manager);
    }

    public void submitBaiduBeanPay(PaymodeViewControllerDispatcher dispatcher, PayOrder orderInfo,
            PayChannel payChannel, PayInfo channelInfo, PayMode extraInfo, ViewControllerManager manager) {
        startBaiduBeanPay(dispatcher, orderInfo, payChannel, channelInfo, extraInfo, manager);
    }

    public void submitVoucherPay(PaymodeViewControllerDispatcher dispatcher, PayOrder orderInfo,
            PayInfo channelInfo, PayMode extraInfo, ViewControllerManager manager) {
        startVoucherPay(dispatcher, orderInfo, channelInfo, extraInfo, manager);
    }

    public void submitKudianPay(PaymodeViewControllerDispatcher dispatcher, PayOrder orderInfo,
            PayInfo channelInfo, PayMode extraInfo, ViewControllerManager manager) {
        startKudianPay(dispatcher, orderInfo, channelInfo, extraInfo, manager);
    }

    public void submitVoucherMergePay(PaymodeViewControllerDispatcher dispatcher, PayOrder orderInfo,
            PayChannel payChannel, PayInfo channelInfo, PayMode extraInfo, ViewControllerManager manager) {
        startBaiduBeanVoucherPay(dispatcher, orderInfo, payChannel, channelInfo, extraInfo, manager);
    }

    public void submitKudianMergePay(PaymodeViewControllerDispatcher dispatcher, PayOrder orderInfo,
            PayChannel payChannel, PayInfo channelInfo, PayMode extraInfo, ViewControllerManager manager) {
        startBaiduBeanVoucherPayAlt(dispatcher, orderInfo, payChannel, channelInfo, extraInfo, manager);
    }

    /**
     * The cashier is in front again (back from a pay page or app). Nothing waits here: each flow
     * reports through its own callbacks.
     */
    public void resume() {
    }

    /*
     * reset
     */
    public void reset() {
        // Releases the current flow first, then drops the dispatcher, so getDispatcher returns
        // null until setDispatcher is called again.
        closeFlow();

        if (this.dispatcher != null) {
            this.dispatcher = null;
        }
    }

    public void closeFlow() {
        // Does nothing when no flow is stored; otherwise it releases and clears the field, so a
        // second call does nothing.
        if (payFlow != null) {
            LogUtils.logClassMessage(this.getClass(), "destory mPayFlow " + payFlow);

            // destroy
            payFlow.release();
            payFlow = null;
        }
    }

    /**
     * Every start method that builds a flow ends here, so at most one flow is held at a time.
     */
    private void replaceFlow(PayFlow flow) {
        closeFlow();

        payFlow = flow;
    }
}
