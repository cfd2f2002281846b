package server.platform;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the platform server's account acts: logins of every kind, guests, SMS and mail codes
 * (kept in an outbox a test can read), registration, binding, upgrades, password change, real-name
 * status and cloud-game tokens, all answered from the accounts this class keeps. Baidu logins ask the
 * passport stand-in whose BDUSS it is; WeChat codes are exchanged with the WeChat stand-in.
 * Its own result codes: 20001 unknown account, 20002 wrong password, 20003 wrong code, 20004 code
 * expired, 20005 account exists, 20006 bad phone or account, 20007 password rules, 20008 nothing
 * bound there, 20009 Baidu login invalid, 20010 login expired, 95 account forbidden.
 */
public class AccountActs {

	/** How long a sent code stays valid. */
	public static long codeLifeMillis = 5 * 60 * 1000;

	/** One platform account. type: 0 Baidu, 1 Bridetra, 2 91, 4 third party. */
	public static class User {
		public String uid;
		public int type;
		public String name;
		public String password;
		public String phone;
		public String mail;
		public boolean guest;
		public boolean forbidden;
		/** A Bridetra or 91 account the server asks to upgrade (34101/32101) or, once bound to Baidu, to log in with Baidu (34100/32100/36100). */
		public boolean upgradePrompt;
		public String baiduUid;
		public String bduss;
		public String thirdId;
		public String sign;
		public String token;
		public String realName;
		public String idCard;
		/** Why the account is kept out of the cashier (act 55); null: it may enter. */
		public String cashierRefusal;
	}

	final PlatformServer server;
	public final List<User> users = new ArrayList<User>();
	/** account (phone or mail) -> {code, expiry millis, type} */
	final Map<String, String[]> outbox = new HashMap<String, String[]>();
	final Map<String, String> cloudTokens = new HashMap<String, String>();
	final Map<String, String> oauthCodes = new HashMap<String, String>();
	private int nextUid = 5000;

	AccountActs(PlatformServer server) {
		this.server = server;
	}

	public static AccountActs of(PlatformServer server) {
		return (AccountActs) server.state.get("accounts");
	}

	public static void install(PlatformServer s) {
		final AccountActs a = new AccountActs(s);
		s.state.put("accounts", a);
		s.register(49, (sv, r) -> a.passwordLogin(r.body.optString("UserName"), r.body.optString("Password"), 1));
		s.register(44, (sv, r) -> a.passwordLogin(r.body.optString("UserName"), r.body.optString("Password"), 2));
		s.register(46, (sv, r) -> a.autoLogin(r.body, "AutoLoginSign"));
		s.register(62, (sv, r) -> a.autoLogin(r.body, "guestAutoLoginSign"));
		s.register(61, (sv, r) -> a.guestLogin());
		s.register(2, (sv, r) -> a.bdussLogin(r.body.optString("BDUSS")));
		s.register(70, (sv, r) -> a.phoneLogin(r.body, false));
		s.register(71, (sv, r) -> a.phoneLogin(r.body, false));
		s.register(64, (sv, r) -> a.phoneLogin(r.body, true));
		s.register(81, (sv, r) -> a.sendCode(r.body));
		s.register(82, (sv, r) -> a.register(r.body));
		s.register(83, (sv, r) -> a.modifyPassword(r.body));
		s.register(84, (sv, r) -> a.securityCode(r.body, false));
		s.register(85, (sv, r) -> a.securityCode(r.body, true));
		s.register(10, (sv, r) -> a.sendBindPhoneCode(r.body));
		s.register(11, (sv, r) -> a.bindPhone(r.body));
		s.register(22, (sv, r) -> a.bindAccount(r.body, false));
		s.register(39, (sv, r) -> a.bindAccount(r.body, true));
		s.register(45, (sv, r) -> a.bindToBaidu(r.body));
		s.register(50, (sv, r) -> a.bindToBaidu(r.body));
		s.register(68, (sv, r) -> a.upgradeToBaidu(r.body));
		s.register(67, (sv, r) -> a.upgradeToAccount(r.body));
		s.register(74, (sv, r) -> a.upgradeToPhone(r.body));
		s.register(76, (sv, r) -> a.weixinLogin(r.body.optString("code")));
		s.register(77, (sv, r) -> a.kkLogin(r.body.optString("code")));
		s.register(78, (sv, r) -> a.qqLogin(r.body.optString("openid"), r.body.optString("qqToken")));
		s.register(7, (sv, r) -> a.thirdPartyConfig(r.body.optString("ThirdPlatformType")));
		s.register(47, (sv, r) -> a.thirdPartyLogin(r.body));
		s.register(79, (sv, r) -> a.cloudLogin(r.body.optString("CloudGame_AccessToken")));
		s.register(55, (sv, r) -> a.authStatus(r.body));
		s.register(53, (sv, r) -> a.realNameAuth(r.body));
	}

