package server.platform;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the platform server's pay acts: the channel list, balances (Baidu bean, Kubi, 91 bean)
 * with vouchers and Kudian, pay passwords, bound bank cards and their SMS codes (kept in an outbox a
 * test can read), and cash orders for every channel. An order is opened unpaid and stays so: only a
 * test's own call (pay / fail) settles it; a paid balance order takes its amount from the balance, a
 * paid merged order (MergePayment) its balance part, and the voucher or Kudian a paid order names is used up.
 * Its own result codes: 350101 balance too low, 360101 wrong SMS code, 360102 unknown card,
 * 370101 wrong pay password, 386101 WeChat pay plugin too old, 386102 WeChat not installed,
 * 300101 not logged in.
 */
public class PayActs {

	/** One account's money and pay settings (amounts in cents). */
	public static class Account {
		public long beanCents;
		public long kubiCents;
		public long bean91Cents;
		/** null: no pay password set yet. */
		public String payPassword;
		/** The cashier asks for the pay password before a balance pay. */
		public boolean verifyPayPassword;
		public String bean91Password;
		public final JSONArray vouchers = new JSONArray();
		public final JSONArray kudian = new JSONArray();
		/** {bindId, last digits, bank name} */
		public final List<String[]> cards = new ArrayList<String[]>();
	}

	/** One cash order. status: 0 unpaid, 1 paid, 2 failed. */
	public static class Order {
		public String serial;
		public String cooperatorSerial;
		public String uid;
		public int act;
		public long cents;
		public String payId;
		/** The balance it takes when paid (0, 1 Kubi, 2 91 bean), -1 for none. */
		public int balanceType = -1;
		public int status;
		public String smsCode;
		public JSONObject body;
	}

	final PlatformServer server;
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	/** The channel groups the cashier lists (PaymentChannel). */
	public JSONArray channels = new JSONArray();
	/** The cashier's notices: {ActivityName, ActivityUrl}. */
	public JSONArray notices = new JSONArray();
	public String noticeActionInfo = "";
	/** While true the notices request waits for answerNotices() (notices that come late). */
	public volatile boolean holdNotices;
	/** The WeChat pay plugin version an order needs. */
	public int weixinPluginVersion = 1;
	/** phone -> last SMS code sent for a card pay. */
	public final Map<String, String> outbox = new LinkedHashMap<String, String>();
	private final Random random = new Random();
	private int nextSerial = 1;

	PayActs(PlatformServer server) {
		this.server = server;
	}

	public static PayActs of(PlatformServer server) {
		return (PayActs) server.state.get("pay");
	}

	public static void install(PlatformServer s) {
		final PayActs p = new PayActs(s);
		s.state.put("pay", p);
		PlatformServer.Handler channels = (sv, r) -> PlatformServer.result(0, "ok").put("PaymentChannel", p.channels);
		s.register(300, channels);
		s.register(400, channels);
		PlatformServer.Handler balance = (sv, r) -> p.balance(r.body);
		s.register(301, balance);
		s.register(401, balance);
		s.register(304, (sv, r) -> p.status(p.orders.get(r.body.optString("CashOrderSerial"))));
		s.register(305, (sv, r) -> p.status(p.byCooperator(r.body.optString("CooperatorOrderSerial"))));
		s.register(308, (sv, r) -> {
			while (p.holdNotices) {
				sv.wait();
			}
			return PlatformServer.result(0, "ok").put("ActionType", "0")
					.put("ActionInfo", p.noticeActionInfo).put("ActivityList", p.notices);
		});
		s.register(350, (sv, r) -> p.balancePay(r, 0));
		s.register(376, (sv, r) -> p.balancePay(r, 0));
		s.register(366, (sv, r) -> p.balancePay(r, 1));
		s.register(365, (sv, r) -> p.balancePay(r, 2));
		s.register(368, (sv, r) -> p.balancePay(r, 2));
		s.register(369, (sv, r) -> p.open(r, null));
		s.register(361, (sv, r) -> p.open(r, null));
		s.register(362, (sv, r) -> p.open(r, null));
		PlatformServer.Handler parameter = (sv, r) -> p.open(r, "Parameter");
		s.register(351, parameter);
		s.register(352, parameter);
		s.register(403, parameter);
		s.register(367, parameter);
		PlatformServer.Handler jump = (sv, r) -> p.open(r, "JumpURL");
		s.register(354, jump);
		s.register(355, jump);
		s.register(387, (sv, r) -> p.open(r, "JumpInfo").put("Status", "0"));
		PlatformServer.Handler weixin = (sv, r) -> p.weixin(r);
		s.register(386, weixin);
		s.register(402, weixin);
		PlatformServer.Handler cards = (sv, r) -> p.cards(r);
		s.register(357, cards);
		s.register(378, cards);
		s.register(358, (sv, r) -> p.newCardPay(r));
		s.register(379, (sv, r) -> p.newCardPay(r));
		s.register(359, (sv, r) -> p.boundCardPay(r));
		s.register(380, (sv, r) -> p.boundCardPay(r));
		s.register(381, (sv, r) -> p.resendCode(r));
		s.register(382, (sv, r) -> p.confirmCode(r));
		s.register(383, (sv, r) -> p.unbind(r));
		s.register(370, (sv, r) -> p.setPassword(r));
		s.register(371, (sv, r) -> p.verifyPassword(r, false));
		s.register(372, (sv, r) -> p.verifyPassword(r, true));
	}

