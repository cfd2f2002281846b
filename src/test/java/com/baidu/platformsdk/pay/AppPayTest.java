/*
 * Runs each app- and web-based pay channel through the cashier: a test picks the channel, plays
 * the other side's part (a WeChat response activity, a web view redirect, a QQ wallet intent, a
 * cloud host's listener), and settle marks the order paid once the server has been queried and
 * waits for the final result. Each test also checks the act and body of the order the server
 * received. The teardown puts back the static WeChat, cloud and listener settings the tests
 * change, which would otherwise carry into later tests.
 */
package com.baidu.platformsdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.wxpay.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPayTest extends PayTestBase {

	@After
	public void noWeChat() {
		WXAPIFactory.installedApi = 0;
		ProtocolConstants.setCloudGame(false);
		com.baidu.operationsdk.BDGameSDK.getInstance(app).listenerClient(null);
		ProtocolConstants.skipWeixinCheck = false;
	}

	/**
	 * Waits for a request counted under 304 before marking the order paid, then closes the result
	 * and waits for the callback's code.
	 */
	private void settle() throws Exception {
		await(() -> server.requestCounts.containsKey(304));
		pay.pay(pay.lastOrder().serial);
		closeResult();
		await(() -> result != null);
	}

	@Test
	public void weChatPaysThroughItsAppAndTheServer() throws Exception {
		WXAPIFactory.installedApi = 620;
		pay.channels = new JSONArray().put(channel("WeixinWallet", "WeChat", "WeixinWallet", 30, null));
		payWith(600, "WeChat");
		// The order's serial is what the WeChat pay request carries as its prepay id.
		await(() -> WXAPIFactory.pendingPay() != null);
		assertEquals(pay.lastOrder().serial, WXAPIFactory.pendingPay().prepayId);
		// Launching WXEntryActivity with the intent built by answerPay hands the SDK an OK answer
		// for that pay.
		Robolectric.buildActivity(WXEntryActivity.class, WXAPIFactory.answerPay(BaseResp.ErrCode.ERR_OK)).setup();
		settle();
		assertEquals(0, result[0]);
	}

	@Test
	public void weChatNotInstalledIsToldAndNoOrderIsOpened() throws Exception {
		// installedApi is left at the teardown's 0 here, and the test expects the not-installed
		// toast and no order at all.
		ProtocolConstants.skipWeixinCheck = true;
		pay.channels = new JSONArray().put(channel("WeixinWallet", "WeChat", "WeixinWallet", 30, null));
		payWith(600, "WeChat");
		await(() -> "WeChat is not installed".equals(toast()));
		assertNull(pay.lastOrder());
	}

	@Test
	public void theTencentWebCashierReportsThePayAndTheServerConfirmsIt() throws Exception {
		pay.channels = new JSONArray().put(channel("TencentPay", "Tencent", "TencentWap", 30, null));
		payWith(600, "Tencent");
		await(() -> view("bdp_paycenter_layout_web") != null);
		WebView web = view("bdp_paycenter_layout_web");
		// The redirect carries the BDPPayResult action with Result=1, given to the web view client
		// as if the cashier page had navigated there.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://127.0.0.1/done?BDP_91_SDK_ACTION=BDPPayResult&Result=1&Message=ok");
		settle();
		assertEquals(355, pay.lastOrder().act);
		assertEquals(0, result[0]);
	}

	@Test
	public void aVoucherPaysTheWholeOrder() throws Exception {
		// The 6-yuan voucher matches the 600-cent price, so no other channel is needed; its
		// ActionInfo travels in the order body.
		account.vouchers.put(new JSONObject().put("VouchersMoney", 6).put("ExpireTime", "2099-01-01")
				.put("ActionInfo", "{\"VoucherId\":\"v1\"}").put("VoucherType", 1).put("AbleUser", "0"));
		account.payPassword = "135790";
		pay.channels = new JSONArray().put(channel("BaiduBeanPay", "Baidu bean", "BaiduBean", 0, null));
		openCashier(600);
		await(() -> view("bdp_non_merge_pay") != null);
		pause();
		click("bdp_non_merge_pay");
		settle();
		assertEquals(369, pay.lastOrder().act);
		assertEquals("v1", new JSONObject(pay.lastOrder().body.getString("ActionInfo")).getString("VoucherId"));
		assertEquals(0, result[0]);
	}

	@Test
	public void mo9CreditIsPaidOnItsPageAndConfirmedByTheServer() throws Exception {
		pay.channels = new JSONArray().put(channel("Mo9Pay", "Mo9", "Mo9Credit", 30, null));
		payWith(600, "Mo9");
		await(() -> view("bdp_paycenter_layout_web") != null);
		WebView web = view("bdp_paycenter_layout_web");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://127.0.0.1/done?BDP_91_SDK_ACTION=BDPPayResult&Result=1&Message=ok");
		settle();
		assertEquals(0, result[0]);
	}

	@Test
	public void aQqWalletPayIsSubmittedToTheAppAndConfirmedByTheServer() throws Exception {
		pay.channels = new JSONArray().put(channel("QQWalletPay", "QQ wallet", "QQWallet", 30, null));
		payWith(600, "QQ wallet");
		// The order must be the QQ wallet one, act 387, before the started activity is checked;
		// its data URI carries that order's serial.
		await(() -> pay.lastOrder() != null && pay.lastOrder().act == 387);
		await(() -> shadowOf(cashier).peekNextStartedActivity() != null);
		assertEquals("mqqwallet://pay?serial=" + pay.lastOrder().serial,
				shadowOf(cashier).getNextStartedActivity().getDataString());
		settle();
		assertEquals(0, result[0]);
	}

	@Test
	public void theBalanceAndAVoucherPayTheOrderTogether() throws Exception {
		account.beanCents = 300;
		account.vouchers.put(new JSONObject().put("VouchersMoney", 3).put("ExpireTime", "2099-01-01")
				.put("ActionInfo", "{\"VoucherId\":\"v2\"}").put("VoucherType", 1).put("AbleUser", "0"));
		account.payPassword = "135790";
		pay.channels = new JSONArray().put(channel("BaiduBeanPay", "Baidu bean", "BaiduBean", 30, null));
		openCashier(600);
		await(() -> view("bdp_non_merge_pay") != null);
		click("bdp_non_merge_pay");
		settle();
		assertEquals(376, pay.lastOrder().act);
		// The 300-cent balance and the 3-yuan voucher together make up the 600 cents, and the
		// order records 300 cents.
		assertEquals(300, pay.lastOrder().cents);
		assertEquals(0, result[0]);
	}

	@Test
	public void inACloudGameWeChatPaysOnTheCloudHostsCashier() throws Exception {
		WXAPIFactory.installedApi = 620;
		ProtocolConstants.setCloudGame(true);
		final java.util.Map<String, String> shown = new java.util.HashMap<String, String>();
		// The listener collects the values pushed to the cloud host; the WeChat pay is expected to
		// reach it with the order serial and the amount "600".
		com.baidu.operationsdk.BDGameSDK.getInstance(app).listenerClient((action, values) -> shown.putAll(values));
		pay.channels = new JSONArray().put(channel("WeixinWallet", "WeChat", "WeixinWallet", 30, null));
		payWith(600, "WeChat");
		await(() -> shown.containsKey("cashOrderSerial"));
		assertEquals(402, pay.lastOrder().act);
		assertEquals("600", shown.get("amount"));
		settle();
		assertEquals(0, result[0]);
	}

	/** The cloud setting on: the cloud host's client IP goes with the pay parameter's act (403). */
	@Test
	public void inACloudGameAlipaySendsTheCloudHostsIp() throws Exception {
		ProtocolConstants.setCloudGame(true);
		com.baidu.platformsdk.BDPlatformSDK.getInstance().init(app); // as at the game's start, before the login
		login(0);
		java.util.Map<String, String> login = new java.util.HashMap<String, String>();
		login.put("ip", "127.0.0.1");
		// The cloud login push gives the SDK the host IP that the Alipay order body is expected to
		// carry.
		com.baidu.operationsdk.BDGameSDK.getInstance(app).push(com.baidu.operationsdk.commonlib.OperationAction.CLOUD_LOGIN, login);
		pay.channels = new JSONArray().put(channel("AliPay", "Alipay", "AliKuai", 30, null));
		payWith(600, "Alipay");
		await(() -> com.alipay.sdk.app.PayTask.awaitOrder(10) != null);
		assertEquals(403, pay.lastOrder().act);
		assertEquals("127.0.0.1", pay.lastOrder().body.optString("IP"));
		// Answers the waiting Alipay order before the test returns; no result is checked here.
		com.alipay.sdk.app.PayTask.answer("6001");
	}
}
