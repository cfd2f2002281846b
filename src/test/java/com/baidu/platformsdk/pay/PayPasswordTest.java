/*
 * Robolectric tests of the pay password in front of the Baidu bean balance channel. A first
 * balance pay must set a password of 6 to 16 characters before the channel page opens. When
 * verification is on, the bean channel waits in a `PayPwdDialog` until the right password is
 * given, and only then sends the order. The dialog's find-password link opens the URL the server
 * supplies in its config items.
 */
package com.baidu.platformsdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.channel.kucoin91bean.PayPwdDialog;
import com.baidu.platformsdk.resource.ResourceHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest extends PayTestBase {

	@Test
	public void aFirstBalancePayAsksToSetThePasswordAndChecksItsLength() throws Exception {
		// No pay password is set on the account, so the cashier opens on the set-password page.
		account.beanCents = 10000;
		pay.channels = new JSONArray().put(channel("BaiduBeanPay", "Baidu bean", "BaiduBean", 0, null));
		openCashier(600);
		await(() -> view("bdp_paycenter_et_pwd_input") != null);
		((EditText) view("bdp_paycenter_et_pwd_input")).setText("12");
		click("bdp_paycenter_btn_next");
		await(() -> "The pay password has 6 to 16 characters".equals(toast()));
		assertNull(account.payPassword);
		((EditText) view("bdp_paycenter_et_pwd_input")).setText("135790");
		click("bdp_paycenter_btn_next");
		await(() -> page() instanceof PaymodeViewControllerDispatcher);
		assertEquals("135790", account.payPassword);
	}

	@Test
	public void aBalancePayWaitsForTheRightPassword() throws Exception {
		account.beanCents = 10000;
		account.payPassword = "135790";
		// Makes the server require the password before a balance pay.
		account.verifyPayPassword = true;
		// The find-password link must open this URL as the "url" extra of the next activity.
		server.configItems.put("GetPassword_PayBaidu", "http://127.0.0.1/find-pay-password");
		pay.channels = new JSONArray().put(channel("BaiduBeanPay", "Baidu bean", "BaiduBean", 0, null));
		openCashier(600);
		await(() -> page() instanceof PaymodeViewControllerDispatcher && view("bdp_non_merge_pay") != null);
		click("bdp_baidu_bean_layout");
		await(() -> ShadowDialog.getLatestDialog() instanceof PayPwdDialog);
		// Matches the link by the exact text of the string resource, so it works in any locale the
		// resources provide.
		final android.view.View findPassword = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				com.baidu.platformsdk.utils.ResUtil.getString(app, "bdp_account_login_find_pass"));
		await(() -> findPassword.isEnabled());
		findPassword.performClick();
		assertEquals("http://127.0.0.1/find-pay-password",
				org.robolectric.Shadows.shadowOf(cashier).getNextStartedActivity().getStringExtra("url"));
		// A wrong password gets a toast and no order.
		enterPassword("000000");
		await(() -> "The pay password is wrong".equals(toast()));
		assertNull(pay.lastOrder());
		enterPassword("135790");
		// Once the dispatcher reports the password as verified, a second tap on the bean layout no
		// longer asks for it.
		await(() -> ((PaymodeViewControllerDispatcher) page()).isPwdVerified());
		pause();
		click("bdp_baidu_bean_layout");
		pause();
		click("bdp_non_merge_pay");
		await(() -> pay.lastOrder() != null);
		// The order carries the full 600-cent price.
		assertEquals(600, pay.lastOrder().cents);
	}

	/**
	 * Expects the latest dialog to be a `PayPwdDialog`, fills its first `EditText` and clicks its
	 * first `Button`.
	 */
	private void enterPassword(String password) {
		PayPwdDialog dialog = (PayPwdDialog) ShadowDialog.getLatestDialog();
		android.view.ViewGroup root = (android.view.ViewGroup) dialog.getWindow().getDecorView();
		EditText input = find(root, EditText.class);
		input.setText(password);
		find(root, android.widget.Button.class).performClick();
	}
}