	// ---- for tests ----

	public synchronized Account account(String uid) {
		Account a = accounts.get(uid);
		if (a == null) {
			a = new Account();
			accounts.put(uid, a);
		}
		return a;
	}

	/** Answers the notices request held by holdNotices. */
	public void answerNotices() {
		synchronized (server) {
			holdNotices = false;
			server.notifyAll();
		}
	}

	public synchronized Order lastOrder() {
		Order last = null;
		for (Order o : orders.values()) {
			last = o;
		}
		return last;
	}

	/** The test's own call: the order is paid (its balance part and voucher or Kudian are taken now). */
	public synchronized void pay(String serial) {
		Order o = orders.get(serial);
		if (o.status != 0) {
			return;
		}
		o.status = 1;
		Account a = account(o.uid);
		if (o.balanceType == 0) {
			a.beanCents -= o.cents;
		} else if (o.balanceType == 1) {
			a.kubiCents -= o.cents;
		} else if (o.balanceType == 2) {
			a.bean91Cents -= o.cents;
		}
		JSONObject merge = o.body.optJSONObject("MergePayment");
		if (merge != null && "BaiduBeanPay".equals(merge.optString("PayID"))) {
			a.beanCents -= cents(o.body.optString("TotalAmount")) - o.cents;
		}
		useUp(a.vouchers, o.body.optString("ActionInfo"));
		useUp(a.kudian, o.body.optString("ActionInfo"));
	}

	/** Takes out the items whose ActionInfo keys the paid order's ActionInfo holds with the same values. */
	private static void useUp(JSONArray items, String paid) {
		for (int i = items.length() - 1; i >= 0; i--) {
			try {
				JSONObject own = new JSONObject(items.getJSONObject(i).optString("ActionInfo"));
				JSONObject order = new JSONObject(paid);
				boolean named = own.length() > 0;
				for (java.util.Iterator<String> k = own.keys(); k.hasNext();) {
					String key = k.next();
					named &= own.optString(key).equals(order.optString(key, null));
				}
				if (named) {
					items.remove(i);
				}
			} catch (org.json.JSONException notJson) {
				// an ActionInfo that is no JSON object names nothing
			}
		}
	}

	public synchronized void fail(String serial) {
		orders.get(serial).status = 2;
	}

	// ---- acts ----

	private String uid(JSONObject body) {
		return (String) server.state.get("token:" + body.optString("AccessToken"));
	}

	static String yuan(long cents) {
		return String.format(java.util.Locale.US, "%d.%02d", cents / 100, cents % 100);
	}

	private static long cents(String text) {
		return text.isEmpty() ? 0 : Long.parseLong(text);
	}

	private synchronized Order newOrder(PlatformServer.Request r, String uid) {
		Order o = new Order();
		o.serial = "C" + System.currentTimeMillis() % 100000000 + "-" + nextSerial++;
		o.cooperatorSerial = r.body.optString("CooperatorOrderSerial");
		o.uid = uid;
		o.act = r.act;
		o.cents = cents(r.body.optString("BankAmount"));
		o.payId = r.body.optString("PayID");
		o.body = r.body;
		orders.put(o.serial, o);
		return o;
	}

