/*
 * Pays by credit and debit card through the card form, reading the SMS code from pay.outbox by
 * phone number and typing it into the verify dialog. Each test fixes ANDROID_ID first and sets the
 * card limits on the channel; one checks that a wrong code can be typed again, one that the debit
 * fields reach the order body, and one that an empty typed amount opens no order.
 */
package com.baidu.platformsdk.pay;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;
import android.widget.EditText;

import com.baidu.platformsdk.pay.channel.yibao.VerifySmsVerifyCodeDialog;
import com.baidu.platformsdk.resource.ResourceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BankCardPayTest extends PayTestBase {

	private void type(String id, String text) {
		((EditText) view(id)).setText(text);
	}

	/**
	 * Waits until the verify dialog is the latest one and showing, then types the code and presses
	 * its pay button; it can run more than once for the same order.
	 */
	private void enterCode(String code) throws Exception {
		await(() -> ShadowDialog.getLatestDialog() instanceof VerifySmsVerifyCodeDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		pause();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(ResourceHelper.getId(app, "edt_verify_code"))).setText(code);
		d.findViewById(ResourceHelper.getId(app, "bdp_paycenter_btn_dialog_pay")).performClick();
	}

	@Test
	public void aNewCreditCardPaysWithItsSmsCodeAndAWrongCodeMayBeTypedAgain() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		JSONObject c = channel("QuickPay", "Credit card", "CreditCard", 30, null);
		// Limits of 16 digits for the number, 4 for the validity and 3 for the check code match
		// the values typed below.
		c.getJSONArray("Channel").getJSONObject(0).put("CardNoLengthLimit", "16").put("CardValidLengthLimit", "4")
				.put("CardChecksumLengthLimit", "3");
		pay.channels = new JSONArray().put(c);
		payWith(600, "Credit card");
		await(() -> view("edt_credit_number") != null);
		type("edt_credit_number", "6222000011112222");
		type("edt_credit_valid", "1229");
		type("edt_credit_code", "123");
		type("edt_credit_phone", "13800000000");
		pause();
		click("btn_pay");
		await(() -> pay.outbox.containsKey("13800000000"));
		assertEquals(358, pay.lastOrder().act);
		enterCode("000000");
		await(() -> "The SMS code is wrong".equals(toast()));
		enterCode(pay.outbox.get("13800000000"));
		await(() -> server.requestCounts.containsKey(304));
		pay.pay(pay.lastOrder().serial);
		closeResult();
		await(() -> result != null);
		assertEquals(0, result[0]);
		// The saved card keeps the last four digits, 2222, of 6222000011112222.
		assertEquals("2222", account.cards.get(0)[1]);
	}

	@Test
	public void aNewDebitCardPaysWithTheHoldersIdentityAndItsSmsCode() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		JSONObject c = channel("YiBaoCashCardPay", "Debit card", "YiBaoCashCard", 30, null);
		c.getJSONArray("Channel").getJSONObject(0).put("CardNoLengthLimit", "16,19");
		pay.channels = new JSONArray().put(c);
		payWith(600, "Debit card");
		await(() -> view("edt_credit_number") != null);
		type("edt_credit_number", "6222000033334444");
		// The debit form reuses the credit fields: edt_credit_valid takes the ID card number,
		// edt_credit_code the phone and edt_credit_phone the name, which is why the outbox is
		// keyed by 13900000000.
		type("edt_credit_valid", "110101199001011234");
		type("edt_credit_code", "13900000000");
		type("edt_credit_phone", "Li Lei");
		pause();
		click("btn_pay");
		await(() -> pay.outbox.containsKey("13900000000"));
		assertEquals(379, pay.lastOrder().act);
		assertEquals("110101199001011234", pay.lastOrder().body.getString("IdCard"));
		assertEquals("Li Lei", pay.lastOrder().body.getString("RealName"));
		enterCode(pay.outbox.get("13900000000"));
		await(() -> server.requestCounts.containsKey(304));
		pay.pay(pay.lastOrder().serial);
		closeResult();
		await(() -> result != null);
		assertEquals(0, result[0]);
	}

	@Test
	public void withNoPresetAmountADebitCardPayAsksForATypedAmount() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		JSONObject c = channel("YiBaoCashCardPay", "Debit card", "YiBaoCashCard", 30, null);
		// An AmountList of "," gives no preset amount, so with a zero price the page asks for a
		// typed amount; pressing pay with it empty only shows a toast.
		c.getJSONArray("Channel").getJSONObject(0).put("AmountList", ",");
		pay.channels = new JSONArray().put(c);
		payWith(0, "Debit card");
		await(() -> view("bdp_paycenter_et_othermoney") != null);
		click("bdp_paycenter_btn_pay");
		await(() -> toast().equals("Enter a valid amount"));
		assertEquals(null, pay.lastOrder());
	}
}
