package com.baidu.platformsdk.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayCenterActivity;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.platform.PayActs;
import server.platform.PlatformServer;

/** Starts the platform server with a logged-in user and opens the cashier as the game does. */
public abstract class PayTestBase {
	protected static final String UID = "7001";
	protected PlatformServer server;
	protected PayActs pay;
	protected PayActs.Account account;
	protected Context app;
	protected Activity game;
	protected PayCenterActivity cashier;
	/** {code, desc, order} the game got back, null until then. */
	protected Object[] result;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = org.jalbera.lib.Game.startPlatform();
		pay = PayActs.of(server);
		account = pay.account(UID);
		login(0);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// The device clock starts over with each test; the last tap of an earlier test is forgotten.
		java.lang.reflect.Field lastClick = com.baidu.platformsdk.utils.ClickUtil.class.getDeclaredField("lastClick");
		lastClick.setAccessible(true);
		lastClick.setLong(null, 0);
	}

	/** The player is logged in with an account of that type (0 Baidu, 1 Bridetra, 2 91). */
	protected void login(int type) {
		LoginUser user = new LoginUser();
		user.setUid(UID);
		user.setAccountName("gamer");
		user.setDisplayName("gamer");
		user.setAccessToken("token-" + UID);
		AutoLoginToken token = new AutoLoginToken();
		token.setUid(UID);
		token.setType(type);
		user.setAutoLoginToken(token);
		server.state.put("token:token-" + UID, UID);
		BDPlatformPassportContext.getInstance().updateNewLoginUser(app, user);
	}

	@After
	public void stopServer() {
		org.jalbera.lib.Game.stopPlatform(server);
	}

	/** A channel group with one sub-channel (limits in cents, QueryTime in seconds). */
	protected static JSONObject channel(String group, String name, String sub, int queryTime, String amountLimit)
			throws Exception {
		JSONObject item = new JSONObject().put("ID", sub).put("Name", name).put("PayID", "p-" + sub)
				.put("PayType", "t-" + sub).put("QueryTime", String.valueOf(queryTime));
		if (amountLimit != null) {
			item.put("AmountLimit", amountLimit);
		}
		return new JSONObject().put("ID", group).put("Name", name).put("Channel", new JSONArray().put(item));
	}

	/** Opens the cashier (password set) and taps the channel in its list. */
	protected void payWith(long orderCents, final String channelName) throws Exception {
		account.payPassword = "135790";
		openCashier(orderCents);
		tap(channelName);
	}

	/** Taps the channel in the cashier's list once it is there. */
	protected void tap(final String channelName) throws Exception {
		await(() -> page() instanceof com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher
				&& item(cashier.getWindow().getDecorView(), channelName) != null);
		pause();
		item(cashier.getWindow().getDecorView(), channelName).performClick();
	}

	private static View item(View v, String channelName) {
		return first(v, x -> x instanceof com.baidu.platformsdk.pay.cashier.paychannel.PayChannelItem
				&& channelName.equals(((com.baidu.platformsdk.pay.cashier.paychannel.PayChannelItem) x).getChannel().getName()));
	}

	/** The first view, depth first, that holds the condition, or null. */
	private static View first(View v, java.util.function.Predicate<View> cond) {
		if (cond.test(v)) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = first(g.getChildAt(i), cond);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the cashier for an order of that price (0: the player types the amount). */
	protected void openCashier(long cents) {
		result = null;
		PayOrderInfo order = new PayOrderInfo();
		order.setCooperatorOrderSerial("cp-1");
		order.setProductName("gems");
		order.setRatio(10);
		order.setTotalPriceCent(cents);
		BDPlatformSDK.getInstance().pay(game, order, new ICallback<PayOrderInfo>() {
			@Override
			public void onCallback(int code, String desc, PayOrderInfo data) {
				result = new Object[] { code, desc, data };
			}
		});
		cashier = Robolectric.buildActivity(PayCenterActivity.class, shadowOf(game).getNextStartedActivity())
				.setup().get();
	}

	/** The page on top of the cashier's stack. */
	protected ViewController page() {
		return cashier.getViewControllerManager().getCurrent();
	}

	protected <V extends View> V view(String id) {
		return cashier.getWindow().getDecorView().findViewById(ResourceHelper.getId(app, id));
	}

	/** Taps the view, a moment after the last tap as a player would. */
	protected void click(String id) {
		pause();
		view(id).performClick();
	}

	/** Runs the main looper until cond holds (requests answer on other threads). */
	protected static void await(Callable<Boolean> cond) throws Exception {
		com.baidu.platformsdk.account.AccountTestBase.await(cond);
	}

	/** Waits for the pay result dialog and closes it, which ends the cashier. */
	protected void closeResult() throws Exception {
		await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.baidu.platformsdk.pay.result.PayResultDialog);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getId(app, "btn_back")).performClick();
	}

	/** A callback whose result lands in out[0..2]. */
	protected static <T> ICallback<T> into(final Object[] out) {
		return com.baidu.platformsdk.account.AccountTestBase.into(out);
	}

	/** A second passes on the device (a player doesn't tap twice at once). */
	protected static void pause() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The text view showing exactly this text, or null. */
	protected static View withText(View v, String text) {
		return first(v, x -> x instanceof android.widget.TextView && text.equals(String.valueOf(((android.widget.TextView) x).getText())));
	}

	/** Whether a text view of the cashier holds this text. */
	protected boolean shows(String text) {
		return find(cashier.getWindow().getDecorView(), text);
	}

	private static boolean find(View v, String text) {
		return first(v, x -> x instanceof android.widget.TextView
				&& String.valueOf(((android.widget.TextView) x).getText()).contains(text)) != null;
	}

	protected static <V> V find(android.view.View v, Class<V> type) {
		return type.cast(first(v, type::isInstance));
	}
	protected String toast() {
		return String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