	private Order byCooperator(String serial) {
		for (Order o : orders.values()) {
			if (o.cooperatorSerial.equals(serial)) {
				return o;
			}
		}
		return null;
	}

	private JSONObject notLoggedIn() throws Exception {
		return PlatformServer.result(300101, "Please log in");
	}

	synchronized JSONObject balance(JSONObject body) throws Exception {
		String uid = uid(body);
		if (uid == null) {
			return notLoggedIn();
		}
		Account a = account(uid);
		int type = Integer.parseInt(body.optString("BalanceType", "0"));
		long cents = type == 1 ? a.kubiCents : type == 2 ? a.bean91Cents : a.beanCents;
		JSONObject out = PlatformServer.result(0, "ok").put("AccountMoney", yuan(cents));
		if (type == 0) {
			out.put("VouchersList", a.vouchers).put("KudianList", a.kudian).put("VoucherIsSupFloat", 0)
					.put("KudianSupFloat", 0)
					.put("PayPasswordSet", a.payPassword == null ? "1" : a.verifyPayPassword ? "2" : "0");
		} else if (type == 2) {
			out.put("PayPasswordSet", a.bean91Password == null ? "0" : "2");
		}
		return out;
	}

	synchronized JSONObject status(Order o) throws Exception {
		if (o == null) {
			return PlatformServer.result(304101, "No such order");
		}
		String text = o.status == 1 ? "Paid" : o.status == 2 ? "Payment failed" : "Not paid yet";
		return PlatformServer.result(0, "ok").put("CashOrderSerial", o.serial)
				.put("CooperatorOrderSerial", o.cooperatorSerial.isEmpty() ? "-" : o.cooperatorSerial)
				.put("OrderMoney", yuan(o.cents)).put("OrderStatus", String.valueOf(o.status))
				.put("StatusMsg", text).put("ActivityInfo", "");
	}

	synchronized JSONObject balancePay(PlatformServer.Request r, int type) throws Exception {
		String uid = uid(r.body);
		if (uid == null) {
			return notLoggedIn();
		}
		Account a = account(uid);
		long have = type == 1 ? a.kubiCents : type == 2 ? a.bean91Cents : a.beanCents;
		long need = cents(r.body.optString("BankAmount"));
		if (need > have) {
			return PlatformServer.result(350101, "Your balance is too low");
		}
		Order o = newOrder(r, uid);
		o.balanceType = type;
		return PlatformServer.result(0, "ok").put("CashOrderSerial", o.serial).put("AccountMoney", yuan(have));
	}

	/** Opens an unpaid cash order; withKey names what the client opens it with. */
	synchronized JSONObject open(PlatformServer.Request r, String withKey) throws Exception {
		String uid = uid(r.body);
		if (uid == null) {
			return notLoggedIn();
		}
		Order o = newOrder(r, uid);
		JSONObject out = PlatformServer.result(0, "ok").put("CashOrderSerial", o.serial);
		if ("Parameter".equals(withKey)) {
			out.put("Parameter", "partner=\"zmxy\"&out_trade_no=\"" + o.serial + "\"&total_fee=\"" + yuan(o.cents) + "\"");
		} else if ("JumpURL".equals(withKey)) {
			out.put("JumpURL", server.baseUrl() + "cashier?serial=" + o.serial);
		} else if ("JumpInfo".equals(withKey)) {
			out.put("JumpInfo", "mqqwallet://pay?serial=" + o.serial);
		}
		return out;
	}

	synchronized JSONObject weixin(PlatformServer.Request r) throws Exception {
		if ("0".equals(r.body.optString("WeiXinVersion", "0"))) {
			return PlatformServer.result(386102, "WeChat is not installed");
		}
		if (Integer.parseInt(r.body.optString("WeiXinPlugInVersion", "0")) < weixinPluginVersion) {
			return PlatformServer.result(386101, "The WeChat pay plugin needs an update")
					.put("UpgradeUrl", server.baseUrl() + "weixin-plugin.apk").put("UpgradeVersion", weixinPluginVersion);
		}
		JSONObject out = open(r, null);
		if (!"0".equals(out.optString("ResultCode"))) {
			return out;
		}
		String serial = out.getString("CashOrderSerial");
		return out.put("Parameter", new JSONObject().put("appid", "wx-zmxy").put("partnerid", "zmxy")
				.put("prepayid", serial).put("noncestr", Long.toHexString(random.nextLong()))
				.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("package", "Sign=WXPay")
				.put("sign", "-").toString());
	}

