/*
 * Pays a 600-cent purchase through the Alipay channel, answering the PayTask order from the test
 * and settling it through the PayTestBase server.
 */
package com.baidu.platformsdk.pay;

import static org.junit.Assert.assertEquals;

import com.alipay.sdk.app.PayTask;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlipayTest extends PayTestBase {

	@Test
	public void theBalancePaysPartAndAlipayTheRestOnceTheServerHasIt() throws Exception {
		account.beanCents = 300;
		pay.channels = new JSONArray().put(channel("BaiduBeanPay", "Baidu bean", "BaiduBean", 0, null))
				.put(channel("AliPay", "Alipay", "AliKuai", 30, null));
		account.payPassword = "135790";
		openCashier(600);
		await(() -> view("bdp_baidu_bean_layout") != null);
		pause();
		click("bdp_baidu_bean_layout");
		tap("Alipay");
		await(() -> PayTask.awaitOrder(10) != null);
		// The balance's 300 cents cover half of the 600, so the Alipay order is for the other 300.
		assertEquals(300, pay.lastOrder().cents);
		PayTask.answer("9000");
		// The order is marked paid only after the server has seen a request counted under 304,
		// then the result is closed before waiting for the callback's code.
		await(() -> server.requestCounts.containsKey(304));
		pay.pay(pay.lastOrder().serial);
		closeResult();
		await(() -> result != null);
		assertEquals(0, result[0]);
	}

	@Test
	public void aCancelledAlipayPayEndsAsFailed() throws Exception {
		pay.channels = new JSONArray().put(channel("AliPay", "Alipay", "AliKuai", 30, null));
		payWith(600, "Alipay");
		await(() -> PayTask.awaitOrder(10) != null);
		PayTask.answer("6001");
		closeResult();
		await(() -> result != null);
		assertEquals(-3002, result[0]);
	}
}
