/*
 * Pays from the Baidu bean balance as a PayFlow step. execute shows loading, submits the first
 * item of the inherited payChannel through PayAction, and turns the asynchronous answer into a
 * completed success or failure, or an error dialog. The dispatcher supplies the context and the
 * loading view throughout.
 */
package com.baidu.platformsdk.pay.channel.baidubean;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PayAction;
import com.baidu.platformsdk.analytics.EventBuilder;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.flow.PayFlow;
import com.baidu.platformsdk.pay.coder.AccountBalanceResult;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.pay.result.ResultState;

public class BaiduBeanChannel extends PayFlow {
	private static final String CHANNEL_NAME = "BaiduBean";

	private PaymodeViewControllerDispatcher dispatcher;

	private AccountBalanceResult result;

	public BaiduBeanChannel(PaymodeViewControllerDispatcher dispatcher) {
		super(BaiduBeanChannel.CHANNEL_NAME);
		this.dispatcher = dispatcher;
	}

	@Override
	public void execute() {

		dispatcher.showLoading();
		PayDialogs.showPayMessage(getClass(), extraInfo);

		// payChannel must hold at least one item. A false return means the request did not start,
		// so loading is hidden below instead of in the callback.
		boolean success = PayAction.startAction(dispatcher.getContext(), (PayChannel) payChannel.getItems().get(0),
				extraInfo, channelInfo, payOrder,
				new ICallback<AccountBalanceResult>() {
					@Override
					public void onCallback(int what, String message, AccountBalanceResult obj) {

						String info = "";
						dispatcher.hideLoading();

						TagRecorder.onTag(dispatcher.getContext(),
								EventBuilder.create(226)
								.setSuccess(false));

						// Code 0 completes as success, and other codes that PayCodeUtils accepts
						// complete as fail, both with the balance message or empty text. Any other
						// code only shows an error dialog, and complete is not called.
						if (what == 0) {
							result = obj;

							if (result != null) {
								info = result.getMessage();
							}

							complete(ResultState.success, message, info);
						} else if (PayCodeUtils.isValidCode(what)) {
							result = obj;

							if (result != null) {
								info = result.getMessage();
							}

							complete(ResultState.fail, message, info);
						} else {
							PayDialogs.showErrorDialog(dispatcher.getContext());
						}
					}
				});

		if (!success) {
			dispatcher.hideLoading();
			PayDialogs.showFailureDialog(dispatcher.getContext());
		} else {
			TagRecorder.onTag(dispatcher.getContext(),
					EventBuilder.create(225)
					.setSuccess(true));
		}
	}
}