	synchronized JSONObject cards(PlatformServer.Request r) throws Exception {
		String uid = uid(r.body);
		if (uid == null) {
			return notLoggedIn();
		}
		JSONArray list = new JSONArray();
		for (String[] c : account(uid).cards) {
			list.put(new JSONObject().put("BindId", c[0]).put("CardLast", c[1]).put("CardName", c[2]));
		}
		return PlatformServer.result(0, "ok").put("CardList", list);
	}

	private JSONObject smsOrder(Order o, String phone) throws Exception {
		o.smsCode = String.format("%06d", random.nextInt(1000000));
		outbox.put(phone, o.smsCode);
		return PlatformServer.result(0, "ok").put("SmsConfirm", "1").put("CashOrderSerial", o.serial)
				.put("BankOrderSerial", "B" + o.serial);
	}

	synchronized JSONObject newCardPay(PlatformServer.Request r) throws Exception {
		String uid = uid(r.body);
		if (uid == null) {
			return notLoggedIn();
		}
		String number = r.body.optString("CardNo");
		String phone = r.body.optString("MobilePhone");
		Account a = account(uid);
		String bindId = "bind" + (a.cards.size() + 1);
		a.cards.add(new String[] { bindId, number.substring(Math.max(0, number.length() - 4)),
				r.act == 379 ? "Debit card" : "Credit card", phone });
		return smsOrder(newOrder(r, uid), phone);
	}

	synchronized JSONObject boundCardPay(PlatformServer.Request r) throws Exception {
		String uid = uid(r.body);
		if (uid == null) {
			return notLoggedIn();
		}
		for (String[] c : account(uid).cards) {
			if (c[0].equals(r.body.optString("BindId"))) {
				return smsOrder(newOrder(r, uid), c[3]);
			}
		}
		return PlatformServer.result(360102, "This card is not bound");
	}

	synchronized JSONObject resendCode(PlatformServer.Request r) throws Exception {
		Order o = orders.get(r.body.optString("CashOrderSerial"));
		if (o == null) {
			return PlatformServer.result(304101, "No such order");
		}
		for (Map.Entry<String, String> e : outbox.entrySet()) {
			if (e.getValue().equals(o.smsCode)) {
				return smsOrder(o, e.getKey());
			}
		}
		return smsOrder(o, "");
	}

	/** The right code confirms the pay with the bank; the order stays unpaid until settled. */
	synchronized JSONObject confirmCode(PlatformServer.Request r) throws Exception {
		Order o = orders.get(r.body.optString("CashOrderSerial"));
		if (o == null || o.smsCode == null || !o.smsCode.equals(r.body.optString("VerifyCode"))) {
			return PlatformServer.result(360101, "The SMS code is wrong");
		}
		o.smsCode = null;
		return PlatformServer.result(0, "ok");
	}

	synchronized JSONObject unbind(PlatformServer.Request r) throws Exception {
		String uid = uid(r.body);
		if (uid == null) {
			return notLoggedIn();
		}
		List<String[]> cards = account(uid).cards;
		for (int i = 0; i < cards.size(); i++) {
			if (cards.get(i)[0].equals(r.body.optString("BindId"))) {
				cards.remove(i);
				return PlatformServer.result(0, "ok");
			}
		}
		return PlatformServer.result(360102, "This card is not bound");
	}

	synchronized JSONObject setPassword(PlatformServer.Request r) throws Exception {
		String uid = uid(r.body);
		if (uid == null) {
			return notLoggedIn();
		}
		account(uid).payPassword = r.body.optString("PayPassword");
		return PlatformServer.result(0, "ok");
	}

	synchronized JSONObject verifyPassword(PlatformServer.Request r, boolean bean91) throws Exception {
		String uid = uid(r.body);
		if (uid == null) {
			return notLoggedIn();
		}
		Account a = account(uid);
		String expected = bean91 ? a.bean91Password : a.payPassword;
		if (expected == null || !expected.equals(r.body.optString("PayPassword"))) {
			return PlatformServer.result(370101, "The pay password is wrong");
		}
		return PlatformServer.result(0, "ok");
	}
}
