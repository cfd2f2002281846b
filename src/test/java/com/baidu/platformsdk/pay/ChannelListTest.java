/*
 * Robolectric tests of how the cashier builds its channel list and applies each channel's amount
 * limits. Each test first sets the platform server's pay fixture: `pay.channels`, notices and
 * account fields. It then either loads the channels directly or opens the cashier through the base
 * class, and runs the main looper until a page, text, toast or recorded order shows the outcome.
 * Account type and WeChat presence decide which channels are listed. The saved channel becomes the
 * selected one and leaves the list.
 */
package com.baidu.platformsdk.pay;

import static org.junit.Assert.assertEquals;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.PayChannelHelper;
import com.baidu.platformsdk.pay.channel.PayChannelResult;
import com.baidu.platformsdk.utils.AccountUtils;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelListTest extends PayTestBase {

	/**
	 * Renders a result as "selected beanChannel [listed names]", with "-" for a missing channel,
	 * so that a whole result fits in one string comparison. For example, "- BaiduBeanPay
	 * [Bean91Pay, AliPay]" means nothing is selected, the bean channel is held apart and two
	 * channels remain listed.
	 */
	private String names(PayChannelResult r) {
		List<String> names = new ArrayList<String>();
		for (PayChannel c : r.getChannels()) {
			names.add(c.getChannelName());
		}
		return (r.getSelectedChannel() == null ? "-" : r.getSelectedChannel().getChannelName()) + " "
				+ (r.getBaiduBeanChannel() == null ? "-" : r.getBaiduBeanChannel().getChannelName()) + " " + names;
	}

	private String load() throws Exception {
		// Filled as {code, desc, data} by the callback from `into`. Only slot 0 is checked, to
		// learn that the balance query has answered.
		final Object[] session = new Object[3];
		com.baidu.platformsdk.action.PayAction.queryBalance(app, 0, PayTestBase.<com.baidu.platformsdk.pay.coder.BalanceResult>into(session));
		// The channel load starts only after the balance query has come back.
		await(() -> session[0] != null);
		final PayChannelResult[] out = new PayChannelResult[1];
		PayChannelHelper.loadChannels(app, new ICallback<PayChannelResult>() {
			@Override
			public void onCallback(int code, String desc, PayChannelResult data) {
				// The code is ignored. A callback with null data leaves `out[0]` null, so the wait
				// below keeps running.
				out[0] = data;
			}
		});
		await(() -> out[0] != null);
		return names(out[0]);
	}

	@Test
	public void theListLeavesOutWhatTheAccountOrDeviceCannotUseAndPutsTheLastUsedFirst() throws Exception {
		// Five groups with no query time and no amount limit, so only the account type and the
		// device decide what is left out.
		pay.channels = new JSONArray().put(channel("BaiduBeanPay", "Baidu bean", "BaiduBean", 0, null))
				.put(channel("KubiPay", "Kubi", "Kubi", 0, null)).put(channel("Bean91Pay", "91 bean", "Bean91", 0, null))
				.put(channel("WeixinWallet", "WeChat", "WeixinWallet", 0, null))
				.put(channel("AliPay", "Alipay", "AliKuai", 0, null));
		// With `installedApi` at 0 the WeChat wallet is missing from the first list. After it is
		// set to 620 the wallet appears in the second list.
		WXAPIFactory.installedApi = 0;
		login(2);
		// A type-2 login lists `Bean91Pay` and `AliPay` but not `KubiPay`; nothing is selected
		// yet, and the bean channel is kept out of the list.
		assertEquals("- BaiduBeanPay [Bean91Pay, AliPay]", load());
		// The saved channel comes back as the selected one and is no longer listed. The type-1
		// login swaps `Bean91Pay` for `KubiPay`.
		AccountUtils.saveSelectedChannel(app, "AliPay");
		WXAPIFactory.installedApi = 620;
		login(1);
		assertEquals("AliPay BaiduBeanPay [KubiPay, WeixinWallet]", load());
	}

	@Test
	public void theCashierShowsTheChannelsAndItsNotices() throws Exception {
		// With a pay password already set, the cashier goes straight to the channel page instead
		// of asking for a password first.
		account.payPassword = "135790";
		pay.channels = new JSONArray().put(channel("BaiduBeanPay", "Baidu bean", "BaiduBean", 0, null))
				.put(channel("AliPay", "Alipay", "AliKuai", 0, null));
		pay.notices = new JSONArray().put(new JSONObject().put("ActivityName", "Double gems today")
				.put("ActivityUrl", "http://127.0.0.1/gems"));
		openCashier(600);
		// Both the page type and the channel's display name are awaited, because the list fills in
		// after the page appears.
		await(() -> page() instanceof PaymodeViewControllerDispatcher && shows("Alipay"));
		await(() -> shows("Double gems today"));
	}

	@Test
	public void aChannelWhoseAmountLimitsLeaveOutThePriceCannotBeTapped() throws Exception {
		// Judging by the typed-amount test below, where 80 is refused and 20.29 taken under
		// "1,50", the limits are whole units: a 600-cent order (6.00) is above 5 but within 50.
		pay.channels = new JSONArray().put(channel("AliPay", "Alipay", "AliKuai", 0, "1,5"))
				.put(channel("TencentPay", "Tencent", "TencentWap", 0, "1,50"));
		payWith(600, "Alipay");
		// A second passes so that any order the Alipay tap could have sent would be recorded
		// before the check.
		pause();
		assertEquals(null, pay.lastOrder());
		tap("Tencent");
		await(() -> pay.lastOrder() != null);
		assertEquals(355, pay.lastOrder().act);
	}

	@Test
	public void anUnpricedOrderTakesATypedAmountWithinTheChannelsLimits() throws Exception {
		JSONObject tencent = channel("TencentPay", "Tencent", "TencentWap", 0, "1,50");
		// Preset amounts of 10 and 20 sit alongside the limits. The typed field still takes any
		// amount inside "1,50".
		tencent.getJSONArray("Channel").getJSONObject(0).put("AmountList", "10,20");
		pay.channels = new JSONArray().put(tencent);
		// A price of 0 makes the cashier show the field where the player types the amount.
		payWith(0, "Tencent");
		await(() -> view("bdp_paycenter_et_othermoney") != null);
		((android.widget.EditText) view("bdp_paycenter_et_othermoney")).setText("80");
		click("bdp_paycenter_btn_pay");
		// 80 is above the upper limit of 50.
		await(() -> toast().startsWith("At most"));
		((android.widget.EditText) view("bdp_paycenter_et_othermoney")).setText("0.29");
		click("bdp_paycenter_btn_pay");
		// 0.29 is below the lower limit of 1.
		await(() -> toast().startsWith("At least"));
		((android.widget.EditText) view("bdp_paycenter_et_othermoney")).setText("20.29");
		click("bdp_paycenter_btn_pay");
		await(() -> pay.lastOrder() != null);
		// 20.29 typed is sent as 2029 cents.
		assertEquals(2029, pay.lastOrder().cents);
	}

	@Test
	public void withNoPresetAmountAnEmptyFieldIsToldToTypeOne() throws Exception {
		JSONObject tencent = channel("TencentPay", "Tencent", "TencentWap", 0, null);
		// An `AmountList` of "," gives no preset amounts, so clicking pay with the field still
		// empty must be refused.
		tencent.getJSONArray("Channel").getJSONObject(0).put("AmountList", ",");
		pay.channels = new JSONArray().put(tencent);
		payWith(0, "Tencent");
		await(() -> view("bdp_paycenter_et_othermoney") != null);
		click("bdp_paycenter_btn_pay");
		await(() -> toast().equals("Enter a valid amount"));
		assertEquals(null, pay.lastOrder());
	}
}
