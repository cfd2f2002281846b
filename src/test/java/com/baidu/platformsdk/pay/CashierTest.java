package com.baidu.platformsdk.pay;

import static org.junit.Assert.assertEquals;

import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CashierTest extends PayTestBase {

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
		assertEquals(9400, account.beanCents);
	}

	@Test
	public void anUnpaidOrderIsPolledWithBackOffAndEndsSubmitted() throws Exception {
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
		assertEquals(3000, pay.lastOrder().cents);
	}
}
