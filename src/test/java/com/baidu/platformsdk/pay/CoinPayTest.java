/*
 * Robolectric tests of the two coin channels, which pay from a balance held on the platform
 * server. For Kubi, the test checks that a balance lower than the price brings up a `PwdDialog`
 * with no order. It also checks that a sufficient balance is charged once the server settles the
 * order. For 91 bean, the tests check that payment needs the channel password in a `PayPwdDialog`.
 * They also check that a password check which cannot reach the network leaves the dialog open with
 * its button enabled.
 */
package com.baidu.platformsdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.baidu.platformsdk.pay.channel.kucoin91bean.PayPwdDialog;
import com.baidu.platformsdk.pay.channel.kucoin91bean.PwdDialog;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CoinPayTest extends PayTestBase {

	@Test
	public void kubiPaysFromItsBalanceOnceTheServerHasItAndATooLowBalanceIsTold() throws Exception {
		// 500 against a 600-cent order is too low. The cashier answers with a `PwdDialog` and
		// creates no order.
		account.kubiCents = 500;
		// A query time of 30 seconds for this channel.
		pay.channels = new JSONArray().put(channel("KubiPay", "Kubi", "Kubi", 30, null));
		payWith(600, "Kubi");
		await(() -> ShadowDialog.getLatestDialog() instanceof PwdDialog);
		assertNull(pay.lastOrder());
		// Ends this cashier so that the next `payWith` opens a fresh one with the raised balance.
		cashier.finish();

		account.kubiCents = 1000;
		payWith(600, "Kubi");
		await(() -> view("bdp_paycenter_btn_pay") != null);
		pause();
		click("bdp_paycenter_btn_pay");
		// Waits for both the order and a first request under act 304 to reach the server.
		await(() -> pay.lastOrder() != null && server.requestCounts.containsKey(304));
		assertEquals(366, pay.lastOrder().act);
		// Settles the recorded order on the fixture. The result and the balance below come from
		// this: 1000 minus 600 leaves 400.
		pay.pay(pay.lastOrder().serial);
		closeResult();
		await(() -> result != null);
		assertEquals(0, result[0]);
		assertEquals(400, account.kubiCents);
	}

	@Test
	public void bean91AsksItsPasswordBeforePaying() throws Exception {
		account.bean91Cents = 1000;
		account.bean91Password = "246810";
		pay.channels = new JSONArray().put(channel("Bean91Pay", "91 bean", "Bean91", 0, null));
		payWith(600, "91 bean");
		await(() -> view("bdp_paycenter_btn_pay") != null);
		pause();
		click("bdp_paycenter_btn_pay");
		await(() -> ShadowDialog.getLatestDialog() instanceof PayPwdDialog);
		// The password field and the confirm button are the first `EditText` and the first
		// `Button` found depth first in the dialog.
		android.view.ViewGroup root = (android.view.ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) find(root, EditText.class)).setText("246810");
		((Button) find(root, Button.class)).performClick();
		await(() -> pay.lastOrder() != null);
		assertEquals(365, pay.lastOrder().act);
		closeResult();
		await(() -> result != null);
		assertEquals(0, result[0]);
	}

	@Test
	public void after91BeanPasswordCheckFindsNoNetworkThePasswordMayBeSentAgain() throws Exception {
		account.bean91Cents = 1000;
		account.bean91Password = "246810";
		pay.channels = new JSONArray().put(channel("Bean91Pay", "91 bean", "Bean91", 0, null));
		payWith(600, "91 bean");
		await(() -> view("bdp_paycenter_btn_pay") != null);
		pause();
		click("bdp_paycenter_btn_pay");
		await(() -> ShadowDialog.getLatestDialog() instanceof PayPwdDialog);
		pause();
		PayPwdDialog dialog = (PayPwdDialog) ShadowDialog.getLatestDialog();
		android.view.ViewGroup root = (android.view.ViewGroup) dialog.getWindow().getDecorView();
		((EditText) find(root, EditText.class)).setText("246810");
		// Points the client at port 1, where nothing listens, so the password check fails for lack
		// of network.
		com.baidu.platformsdk.protocol.ProtocolConstants.setServer("http://127.0.0.1:1");
		((Button) find(root, Button.class)).performClick();
		// The dialog must still be showing after the network toast, rather than closing with the
		// failure.
		await(() -> toast().equals("The network is not available") && dialog.isShowing());
		// The button is enabled again, so the same password can be sent once more.
		assertTrue(((Button) find(root, Button.class)).isEnabled());
	}
}
