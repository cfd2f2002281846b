/*
 * Runs WeChat wallet payment. start records a statistic, then requests the order at once for a
 * priced order, or first shows a PayAmountController to pick an amount. requestOrder sends the
 * installed WeChat plugin versions with the order request. Its callback launches payment, offers
 * to install or upgrade the WeChat pay plugin, or ends the flow. performPay uses the cloud-game
 * payment page when ProtocolConstants.cloudGame is set and BDPWXPaySDK otherwise, and both paths
 * end in finishPay. The callbacks share the controller and order fields, so start must run first.
 */
package com.baidu.platformsdk.pay.channel.weixin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.baidu.operationsdk.BDGameSDK;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PayAction;
import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.analytics.EventBuilder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.pay.channel.controller.OnPayMoneySelectCompleteListener;
import com.baidu.platformsdk.pay.channel.controller.PayAmountController;
import com.baidu.platformsdk.pay.channel.flow.PayFlow;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.pay.result.ResultState;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.StatRecorder;
import com.baidu.platformsdk.utils.ResUtil;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.wxpay.BDPWXPaySDK;
import com.baidu.platformsdk.wxpay.BDPWXPayVersion;
import com.baidu.platformsdk.wxpay.IPayCallback;

import java.util.Hashtable;

public class WeixinWalletChannel extends PayFlow {

    private static final String CHANNEL_NAME = "WeixinWallet";

    /**
     * Created in startWechatPay; it also supplies the Context and Activity for dialogs, toasts and
     * analytics.
     */
    private PayAmountController controller;
    /**
     * Replaced by every order response, successful or not, so downloadPlugin can read the upgrade
     * data after code 386101.
     */
    private WeixinOrderResult order;

    public WeixinWalletChannel() {
        super(CHANNEL_NAME);
    }

    @Override
    public void start() {
        startWechatPay();
    }

    private void startWechatPay() {
    	
    	StatRecorder.getInstance(manager.getActivity()).record("pay_wechat");

        controller = new PayAmountController(manager);

        // A priced order goes straight to requestOrder; otherwise the request starts from the
        // amount picker's listener.
        if (payOrder.isPriced()) {
            // 定额
            LogUtils.logDebug(WeixinWalletChannel.class.getSimpleName(), "fix pay");
            startFixPay();

        } else {
            // 不定额
            LogUtils.logDebug(WeixinWalletChannel.class.getSimpleName(), "nofix pay");
            startNoFixPay();
        }
    }

    private void startFixPay() {
        applyAmount();
        requestOrder();
    }

    private void startNoFixPay() {
        showPayMoneySelect();
    }

