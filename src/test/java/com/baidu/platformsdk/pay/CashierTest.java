/*
 * Drives the cashier page against the PayTestBase server: helpers fund the account with beans and
 * a pay password, set the channel list and open the cashier at 600 cents, and tests then press the
 * balance, header or voucher views and check the order the server gets and the result code.
 * Several tests check the header's "Pay the rest" line, the price less the beans and any chosen
 * voucher, and some open the cashier twice to see what a paid order leaves for the next one.
 */
package com.baidu.platformsdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.cashier.activity.ActivityNoticesView;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.resource.ResourceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CashierTest extends PayTestBase {

	/**
	 * Returns only once the pay-mode dispatcher page shows its balance pay view, so tests can
	 * press it at once; queryTime goes to the channel as its fourth value.
	 */
	private void openWithBalance(long beanCents, int queryTime) throws Exception {
		account.beanCents = beanCents;
		account.payPassword = "123456";
		pay.channels = new JSONArray().put(channel("BaiduBeanPay", "Baidu bean", "BaiduBean", queryTime, null));
		openCashier(600);
		await(() -> page() instanceof PaymodeViewControllerDispatcher && view("bdp_non_merge_pay") != null);
		pause();
	}

	@Test
	public void balancePayIsPaidWhenTheServerSaysSo() throws Exception {
		openWithBalance(10000, 30);
		click("bdp_non_merge_pay");
		await(() -> pay.lastOrder() != null && server.requestCounts.containsKey(304));
		assertEquals(600, pay.lastOrder().cents);
		pay.pay(pay.lastOrder().serial);
		closeResult();
		await(() -> result != null);
		assertEquals(0, result[0]);
		// The 600-cent order came out of the 10000 beans, leaving 9400.
		assertEquals(9400, account.beanCents);
	}

	@Test
	public void anUnpaidOrderIsPolledWithBackOffAndEndsSubmitted() throws Exception {
		// With the fourth channel value at 10 and no order ever marked paid, the server counts 4
		// requests under 304 and the pay ends with -3003.
		openWithBalance(10000, 10);
		click("bdp_non_merge_pay");
		closeResult();
		await(() -> result != null);
		assertEquals(-3003, result[0]);
		assertEquals(4, (int) server.requestCounts.get(304));
	}

	@Test
	public void anUnpricedOrderPaysTheTypedBeanCount() throws Exception {
		account.beanCents = 10000;
		account.payPassword = "123456";
		pay.channels = new JSONArray().put(channel("BaiduBeanPay", "Baidu bean", "BaiduBean", 0, null));
		openCashier(0);
		await(() -> view("bdp_paycenter_et_input_number") != null);
		((android.widget.EditText) view("bdp_paycenter_et_input_number")).setText("30");
		click("bdp_paycenter_btn_balance_pay");
		await(() -> pay.lastOrder() != null);
		// 30 typed into the count field give an order of 3000 cents, 100 per unit.
		assertEquals(3000, pay.lastOrder().cents);
	}

	/** A view of the cashier's header (the old balance view holds some of the same ids). */
	private View header(String id) {
		return ((View) view("bdp_btn_pay").getParent()).findViewById(ResourceHelper.getId(app, id));
	}

	private void openWithChannels(long beanCents) throws Exception {
		account.beanCents = beanCents;
		account.payPassword = "123456";
		pay.channels = new JSONArray().put(channel("BaiduBeanPay", "Baidu bean", "BaiduBean", 0, null))
				.put(channel("TencentPay", "Tencent", "TencentWap", 30, null)).put(channel("KubiPay", "Kubi", "Kubi", 30, null))
				.put(channel("QQWalletPay", "QQ wallet", "QQWallet", 30, null));
		openCashier(600);
		await(() -> view("bdp_btn_pay") != null);
	}

	@Test
	public void theHeadersPayButtonPaysByBalanceAndByTheChannelWithoutIt() throws Exception {
		openWithChannels(10000);
		click("bdp_btn_pay");
		await(() -> pay.lastOrder() != null);
		assertEquals(350, pay.lastOrder().act);
		assertEquals(600, pay.lastOrder().cents);
		cashier.finish();

		openWithChannels(0);
		click("bdp_btn_pay");
		// lastOrder still holds the 350 order from the first cashier, so the wait is for a
		// different act; with no beans the header pays by the first channel after the balance, act
		// 355.
		await(() -> pay.lastOrder().act != 350);
		assertEquals(355, pay.lastOrder().act);
		assertEquals(600, pay.lastOrder().cents);
	}

	@Test
	public void theHeadersVoucherAndPayModePagesComeBackWithTheChoice() throws Exception {
		account.vouchers.put(new JSONObject().put("VouchersMoney", 3).put("ExpireTime", "2099-01-01")
				.put("ActionInfo", "{\"VoucherId\":\"v1\"}").put("VoucherType", 1).put("AbleUser", "0"));
		openWithChannels(0);
		click("bdp_paymod_more");
		ListView channels = view("bdp_lv_paychannel");
		// Picks QQ wallet on the pay-mode page by name rather than by position.
		for (int i = 0; i < channels.getCount(); i++) {
			if ("QQ wallet".equals(((PayChannel) channels.getItemAtPosition(i)).getName())) {
				channels.performItemClick(null, i, i);
			}
		}
		// The first pick of item 0 leaves "No voucher" and hides the rest line; picking item 0
		// again shows the line with 3.
		header("bdp_voucher_layout").performClick();
		((ListView) view("bdp_lv_vocher")).performItemClick(null, 0, 0);
		assertEquals("No voucher", text(header("bdp_voucher_reduce")));
		assertFalse(header("bdp_add_amount").isShown());
		header("bdp_voucher_layout").performClick();
		((ListView) view("bdp_lv_vocher")).performItemClick(null, 0, 0);
		assertTrue(header("bdp_add_amount").isShown());
		assertEquals(rest("3"), text(header("bdp_add_amount")));
		click("bdp_btn_pay");
		await(() -> pay.lastOrder() != null);
		// The QQ wallet order keeps TotalAmount 600 but asks the channel for 300 cents, 600 less
		// the 3-yuan voucher, and carries the voucher's ActionInfo.
		assertEquals(387, pay.lastOrder().act);
		assertEquals("600", pay.lastOrder().body.getString("TotalAmount"));
		assertEquals(300, pay.lastOrder().cents);
		assertEquals("{\"VoucherId\":\"v1\"}", pay.lastOrder().body.getString("ActionInfo"));
	}

	/** The "Pay the rest" line of the header with that amount. */
	private String rest(String yuan) {
		return app.getString(ResourceHelper.getStringId(app, "bdp_paycenter_add_amount_pay"), yuan);
	}

	@Test
	public void withNoChannelBesideTheBalanceTheHeaderOpensAndItsPayDoesNothing() throws Exception {
		account.beanCents = 200;
		account.payPassword = "123456";
		pay.channels = new JSONArray().put(channel("BaiduBeanPay", "Baidu bean", "BaiduBean", 0, null));
		openCashier(600);
		await(() -> view("bdp_btn_pay") != null);
		// 200 beans against 600 cents leave 4 yuan for the rest line.
		assertEquals(rest("4"), text(header("bdp_add_amount")));
		click("bdp_btn_pay");
		cashier.finish();

		account.beanCents = 0;
		openCashier(600);
		await(() -> view("bdp_btn_pay") != null);
		// With no beans and no channel besides the balance, pressing pay opens no order and leaves
		// the cashier open.
		click("bdp_btn_pay");
		pause();
		assertNull(pay.lastOrder());
		assertFalse(cashier.isFinishing());
	}

	@Test
	public void backOnTheVoucherAndPayModePagesShowsTheCashierWithThePurchaseOpen() throws Exception {
		openWithChannels(0);
		// Back from the pay-mode page and from the voucher page returns to the cashier with the
		// same pay text, without closing it or giving a result.
		String payText = text(view("bdp_btn_pay"));
		click("bdp_paymod_more");
		cashier.onBackPressed();
		assertEquals(payText, text(view("bdp_btn_pay")));
		header("bdp_voucher_layout").performClick();
		cashier.onBackPressed();
		assertEquals(payText, text(view("bdp_btn_pay")));
		assertFalse(cashier.isFinishing());
		assertNull(result);
	}

	@Test
	public void theRestLineFollowsAVoucherChoice() throws Exception {
		account.vouchers.put(new JSONObject().put("VouchersMoney", 5).put("ExpireTime", "2099-01-01")
				.put("ActionInfo", "{\"VoucherId\":\"v5\"}").put("VoucherType", 1).put("AbleUser", "0"));
		openWithChannels(200);
		// With 200 beans and no voucher chosen the rest is 4 yuan; choosing the 5-yuan voucher
		// leaves 600 - 200 - 500 = 100 cents, shown as 1.
		assertEquals(rest("4"), text(header("bdp_add_amount")));
		header("bdp_voucher_layout").performClick();
		((ListView) view("bdp_lv_vocher")).performItemClick(null, 1, 1);
		assertEquals(rest("1"), text(header("bdp_add_amount")));
	}

	private static String text(View v) {
		return String.valueOf(((TextView) v).getText());
	}

	@Test
	public void noticesAnsweredAfterTheCashierIsBuiltShowOnce() throws Exception {
		pay.notices.put(new JSONObject().put("ActivityName", "Double gems today").put("ActivityUrl", ""));
		// holdNotices keeps the notices answer back until answerNotices, so it arrives after the
		// cashier is built.
		pay.holdNotices = true;
		openWithChannels(10000);
		pay.answerNotices();
		await(() -> withText(cashier.getWindow().getDecorView(), "Double gems today") != null);
		assertTrue(withText(cashier.getWindow().getDecorView(), "Double gems today").isShown());
		// One notices view: none is left once it is taken out.
		View notices = find(cashier.getWindow().getDecorView(), ActivityNoticesView.class);
		((android.view.ViewGroup) notices.getParent()).removeView(notices);
		assertNull(find(cashier.getWindow().getDecorView(), ActivityNoticesView.class));
	}

	@Test
	public void theVoucherTipShowsItsAmountsAndTheResultNamesTheProduct() throws Exception {
		account.vouchers.put(new JSONObject().put("VouchersMoney", 12.5).put("ExpireTime", "2099-01-01")
				.put("ActionInfo", "{\"VoucherId\":\"v2\"}").put("VoucherType", 2).put("AbleUser", "0"));
		openWithChannels(0);
		click("bdp_btn_pay");
		android.app.AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		// A 12.5-yuan voucher on a 6-yuan purchase pays all of it, and the tip states the 6.5 left
		// over that goes to the balance.
		assertEquals("The voucher pays 12.5 yuan and 6.5 yuan goes to your balance. Use it?",
				String.valueOf(org.robolectric.Shadows.shadowOf(tip).getMessage()));
		tip.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> pay.lastOrder() != null);
		assertEquals(369, pay.lastOrder().act);
		pay.pay(pay.lastOrder().serial);
		await(() -> ShadowDialog.getLatestDialog() instanceof com.baidu.platformsdk.pay.result.PayResultDialog);
		TextView text = ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getId(app, "txt_tip"));
		// The text is passed as the message so a failed check shows what the tip said.
		assertTrue(String.valueOf(text.getText()), String.valueOf(text.getText()).startsWith("You bought gems, "));
		closeResult();
		await(() -> result != null);
	}

	@Test
	public void aNoticesPromotionGoesWithThePay() throws Exception {
		pay.noticeActionInfo = "{\"ActivityId\":\"act-77\"}";
		openWithChannels(0);
		// The first pay, with no beans, goes to the web channel page; the second, with 10000
		// beans, is a balance order, act 350; both carry the notices' ActionInfo.
		await(() -> ((PaymodeViewControllerDispatcher) page()).getCurrentPayMode() != null);
		click("bdp_btn_pay");
		await(() -> page() instanceof com.baidu.platformsdk.pay.channel.controller.WebPayViewController);
		assertEquals("{\"ActivityId\":\"act-77\"}", pay.lastOrder().body.getString("ActionInfo"));
		cashier.finish();

		openWithChannels(10000);
		await(() -> ((PaymodeViewControllerDispatcher) page()).getCurrentPayMode() != null);
		click("bdp_btn_pay");
		// lastOrder still holds the first order here, so the wait is for act 350.
		await(() -> pay.lastOrder().act == 350);
		assertEquals("{\"ActivityId\":\"act-77\"}", pay.lastOrder().body.getString("ActionInfo"));
	}

	/** Taps the header's Pay and pays the channel order once its web page is open. */
	private void payOnTheWeb() throws Exception {
		click("bdp_btn_pay");
		await(() -> page() instanceof com.baidu.platformsdk.pay.channel.controller.WebPayViewController);
		pay.pay(pay.lastOrder().serial);
		cashier.finish();
	}

	@Test
	public void aPaidOrderTakesItsBeanPartAndItsVoucherIsGoneFromTheNextCashier() throws Exception {
		account.vouchers.put(new JSONObject().put("VouchersMoney", 3).put("ExpireTime", "2099-01-01")
				.put("ActionInfo", "{\"VoucherId\":\"v1\"}").put("VoucherType", 1).put("AbleUser", "0"));
		// All 250 beans go into the first order, leaving 350 cents for the channel and no voucher
		// on it; the next order, with no beans, takes the 3-yuan voucher down to 300 cents, and
		// the third cashier lists no voucher.
		openWithChannels(250);
		payOnTheWeb();
		assertEquals(350, pay.lastOrder().cents);
		assertEquals(0, account.beanCents);

		openWithChannels(0);
		payOnTheWeb();
		assertEquals(300, pay.lastOrder().cents);
		openWithChannels(0);
		header("bdp_voucher_layout").performClick();
		assertEquals(0, ((ListView) view("bdp_lv_vocher")).getCount());
	}
}
