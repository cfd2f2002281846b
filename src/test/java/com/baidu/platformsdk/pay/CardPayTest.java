/*
 * Pays with prepaid game and phone cards: card fills a channel with card limits and face values,
 * enterCard types into the card form, and each pay goes through a confirm dialog before the order
 * is opened and then paid or failed at the server.
 */
package com.baidu.platformsdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.baidu.platformsdk.pay.controller.PayFixConfirmDialog;
import com.baidu.platformsdk.resource.ResourceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CardPayTest extends PayTestBase {

	private static JSONObject card(String group, String name, String sub) throws Exception {
		JSONObject c = channel(group, name, sub, 30, null);
		// Face values 10 and 50, a 16-digit number and an 8-character password; BankID and Ratio
		// are set as given and not checked here.
		c.getJSONArray("Channel").getJSONObject(0).put("BankID", "JUNNET").put("AmountList", "10,50")
				.put("Ratio", "0.8").put("CardNoLengthLimit", "16").put("CardPswLengthLimit", "8");
		return c;
	}

	private void enterCard(String number, String password) throws Exception {
		await(() -> view("bdp_paycenter_et_card_number") != null);
		((EditText) view("bdp_paycenter_et_card_number")).setText(number);
		((EditText) view("bdp_paycenter_et_card_password")).setText(password);
		pause();
	}

	@Test
	public void aGameCardPaysOnceTheServerHasItAndItsNumberLengthIsChecked() throws Exception {
		pay.channels = new JSONArray().put(card("GameCardPay", "Game card", "GameCard"));
		payWith(600, "Game card");
		// A 4-digit number fails the 16-digit limit, so no order is opened and the form stays up
		// for the second try.
		enterCard("1234", "12345678");
		click("bdp_paycenter_btn_game_card_pay");
		assertNull(pay.lastOrder());
		enterCard("1234567812345678", "12345678");
		click("bdp_paycenter_btn_game_card_pay");
		await(() -> ShadowDialog.getLatestDialog() instanceof PayFixConfirmDialog);
		ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getId(app, "bdp_paycenter_btn_dialog_ensure")).performClick();
		await(() -> pay.lastOrder() != null && server.requestCounts.containsKey(304));
		assertEquals(362, pay.lastOrder().act);
		assertEquals("1234567812345678", pay.lastOrder().body.getString("CardNo"));
		pay.pay(pay.lastOrder().serial);
		closeResult();
		await(() -> result != null);
		assertEquals(0, result[0]);
	}

	@Test
	public void aPhoneCardOfTheFittingFaceValuePaysAndFailsWhenTheServerSaysSo() throws Exception {
		pay.channels = new JSONArray().put(card("RechargeCardPay", "Phone card", "RechargeCard"));
		payWith(2000, "Phone card");
		enterCard("1234567812345678", "12345678");
		click("bdp_paycenter_btn_game_card_pay");
		await(() -> ShadowDialog.getLatestDialog() instanceof PayFixConfirmDialog);
		ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getId(app, "bdp_paycenter_btn_dialog_ensure")).performClick();
		await(() -> pay.lastOrder() != null && server.requestCounts.containsKey(304));
		assertEquals(361, pay.lastOrder().act);
		// The price is 2000 cents; of the face values 10 and 50 the order is made for the 50 card,
		// 5000 cents.
		assertEquals(5000, pay.lastOrder().cents);
		// The order failed at the server ends the pay with -3002.
		pay.fail(pay.lastOrder().serial);
		closeResult();
		await(() -> result != null);
		assertEquals(-3002, result[0]);
	}
}
