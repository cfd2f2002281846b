/*
 * Runs one Alipay payment per call and reports its outcome through an AsyncCallbackController.
 * pay2 builds a manager and starts it. The blocking PayTask.pay call runs on a new thread and
 * posts either its raw result or a failure code to a Handler. The Handler hides the loading view,
 * parses the result status and maps it to a ResultState. checkAccount is a separate background
 * probe that never touches that Handler.
 */
package com.baidu.platformsdk.pay.channel.ali;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.pay.channel.controller.AsyncCallbackController;
import com.baidu.platformsdk.pay.result.ResultState;
import com.baidu.platformsdk.utils.LogUtils;

@SuppressLint("HandlerLeak")
public class AlipayManager {

	/*
	 * 用于封装支付宝支付任务的Activity
	 */
	private Activity activity;

	/*
	 * 支付宝支付的订单信息
	 */
	private String orderInfo;

	/*
	 * 支付宝支付结果回调
	 */
	private AsyncCallbackController<String> callback;

	private AlipayManager(Activity activity, String orderInfo, AsyncCallbackController<String> callback) {
		this.activity = activity;
		this.orderInfo = orderInfo;
		this.callback = callback;
	}

	public static synchronized void pay2(Activity activity, String orderInfo,
			AsyncCallbackController<String> callback) {
		// With empty order info the caller gets a fail result with a localized message and no
		// payment starts. A null callback means nothing is reported.
		if (TextUtils.isEmpty(orderInfo)) {
			if (callback != null) {
				callback.callback(ResultState.fail, activity.getResources().getString(
						ResourceHelper.getStringId(activity, "bdp_null_orderinfo")));
			}
		} else {
			AlipayManager alipay = new AlipayManager(activity, orderInfo, callback);
			alipay.startPay();
		}
	}

	private void startPay() {
		if (TextUtils.isEmpty(orderInfo)) {
			callback.callback(
					ResultState.fail,
					activity.getResources().getString(
							ResourceHelper.getStringId(activity, "bdp_null_orderinfo")));
			return;
		}

		// 1. 回调为空时直接返回
		if (callback == null) {
			return;
		}

		// 2. 显示付款加载框
		callback.loadingShow(activity.getResources().getString(
				ResourceHelper.getStringId(activity, "bdp_payment_process_paying")));

		// 3. 在子线程中拉起支付宝支付，结果交给handler处理
		new Thread() {
			@Override
			public void run() {
				try {
					PayTask alipay = new PayTask(activity);
					String result = alipay.pay(orderInfo, true);

					Message msg = new Message();
					// 1: 拿到支付宝返回结果
					msg.what = 1;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (Exception e) {
					// 5: 拉起支付宝进行支付错误
					handler.sendEmptyMessage(5);
				}
			}
		}.start();
	}

	/**
	 * The no-argument constructor runs during construction, so the Handler binds to the Looper of
	 * the thread calling pay2. That thread must have a Looper, as the main thread does, or
	 * construction throws.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// 1. 隐藏掉界面上正在加载的蒙板
				callback.loadingHide();
				// 2. 解析支付宝返回信息
				String resultString = (String) msg.obj;
				int what;
				switch (msg.what) {
				case 1:
					try {
						// 获取trade的交易信息
						String tradeMessage = resultString;
						LogUtils.logDebug("Alipay trade message", tradeMessage);
						// 获取trade的交易状态
						int statusIndex = tradeMessage.indexOf("resultStatus=");
						int statusStartIndex = "resultStatus={".length();
						int statusEndIndex = tradeMessage.indexOf("};memo=");
						what = statusIndex + statusStartIndex;
						String status = tradeMessage.substring(what, statusEndIndex);
						LogUtils.logMessage("Alipay trade status", status);

						// 分情况处理各种返回结果
						if (status.equals("9000")) {
							// 处理成功时的处理情况
							callback.callback(
									ResultState.success,
									activity.getResources().getString(
											ResourceHelper.getStringId(activity, "bdp_passport_pay")));
						} else if (status.equals("8000")) {
							// 处理中的处理情况
							callback.callback(
									ResultState.submit,
									activity.getResources().getString(
											ResourceHelper.getStringId(activity, "bdp_passport_pay_submit")));
						} else {
							// 开始提取错误的信息，用于回调
							String msgMemo = null;
							if (status.equals("6001")) {
								// 处理取消时的处理情况
								try {
									// The memo is the text inside the first brace pair after
									// memo=, so memo={abc} gives abc. If it cannot be cut out,
									// msgMemo stays null and is passed on as it is.
									int memoIndex = tradeMessage.indexOf("memo=");
									int sMemo = tradeMessage.indexOf("{", memoIndex);
									int ePemo = tradeMessage.indexOf("}", sMemo);
									msgMemo = tradeMessage.substring(sMemo + 1, ePemo);
								} catch (Exception e) {
								}

								callback.callback(ResultState.cancel, msgMemo);
							} else {
								try {
									int memoIndex = tradeMessage.indexOf("memo=");
									int sMemo = tradeMessage.indexOf("{", memoIndex);
									int ePemo = tradeMessage.indexOf("}", sMemo);
									msgMemo = tradeMessage.substring(sMemo + 1, ePemo);
								} catch (Exception e) {
								}

								// 处理错误的情况
								callback.callback(ResultState.fail, msgMemo);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						callback.callback(ResultState.submit, null);
					}
					break;
				case 5:
					// 拉起支付宝失败
					callback.callback(ResultState.fail, null);
					break;
				// startPay only ever posts codes 1 and 5.
				default:
					// 其他情况按已提交处理
					callback.callback(ResultState.submit, null);
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public interface OnAlipayAccountCheck {
		void onAccountStatus(boolean hasAccount);
	}

	/**
	 * The callback runs on the new thread, not the caller's, and receives true whenever it is set.
	 * The PayTask is not consulted for the answer.
	 */
	public static void checkAccount(final Activity activity, final OnAlipayAccountCheck checkCallback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				new PayTask(activity);

				if (checkCallback != null) {
					checkCallback.onAccountStatus(true);
				}
			}
		}).start();
	}
}