    private void requestOrder() {
        controller.showLoading();

        PayDialogs.logOrder(getClass(), payOrder);
        // The versions are read once and kept final so the callback can also choose between
        // install and upgrade. Each number is turned into a string with + "" for the request.
        final BDPWXPayVersion version = BDPWXPaySDK.getBDPWXPayVersion(controller.getContext());
        // If the request is not sent, loading is hidden and a dialog is shown here; tag 213 is
        // recorded only for a sent request.
        if (!PayAction.requestWeixinOrder(controller.getContext(), channel, payExtra, channelInfo, extraInfo, payOrder,
                version.getWeiXinPlugInSDKVersion() + "",
                version.getWeiXinPlugInVersion() + "",
                version.getWeiXinVersion() + "",
                new ICallback<WeixinOrderResult>() {
                    @Override
                    public void onCallback(int resultCode, final String resultMessage, WeixinOrderResult data) {
                    	LogUtils.logDebug(WeixinWalletChannel.class.getSimpleName(), "requestOrder .. onCallback resultCode:" + resultCode);
                        controller.hideLoading();
                        // Stored before branching so the failure paths and downloadPlugin can use
                        // its serial and upgrade data.
                        order = data;

                        if (resultCode == 0) {
                            performPay();

                        } else if (resultCode == 386101) {
                            // 需要安装或者升级微信支付控件
                            final Context context = controller.getContext();
                            String message;
                            final String buttonName;
                            // A plugin version above 0 selects the upgrade texts; 0 or below
                            // selects the install texts.
                            if (version.getWeiXinPlugInVersion() > 0) {
                                // 符合升级条件
                                message = ResUtil.getString(context, "bdp_paycenter_weixin_app_need_update");
                                buttonName = ResUtil.getString(context, "bdp_paycenter_weixin_app_update");
                                
                            } else {
                                // 符合安装条件
                                message = ResUtil.getString(context, "bdp_paycenter_weixin_app_not_installed");
                                buttonName = ResUtil.getString(context, "bdp_paycenter_weixin_app_install");
                            }

                            final ConfirmDialog dialog = new ConfirmDialog(controller.getActivity());
                            StatRecorder.getInstance(manager.getActivity()).record("pay_wechat_install");
                            dialog.setButtonA(ResUtil.getString(context, "bdp_paycenter_weixin_pay_by_others"), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();

                                    // Only a non-priced order goes back to the amount picker. A
                                    // priced order never showed the picker, so the dialog just
                                    // closes.
                                    if (!payOrder.isPriced()) {
                                        controller.showPrevious(null);
                                    }
                                    StatRecorder.getInstance(manager.getActivity()).record("pay_wechat_install_cancel");
                                }
                            }, ConfirmDialog.ButtonType.notSuggestion)
                                    .setButtonB(buttonName
                                            , new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialog.dismiss();

                                                    // 下载插件，准备支付
                                                    downloadPlugin();
                                                    StatRecorder.getInstance(manager.getActivity()).record("pay_wechat_install_begin");
                                                }
                                            }
                                    ).setContent(message);
                            dialog.show();
                            
                            // 【画面】微信支付 - 微信控件未安装弹出框
                            TagRecorder.onTag(controller.getContext(), EventBuilder.create(214).setSuccess(false));

                        } else if (resultCode == 386102) {
                            ToastUtils.show(controller.getContext(), resultMessage);
                            // Code 386102 shows the server's message and, like the cancel button,
                            // returns only a non-priced order to the picker.
                            if (!payOrder.isPriced()) {
                                controller.showPrevious(null);
                            }
                            
                            // 【画面】微信支付 - 微信控件未安装弹出框
                            TagRecorder.onTag(controller.getContext(), EventBuilder.create(214).setSuccess(false));

                        } else if (PayCodeUtils.isFailCode(resultCode)) {
                            // Only fail codes end the flow. Any remaining code shows the
                            // request-failed dialog and leaves the flow open.
                            finishPay(ResultState.fail, resultMessage, order == null ? "": order.getCashOrderSerial());

                        } else {
                            PayDialogs.showRequestFailed(controller.getContext());
                            
                            // 【画面】微信支付 - 微信控件未安装弹出框
                            TagRecorder.onTag(controller.getContext(), EventBuilder.create(214).setSuccess(false));
                        }
                    }
                })) {
            controller.hideLoading();
            PayDialogs.showRequestNotSent(controller.getContext());
        } else {
        	TagRecorder.onTag(controller.getContext(), EventBuilder.create(213).setSuccess(true));
        }
    }

    private void downloadPlugin() {
        LogUtils.logDebug(WeixinWalletChannel.class.getSimpleName(), "downloadPlugin .");
        // Without an order or an upgrade URL nothing can be downloaded, so the pay ends as failed,
        // with the serial if an order exists.
        if (order == null || TextUtils.isEmpty(order.getUpgradeUrl())) {
            finishPay(ResultState.fail, null, order == null ? "" : order.getCashOrderSerial());
            return;
        }

        // 下载插件
        TagRecorder.onTag(controller.getContext(), TagCodes.of(79));

        controller.loadStatusShow(null);
        // The callback only hides the loading status; it neither calls finishPay nor requests the
        // order again.
        BDPWXPaySDK.updateApp(controller.getContext(), order.getUpgradeVersion(), order.getUpgradeUrl(), new IPayCallback() {
            @Override
            public void onCallback(int resultCode, String resultMessage) {
                controller.loadStatusHide();
            }
        });
    }

    protected void performPay() {
        LogUtils.logDebug(WeixinWalletChannel.class.getSimpleName(), "performPay .");
        // Without an order or a parameter string the pay ends as failed before any SDK call.
        if (order == null || TextUtils.isEmpty(order.getParameter())) {
            finishPay(ResultState.fail, null, order == null ? "" : order.getCashOrderSerial());
            return;
        }


        if (ProtocolConstants.cloudGame) {
            // Cloud-game payment goes through BDGameSDK's payment page, given the serial, the
            // total cents and the parameter.
            boolean rs = BDGameSDK.getInstance(controller.getContext()).launchPaymentPage(order.getCashOrderSerial(), payOrder.getTotalPriceCent(), order.getParameter());
            if (rs) {
                // toResultCode(1) falls into the default case, so a launched page finishes as
                // ResultState.submit, not success.
                finishPay(toResultCode(1), "", order == null ? "" : order.getCashOrderSerial());
            } else {
                finishPay(ResultState.fail, ResUtil.getString(controller.getContext(), "bdp_paycenter_cloud_game_pay_fail"), order == null ? "" : order.getCashOrderSerial(), 0);
            }
            // The statistic and the BI event are recorded whether or not the page launched.
            StatRecorder.getInstance(controller.getContext()).record("cloud_pay_wechat");
            Hashtable<String, String> extraMap = new Hashtable<>();
            extraMap.put("actionname", "cloud_pay_wechat");
            BiRecorder.record("sdkvdetail", extraMap);
        } else {
            BDPWXPaySDK.pay(controller.getActivity(), order.getParameter(), new IPayCallback() {
                @Override
                public void onCallback(int resultCode, String resultMessage) {
                    // For the non-cloud path this callback is the only place the pay finishes.
                    finishPay(toResultCode(resultCode), resultMessage, order == null ? "" : order.getCashOrderSerial());
                }
            });
        }
    }

    /**
     * Maps BDPWXPaySDK codes: 0 is success, 2 is fail and 3 is cancel; any other code, such as 1,
     * becomes submit.
     */
    protected ResultState toResultCode(int resultCode) {
        switch (resultCode) {
            case 0:
                return ResultState.success;
            case 2:
                return ResultState.fail;
            case 3:
                return ResultState.cancel;
            default:
                return ResultState.submit;
        }
    }

    private void showPayMoneySelect() {
        LogUtils.logDebug(WeixinWalletChannel.class.getSimpleName(), "showPayMoneySelectView .");

        controller.setOnPayMoneyListener(new OnPayMoneySelectCompleteListener() {
            @Override
            public void onPayMoney(long priceCents) {
            	// 选择金额统计
                TagRecorder.onTag(controller.getContext(), TagCodes.of(56));

                // Both totals take the chosen cents, so a 1000-cent choice requests an order with
                // 1000 cents total and 1000 paid.
                payOrder.setTotalPriceCent(priceCents);
                payOrder.setPaidCents(priceCents);

                LogUtils.logDebug(WeixinWalletChannel.class.getSimpleName(), "onPayMoney ." + priceCents);

                requestOrder();
            }
        });
        // The picker's default and bounds come from the channel, and the exchange rate comes from
        // payOrder.
        controller.setAmountRange(channel.getDefaultAmount(), channel.getMinAmount(), channel.getMaxAmount());
        controller.setExchangeRate(payOrder);
        controller.setTitle(payChannel.getName());
        manager.showNext(controller, null);
    }

}