	// ---- accounts ----

	public synchronized User addUser(int type, String name, String password) {
		User u = new User();
		u.uid = String.valueOf(nextUid++);
		u.type = type;
		u.name = name;
		u.password = password;
		users.add(u);
		return u;
	}

	synchronized User find(int type, String name) {
		for (User u : users) {
			if (u.type == type && name.equals(u.name) || u.type == type && name.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	synchronized User byToken(String token) {
		for (User u : users) {
			if (token != null && token.equals(u.token)) {
				return u;
			}
		}
		return null;
	}

	synchronized User byUid(String uid) {
		for (User u : users) {
			if (u.uid.equals(uid)) {
				return u;
			}
		}
		return null;
	}

	/** The last code sent to a phone number or mail address, as it would arrive there. */
	public synchronized String sentCode(String account) {
		String[] c = outbox.get(account);
		return c == null ? null : c[0];
	}

	/** A cloud-game host's token for a user, as the cloud host gets it. */
	public synchronized String issueCloudToken(User u) {
		String t = "cg" + UUID.randomUUID().toString().replace("-", "");
		cloudTokens.put(t, u.uid);
		return t;
	}

	/** A third-party sign-in code for an identity of a provider (ThirdPlatformType). */
	public synchronized String issueOAuthCode(String platformType, String identity) {
		String c = "oa" + UUID.randomUUID().toString().replace("-", "");
		oauthCodes.put(c, platformType + ":" + identity);
		return c;
	}

	private static JSONObject error(int code, String text) throws Exception {
		return PlatformServer.result(code, text);
	}

	/** A fresh access token and sign for the user, and the login reply the login coders read. */
	synchronized JSONObject login(User u) throws Exception {
		if (u.forbidden) {
			return error(95, "This account is forbidden");
		}
		if (u.token != null) {
			server.state.remove("token:" + u.token);
		}
		u.token = "at" + UUID.randomUUID().toString().replace("-", "");
		u.sign = "as" + UUID.randomUUID().toString().replace("-", "");
		server.state.put("token:" + u.token, u.uid);
		String shown = u.name != null ? u.name : u.phone != null ? u.phone : u.uid;
		return PlatformServer.result(0, "ok").put("Uid", u.uid).put("UserName", shown).put("DisplayName", shown)
				.put("HasPhoneNum", u.phone != null ? "1" : "0").put("HasEmail_91", u.mail != null ? "1" : "0")
				.put("AccessToken", u.token).put("IsGuest", u.guest ? "1" : "0").put("AccountID", u.uid)
				.put("AccountIDType", String.valueOf(u.type)).put("AutoLoginSign", u.sign)
				.put("BaiduOauthID", u.baiduUid == null ? "" : u.baiduUid);
	}

	private static JSONObject prompt(int code, User u, String title) throws Exception {
		return error(code, title).put("AccessToken", u.token == null ? "" : u.token)
				.put("AlertMessageTitle", title).put("AlertMessageBody", u.name);
	}

	static boolean isPhone(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	static boolean isMail(String s) {
		return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	static boolean passwordOk(String p) {
		return p != null && p.matches("\\S{6,14}");
	}

	synchronized String send(String account, String type) {
		String code = String.valueOf(100000 + (int) (Math.random() * 900000));
		outbox.put(account, new String[] { code, String.valueOf(System.currentTimeMillis() + codeLifeMillis), type });
		return code;
	}

	/** null when the code is right (it is then used up), else the error reply. */
	synchronized JSONObject useCode(String account, String code) throws Exception {
		String[] c = outbox.get(account);
		if (c == null || !c[0].equals(code)) {
			return error(20003, "Verification code is wrong");
		}
		outbox.remove(account);
		return System.currentTimeMillis() > Long.parseLong(c[1]) ? error(20004, "Verification code has expired") : null;
	}

	// ---- logins ----

	JSONObject passwordLogin(String name, String password, int type) throws Exception {
		User u = find(type, name);
		if (u == null) {
			return error(20001, "Account does not exist");
		}
		if (!password.equals(u.password)) {
			return error(20002, "Wrong password");
		}
		if (u.upgradePrompt && !u.forbidden) {
			login(u);
			int base = type == 1 ? 34100 : 32100;
			return prompt(u.baiduUid != null ? base : base + 1, u, "Upgrade your account");
		}
		return login(u);
	}

	JSONObject autoLogin(JSONObject body, String signKey) throws Exception {
		User u = byUid(body.optString("AccountIDValue"));
		if (u == null || u.sign == null || !u.sign.equals(body.optString(signKey))) {
			return error(36005, "Your login has expired, please log in again");
		}
		if (u.type == 0 && !u.guest && SapiAccountManager.getInstance().getAccountByBduss(u.bduss) == null
				|| u.type != 0 && u.baiduUid != null) {
			return prompt(36100, u, "Please log in with your Baidu account");
		}
		// An auto login keeps the sign: the client looks its stored passport up by the token it gets back.
		String sign = u.sign;
		JSONObject reply = login(u);
		u.sign = sign;
		return reply.put("AutoLoginSign", sign);
	}

	JSONObject guestLogin() throws Exception {
		User u = addUser(0, null, null);
		u.guest = true;
		u.name = "guest" + u.uid;
		return login(u);
	}

	/** The platform account of a passport account, made on its first login. */
	synchronized User baiduUser(SapiAccount p) {
		for (User u : users) {
			if (p.uid.equals(u.baiduUid) && u.type == 0) {
				u.bduss = p.bduss;
				return u;
			}
		}
		User u = addUser(0, p.username, null);
		u.baiduUid = p.uid;
		u.bduss = p.bduss;
		return u;
	}

	JSONObject bdussLogin(String bduss) throws Exception {
		SapiAccount p = SapiAccountManager.getInstance().getAccountByBduss(bduss);
		return p == null ? error(20009, "Baidu login is no longer valid") : login(baiduUser(p));
	}

	JSONObject phoneLogin(JSONObject body, boolean register) throws Exception {
		String phone = body.optString("mobileNo");
		JSONObject bad = useCode(phone, body.optString("code"));
		if (bad != null) {
			return bad;
		}
		User u = find(1, phone);
		if (u != null && register) {
			return error(20005, "This phone already has an account");
		}
		if (u == null) {
			u = addUser(1, null, null);
			u.phone = phone;
		}
		return login(u);
	}

	JSONObject weixinLogin(String code) throws Exception {
		String openId = WXAPIFactory.exchangeCode(code);
		if (openId == null) {
			return error(20003, "Sign-in code is wrong");
		}
		return login(thirdUser("wx:" + openId));
	}

	/** The KK app's sign-in code (issued as a third-party code of provider "kk"). */
	JSONObject kkLogin(String code) throws Exception {
		String id;
		synchronized (this) {
			id = oauthCodes.remove(code);
		}
		return id == null || !id.startsWith("kk:") ? error(20003, "Sign-in code is wrong") : login(thirdUser(id));
	}

	/** A QQ openid with the token QQ gave for it (issued as a third-party code of provider "qq"). */
	JSONObject qqLogin(String openId, String token) throws Exception {
		String id;
		synchronized (this) {
			id = oauthCodes.remove(token);
		}
		return !("qq:" + openId).equals(id) ? error(20003, "QQ sign-in is not valid") : login(thirdUser(id));
	}

	synchronized User thirdUser(String id) {
		for (User u : users) {
			if (id.equals(u.thirdId)) {
				return u;
			}
		}
		User u = addUser(4, null, null);
		u.thirdId = id;
		return u;
	}

	JSONObject thirdPartyConfig(String type) throws Exception {
		return PlatformServer.result(0, "ok").put("LoginUrl", server.baseUrl() + "oauth/" + type)
				.put("CallbackUrl", server.baseUrl() + "oauth/done");
	}

	/** A provider identity bound to a 91 account logs it in; an unbound one gets 37103. */
	JSONObject thirdPartyLogin(JSONObject body) throws Exception {
		String params = body.optString("OAuthParams");
		String code = params.startsWith("code=") ? params.substring(5) : "";
		String id;
		synchronized (this) {
			id = oauthCodes.remove(code);
		}
		if (id == null) {
			return error(20003, "Sign-in code is wrong");
		}
		for (User u : users) {
			if (u.type == 2 && id.equals(u.thirdId)) {
				return u.upgradePrompt ? prompt(u.baiduUid != null ? 37100 : 37101, u, "Upgrade your account") : login(u);
			}
		}
		return error(37103, "This account is not bound to a 91 account");
	}

	JSONObject cloudLogin(String token) throws Exception {
		String uid;
		synchronized (this) {
			uid = cloudTokens.get(token);
		}
		User u = uid == null ? null : byUid(uid);
		return u == null ? error(20010, "Cloud login is no longer valid") : login(u);
	}

	// ---- codes, registration, password ----

	/** Type "1"/"3" new account, "2" login, "4" existing phone, "5" bind (AccessToken). */
	JSONObject sendCode(JSONObject body) throws Exception {
		String account = body.optString("Account");
		String type = body.optString("Type");
		if ("5".equals(type)) {
			if (byToken(body.optString("AccessToken")) == null) {
				return error(20010, "Your login has expired, please log in again");
			}
			if (!isPhone(account) && !isMail(account)) {
				return error(20006, "Please enter a phone number or a mail address");
			}
		} else if (!isPhone(account)) {
			return error(20006, "Please enter a valid phone number");
		} else if (("1".equals(type) || "3".equals(type)) && find(1, account) != null) {
			return error(20005, "This phone already has an account");
		} else if ("4".equals(type) && find(1, account) == null) {
			return error(20001, "Account does not exist");
		}
		send(account, type);
		return PlatformServer.result(0, "ok");
	}

	JSONObject register(JSONObject body) throws Exception {
		String name = body.optString("UserName");
		if (!name.matches("[A-Za-z]\\w{1,13}")) {
			return error(20006, "A user name has 2 to 14 letters, digits or '_' and starts with a letter");
		}
		if (find(1, name) != null) {
			return error(20005, "This user name is taken");
		}
		if (!passwordOk(body.optString("Password"))) {
			return error(20007, "A password has 6 to 14 characters");
		}
		return login(addUser(1, name, body.optString("Password")));
	}

	JSONObject modifyPassword(JSONObject body) throws Exception {
		User u = byToken(body.optString("AccessToken"));
		if (u == null) {
			return error(20010, "Your login has expired, please log in again");
		}
		if (u.password == null || !u.password.equals(body.optString("OldPassword"))) {
			return error(20002, "Wrong password");
		}
		if (!passwordOk(body.optString("NewPassword"))) {
			return error(20007, "A password has 6 to 14 characters");
		}
		u.password = body.optString("NewPassword");
		return PlatformServer.result(0, "ok");
	}

	/** Act 84 sends a code to the bound mail or phone; act 85 checks it. */
	JSONObject securityCode(JSONObject body, boolean verify) throws Exception {
		User u = byToken(body.optString("AccessToken"));
		if (u == null) {
			return error(20010, "Your login has expired, please log in again");
		}
		String to = "mail".equals(body.optString("Channel")) ? u.mail : u.phone;
		if (to == null) {
			return error(20008, "Nothing is bound there");
		}
		if (verify) {
			JSONObject bad = useCode(to, body.optString("SecurityCode"));
			if (bad != null) {
				return bad;
			}
			synchronized (this) {
				outbox.put("checked:" + u.uid, new String[] { to });
			}
			return PlatformServer.result(0, "ok");
		}
		send(to, "security");
		return PlatformServer.result(0, "ok").put("Email", u.mail == null ? "" : mask(u.mail))
				.put("PhoneNo", u.phone == null ? "" : mask(u.phone));
	}

	static String mask(String s) {
		return s.length() < 7 ? s : s.substring(0, 3) + "****" + s.substring(s.length() - 4);
	}

	/** SecurityType 0 plain; 1 and 2 need the mail / old phone to have been checked (act 85) first. */
	JSONObject sendBindPhoneCode(JSONObject body) throws Exception {
		User u = byToken(body.optString("AccessToken"));
		if (u == null) {
			return error(20010, "Your login has expired, please log in again");
		}
		String phone = body.optString("PhoneNo");
		if (!isPhone(phone)) {
			return error(20006, "Please enter a valid phone number");
		}
		if (find(1, phone) != null || phone.equals(u.phone)) {
			return error(20005, "This phone is bound to an account");
		}
		if (!"0".equals(body.optString("SecurityType")) && !checked(u)) {
			return error(20003, "Verification code is wrong");
		}
		send(phone, "bind");
		return PlatformServer.result(0, "ok");
	}

	synchronized boolean checked(User u) {
		return outbox.containsKey("checked:" + u.uid);
	}

	JSONObject bindPhone(JSONObject body) throws Exception {
		User u = byToken(body.optString("AccessToken"));
		if (u == null) {
			return error(20010, "Your login has expired, please log in again");
		}
		JSONObject bad = useCode(body.optString("PhoneNo"), body.optString("PhoneCode"));
		if (bad != null) {
			return bad;
		}
		u.phone = body.optString("PhoneNo");
		synchronized (this) {
			outbox.remove("checked:" + u.uid);
		}
		return PlatformServer.result(0, "ok");
	}

	/**
	 * A guest (act 22) or a non-Baidu account (act 39) binds a phone or mail with a password: the
	 * account becomes a full Bridetra account named by it; act 39 makes it a Baidu account with a
	 * passport account of that name and password behind it.
	 */
	JSONObject bindAccount(JSONObject body, boolean toBaidu) throws Exception {
		User u = byToken(body.optString("AccessToken"));
		if (u == null) {
			return error(20010, "Your login has expired, please log in again");
		}
		String account = body.optString("BindUserName");
		JSONObject bad = useCode(account, body.optString("BindCode"));
		if (bad != null) {
			return bad;
		}
		if (!passwordOk(body.optString("PassWord"))) {
			return error(20007, "A password has 6 to 14 characters");
		}
		if (isPhone(account)) {
			u.phone = account;
		} else {
			u.mail = account;
		}
		u.name = account;
		u.password = body.optString("PassWord");
		u.guest = false;
		if (!toBaidu) {
			u.type = 1;
			return login(u);
		}
		u.type = 0;
		u.baiduUid = SapiAccountManager.getInstance().createAccount(account, u.password).uid;
		return login(u).put("AlertMessageTitle", "Your account is now a Baidu account")
				.put("AlertMessageBody", "Log in with " + account + " from now on");
	}

	/** A Bridetra (50) or 91 (45) account joins the Baidu account of the BDUSS. */
	JSONObject bindToBaidu(JSONObject body) throws Exception {
		User u = byToken(body.optString("AccessToken"));
		SapiAccount p = SapiAccountManager.getInstance().getAccountByBduss(body.optString("BDUSS"));
		if (u == null || p == null) {
			return error(u == null ? 20010 : 20009, "Your login has expired, please log in again");
		}
		u.baiduUid = p.uid;
		u.upgradePrompt = false;
		return login(baiduUser(p));
	}

	/** A guest becomes the Baidu account of the BDUSS (80011 when that account has a game account). */
	JSONObject upgradeToBaidu(JSONObject body) throws Exception {
		User g = byToken(body.optString("AccessToken"));
		SapiAccount p = SapiAccountManager.getInstance().getAccountByBduss(body.optString("BDUSS"));
		if (g == null || !g.guest || p == null) {
			return error(g == null || !g.guest ? 20010 : 20009, "Your login has expired, please log in again");
		}
		for (User u : users) {
			if (p.uid.equals(u.baiduUid) && u != g) {
				return error(80011, "This Baidu account already has a game account");
			}
		}
		g.guest = false;
		g.name = p.username;
		g.baiduUid = p.uid;
		g.bduss = p.bduss;
		return login(g);
	}

	/**
	 * A guest joins an existing Bridetra account, or becomes a new one under a name not taken yet
	 * (both upgrade pages send this act).
	 */
	JSONObject upgradeToAccount(JSONObject body) throws Exception {
		User g = byToken(body.optString("AccessToken"));
		if (g == null || !g.guest) {
			return error(20010, "Your login has expired, please log in again");
		}
		String name = body.optString("userName");
		User u = find(1, name);
		if (u == null) {
			if (!name.matches("[A-Za-z]\\w{1,13}")) {
				return error(20006, "A user name has 2 to 14 letters, digits or '_' and starts with a letter");
			}
			if (!passwordOk(body.optString("password"))) {
				return error(20007, "A password has 6 to 14 characters");
			}
			g.guest = false;
			g.type = 1;
			g.name = name;
			g.password = body.optString("password");
			return login(g);
		}
		if (!body.optString("password").equals(u.password)) {
			return error(20002, "Wrong password");
		}
		synchronized (this) {
			users.remove(g);
		}
		return login(u);
	}

	/** A guest becomes (or joins) the Bridetra account of a phone. */
	JSONObject upgradeToPhone(JSONObject body) throws Exception {
		User g = byToken(body.optString("AccessToken"));
		if (g == null || !g.guest) {
			return error(20010, "Your login has expired, please log in again");
		}
		String phone = body.optString("mobileNo");
		JSONObject bad = useCode(phone, body.optString("code"));
		if (bad != null) {
			return bad;
		}
		User u = find(1, phone);
		if (u != null) {
			synchronized (this) {
				users.remove(g);
			}
			return login(u);
		}
		g.guest = false;
		g.type = 1;
		g.phone = phone;
		g.name = null;
		return login(g);
	}

	// ---- real name ----

	JSONObject authStatus(JSONObject body) throws Exception {
		User u = byToken(body.optString("AccessToken"));
		if (u == null) {
			return error(20010, "Your login has expired, please log in again");
		}
		boolean done = u.realName != null;
		return PlatformServer.result(0, "ok").put("IsRealNameAuth", done ? "1" : "0").put("BaiduOauthID", u.uid)
				.put("AuthInfo", u.cashierRefusal != null ? u.cashierRefusal : done ? "verified" : "unverified")
				.put("RealNameAuthUrl", server.baseUrl() + "realname").put("IsEnterCashier", u.cashierRefusal == null ? "0" : "1")
				.put("isBindPhoneFlag", u.phone == null ? "1" : "0");
	}

	JSONObject realNameAuth(JSONObject body) throws Exception {
		User u = byToken(body.optString("AccessToken"));
		if (u == null) {
			return error(20010, "Your login has expired, please log in again");
		}
		String id = body.optString("IdCard");
		if (!id.matches("\\d{17}[\\dXx]") || body.optString("RealName").isEmpty()) {
			return error(20006, "Name or ID card number is not valid");
		}
		u.realName = body.optString("RealName");
		u.idCard = id;
		return PlatformServer.result(0, "ok").put("IsRealNameAuth", "1").put("BaiduOauthID", u.uid)
				.put("RealName", u.realName).put("IdCard", mask(id));
	}
}
