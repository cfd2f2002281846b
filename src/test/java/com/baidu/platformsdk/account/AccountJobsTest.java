/*
 * Exercises the SDK's account features under Robolectric against the account state in acts and the
 * init settings in server. Most tests drive pages by typing into views found by name and clicking
 * them, then await the page or toast that follows. Others call AccountActions directly through
 * call, which collects a result code, a message and data into a three-slot array. After each test,
 * the process-wide switches are reset so no test sees another's.
 */
package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.baidu.operationsdk.BDGameSDK;
import com.baidu.operationsdk.commonlib.OperationAction;
import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.PayCenterActivity;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.authenticate.AuthenticateH5Controller;
import com.baidu.platformsdk.account.cloudGame.CloudGameConfig;
import com.baidu.platformsdk.account.coder.SecurityInfo;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.cashier.verfiypwd.PwdSetView;
import com.baidu.platformsdk.protocol.ConstantSetting;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.sapi2.SapiAccountManager;

import org.jalbera.lib.Game;
import org.jalbera.lib.JalbeRaJNIHelper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import server.platform.AccountActs;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AccountTestBase {

	/**
	 * ConstantSetting is a singleton and CloudGameConfig.accessToken is static, so an init reply
	 * or a test that changes them would otherwise leak into the next test.
	 */
	@After
	public void resetSwitches() {
		ConstantSetting.getInstance().setGuideUserToBaidu(false);
		ConstantSetting.getInstance().setRealNameAuthOpen(false);
		ConstantSetting.getInstance().setRealNameAuthForce(false);
		ConstantSetting.getInstance().setBindPhoneOpen(false);
		ConstantSetting.getInstance().setLoginSwitch("UpgradeLoginType", null);
		ConstantSetting.getInstance().setLoginSwitch("RegisterType", null);
		ProtocolConstants.setCloudGame(false);
		CloudGameConfig.accessToken = null;
	}

	/**
	 * The page stack of the LoginActivity currently held in login; it changes whenever openLogin
	 * or open reassigns login.
	 */
	private ViewControllerManager manager() {
		return login.getViewControllerManager();
	}

	/**
	 * Pushes a page onto that stack with no argument, so a test can start on it directly.
	 */
	private void show(ViewController page) {
		manager().showNext(page, null);
	}

	/**
	 * Waits until a login result arrives, then requires its code to be 0.
	 */
	private void awaitLogin() throws Exception {
		await(() -> loginResult != null);
		assertEquals(0, loginResult[0]);
	}

	/**
	 * Gives the action a fresh three-slot array, blocks until it is filled and returns it. The
	 * tests read slot 0 as the code, slot 1 as the message and slot 2 as the data.
	 */
	private Object[] call(java.util.function.Consumer<Object[]> action) throws Exception {
		Object[] out = new Object[3];
		action.accept(out);
		await(done(out));
		return out;
	}

	/** Opens an account page through the SDK's call; the page's result lands in the array returned. */
	private Object[] open(java.util.function.Consumer<com.baidu.platformsdk.ICallback<Void>> call) {
		Object[] out = new Object[3];
		call.accept(into(out));
		// open does not wait. login is repointed to the newly started page so that page, root and
		// manager act on it, and the array fills only when that page finishes.
		login = started(host, com.baidu.platformsdk.LoginActivity.class);
		return out;
	}

	/**
	 * Guest login through AccountActions; its code must be 0 before the test goes on.
	 */
	private void loginAsGuest() throws Exception {
		assertEquals(0, call(o -> AccountActions.guestLogin(app, into(o)))[0]);
	}

	@Test
	public void registerBaiduAccountByUserName() throws Exception {
		// A passport account with that name exists first, so the first registration attempt is
		// refused.
		passportAccount("taken", "secret1");
		openLogin();
		show(new RegisterBaiduViewController(manager()));
		type(root(), "edtAccount", "taken");
		type(root(), "edtPass", "secret1");
		click(root(), "btnRegister");
		awaitToast("User name is taken");
		// Only the name changes for the second try; the password typed earlier stays in its field.
		type(root(), "edtAccount", "newbd");
		click(root(), "btnRegister");
		awaitLogin();
		assertEquals("newbd", BDPlatformPassportContext.getInstance().getLoginUser().getDisplayName());
	}

	/** The Baidu phone-registration page sends the code; the passport page registers the phone with it. */
	@Test
	public void registerBaiduAccountByPhone() throws Exception {
		openLogin();
		// The controller is built on the current page and its view is driven without being pushed
		// onto the stack.
		android.view.View v = new com.baidu.platformsdk.account.controller.RegBaiduPhoneController(page(), true).getView();
		type(v, "edtPhone", "13200009999");
		click(v, "btnGetVerifycode");
		// Registering hands over to a SapiWebActivityNew started from login, whose form is filled
		// through view tags.
		click(v, "btnReg");
		SapiWebActivityNew web = started(login, SapiWebActivityNew.class);
		android.view.View w = web.findViewById(android.R.id.content);
		((android.widget.TextView) w.findViewWithTag("account")).setText("13200009999");
		((android.widget.TextView) w.findViewWithTag("password")).setText(SapiAccountManager.getInstance().getSentCode("13200009999"));
		// The typed code is the one SapiAccountManager reports as sent to that phone, and
		// submitting must end in a successful login.
		w.findViewWithTag("submit").performClick();
		awaitLogin();
	}

	/** Bridetra registration by user name (password rules, names taken, loading while under way) and by phone (account exists). */
	@Test
	public void registerBridetraAccount() throws Exception {
		// The user is added before the page opens, so the taken-name check has a name to find.
		acts.addUser(1, "alice", "secret1");
		((LoginBaiduViewNewControllerFt) openLogin()).selectToRegBridetraByUsername();
		type(root(), "edtAccount", "bobby");
		// A three-character password is below the minimum of six and trips the length rule.
		type(root(), "edtPass", "123");
		click(root(), "btnRegister");
		awaitToast("A password has 6 to 14 characters");
		type(root(), "edtAccount", "alice");
		type(root(), "edtPass", "secret9");
		click(root(), "btnRegister");
		awaitToast("This user name is taken");
		// The password typed just before stays in its field; only the name changes, to a free one.
		type(root(), "edtAccount", "bobby");
		click(root(), "btnRegister");
		// the request's own loading stays up while it runs
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		awaitLogin();

		// login is copied to a local variable so the lambdas below capture this activity even if
		// the field is reassigned later.
		Activity a = login;
		assertEquals(0, call(o -> AccountActions.sendRegisterVerifyCode(a, "13600004444", "1", into(o)))[0]);
		assertEquals(0, call(o -> AccountActions.registerByPhone(app, "13600004444", acts.sentCode("13600004444"), into(o)))[0]);
		// The two calls before created an account for the phone, so asking for a registration code
		// again gives 20005.
		assertEquals(20005, call(o -> AccountActions.sendRegisterVerifyCode(a, "13600004444", "1", into(o)))[0]);
	}

	/** With conversion on, a Bridetra login is made a Baidu account by a mailed code and a password. */
	@Test
	public void convertToBaidu() throws Exception {
		acts.addUser(1, "alice", "secret1");
		// The init reply's GuideUserToBaidu set to "1" sends a successful Bridetra login on to the
		// conversion page.
		server.initSettings.put("GuideUserToBaidu", "1");
		((LoginBaiduViewNewControllerFt) openLogin()).selectBrideTraLogin();
		type(root(), "edtAccount", "alice");
		type(root(), "edtPass", "secret1");
		click(root(), "btnLogin");
		await(() -> page() instanceof NotBaiduAccountConvert2BaiduViewController);
		type(root(), "edtAccount", "alice@mail.com");
		click(root(), "txtGetVerifycode");
		// The mailed code appears in acts only after the request has gone through, so it is
		// awaited before being typed.
		await(() -> acts.sentCode("alice@mail.com") != null);
		type(root(), "edtVerifycode", acts.sentCode("alice@mail.com"));
		type(root(), "edtPassword", "secret2");
		click(root(), "btnComplete");
		await(() -> page() instanceof TipUpgradeDoneViewController);
		// The stored user's type goes from 1 to 0 on conversion.
		assertEquals(0, acts.users.get(0).type);

		// the converted account logs in with Baidu under the name and password it was given
		BDPlatformSDK.getInstance().logout(app);
		openLogin();
		// This entry opens the web login in SapiWebActivityNew, where the converted mail address
		// and password are entered.
		click(root(), "ll_login_type_one");
		android.view.View w = started(login, SapiWebActivityNew.class).findViewById(android.R.id.content);
		((android.widget.TextView) w.findViewWithTag("account")).setText("alice@mail.com");
		((android.widget.TextView) w.findViewWithTag("password")).setText("secret2");
		w.findViewWithTag("submit").performClick();
		awaitLogin();
		// The web login must map back to the uid the Bridetra account already had.
		assertEquals(acts.users.get(0).uid, BDPlatformSDK.getInstance().getLoginUid(app));
	}

	/** A Bridetra user asked to upgrade logs in with a Baidu account and is bound to it. */
	@Test
	public void userUpgradeBindsBaidu() throws Exception {
		// upgradePrompt on the stored user sends the Bridetra login to the upgrade page.
		acts.addUser(1, "carol", "secret2").upgradePrompt = true;
		passportAccount("bdcarol", "secret3");
		((LoginBaiduViewNewControllerFt) openLogin()).selectBrideTraLogin();
		type(root(), "edtAccount", "carol");
		type(root(), "edtPass", "secret2");
		click(root(), "btnLogin");
		await(() -> page() instanceof UserUpgradeViewController);
		type(root(), "edtAccount", "bdcarol");
		type(root(), "edtPass", "secret3");
		click(root(), "btnSubmit");
		await(() -> page() instanceof TipUpgradeDoneViewController);
		// A Baidu uid on the stored user shows that the bind reached the account state.
		assertTrue(acts.users.get(0).baiduUid != null);
	}

	/** A guest becomes a Baidu account once; a second guest can't take the same one (80011). */
	@Test
	public void guestUpgrades() throws Exception {
		passportAccount("bdguest", "secret1");
		// The passport session's bduss value is passed along with the account name to the guest
		// upgrade.
		String bduss = SapiAccountManager.getInstance().getSession("bduss");
		loginAsGuest();
		assertEquals(0, call(o -> AccountActions.upgradeGuestAccount(app, "bdguest", bduss, into(o)))[0]);
		assertFalse(BDPlatformPassportContext.getInstance().getLoginUser().isGuest());
		// The second guest login asks to upgrade to the same Baidu account and gets 80011.
		loginAsGuest();
		assertEquals(80011, call(o -> AccountActions.upgradeGuestAccount(app, "bdguest", bduss, into(o)))[0]);

		acts.addUser(1, "alice", "secret1");
		// A wrong password gives 20002. The right one upgrades to the existing account, and a name
		// not yet taken creates an account with that name.
		assertEquals(20002, call(o -> AccountActions.upgradeAccount(app, "alice", "wrong12", into(o)))[0]);
		assertEquals(0, call(o -> AccountActions.upgradeAccount(app, "alice", "secret1", into(o)))[0]);
		loginAsGuest();
		assertEquals(0, call(o -> AccountActions.upgradeAccount(app, "newname", "secret3", into(o)))[0]);
		assertEquals("newname", BDPlatformPassportContext.getInstance().getLoginUser().getDisplayName());

		// the upgrade screen's Bridetra phone page: the guest joins the account of that phone
		acts.addUser(1, null, null).phone = "13500005555";
		server.initSettings.put("UpgradeLoginType", "0");
		ProtocolContext.getInstance().setSessionCrypto((com.baidu.platformsdk.protocol.SessionCrypto) null);
		loginAsGuest();
		// upgraded fills only when the upgrade page finishes, which done awaits below.
		Object[] upgraded = open(c -> BDPlatformSDK.getInstance().upgradeGuest(host, true, c));
		assertTrue(page() instanceof AccountUpgradeViewController);
		type(root(), "edtPhone", "13500005555");
		click(root(), "btnGetVerifycode");
		await(() -> acts.sentCode("13500005555") != null);
		type(root(), "edtVerifycode", acts.sentCode("13500005555"));
		click(root(), "btnReg");
		await(done(upgraded));
		assertEquals(0, upgraded[0]);
		// After a successful join, the toast shown starts with the payment prompt.
		assertTrue(toast().startsWith("Go to payment"));
	}

	/** The upgrade screen's Baidu phone-registration page closes the screen from its own close icon. */
	@Test
	public void guestUpgradeRegisterPageCloses() throws Exception {
		loginAsGuest();
		Object[] upgraded = open(c -> BDPlatformSDK.getInstance().upgradeGuest(host, false, c));
		// The register switch is set only now, before registNewAccount picks the registration
		// page.
		ConstantSetting.getInstance().setLoginSwitch("RegisterType", "1");
		((AccountUpgradeViewController) page()).registNewAccount();
		// The close icon sits inside the page's linView. The result is read right after the click
		// with no await, so LOGIN_CANCEL must arrive synchronously.
		click(view(root(), "linView"), "imgClose");
		assertEquals(BDPlatformSDK.LOGIN_CANCEL, upgraded[0]);
	}

	/** A bind is no new login: with the forced real-name check on, the player stays logged in. */
	@Test
	public void visitorBind() throws Exception {
		// The init reply turns real-name auth on and forced.
		server.initSettings.put("SdkConfig", new JSONObject().put("sdk_RealNameAuth", new JSONObject().put("Open", "1").put("Force", "1")));
		loginAsGuest();
		String uid = BDPlatformSDK.getInstance().getLoginUid(app);
		Object[] bound = open(c -> BDPlatformSDK.getInstance().bindAccount(host, c));
		assertTrue(page() instanceof VisitorBindViewController);
		type(root(), "actvAccount", "13400006666");
		click(root(), "btnGetVerifycode");
		await(() -> acts.sentCode("13400006666") != null);
		// A wrong code goes first and must be refused before the real one is typed.
		type(root(), "edtVerifycode", "999999");
		type(root(), "edtPassword", "secret1");
		click(root(), "btnComplete");
		awaitToast("Verification code is wrong");
		type(root(), "edtVerifycode", acts.sentCode("13400006666"));
		click(root(), "btnComplete");
		await(() -> page() instanceof SuccessTipViewController);
		assertFalse(acts.users.get(0).guest);
		// The bind result is awaited only after the success page is finished.
		page().finishActivityFromController();
		await(done(bound));
		assertEquals(0, bound[0]);
		assertEquals(uid, BDPlatformSDK.getInstance().getLoginUid(app));
	}

	@Test
	public void bindWithNobodyLoggedIn() throws Exception {
		// With nobody logged in, the result is LOGIN_CANCEL at once and the page's activity is
		// already finishing.
		Object[] bound = open(c -> BDPlatformSDK.getInstance().bindAccount(host, c));
		assertEquals(BDPlatformSDK.LOGIN_CANCEL, bound[0]);
		assertTrue(login.isFinishing());
	}

	/** A guest bound to a phone logs in again on the Bridetra page with that phone and password. */
	@Test
	public void boundGuestLogsInWithItsPhone() throws Exception {
		loginAsGuest();
		String uid = BDPlatformSDK.getInstance().getLoginUid(app);
		// The code request's own result isn't checked; only the code that acts recorded for the
		// phone is used.
		call(o -> AccountActions.sendVerifyCode(app, "13400006666", into(o)));
		assertEquals(0, call(o -> AccountActions.bindGuest(app, "13400006666", acts.sentCode("13400006666"), "secret1", into(o)))[0]);
		BDPlatformSDK.getInstance().logout(app);
		// Logging in with the bound phone as the account must give back the uid the guest had.
		dkLogin("13400006666", "secret1");
		awaitLogin();
		assertEquals(uid, BDPlatformSDK.getInstance().getLoginUid(app));
	}

	/** Binding a phone plainly, then a new one after the mail check; an expired code is refused. */
	@Test
	public void bindPhone() throws Exception {
		// The user gets a mail address so the mail-check path has somewhere to send a code.
		AccountActs.User u = acts.addUser(1, "alice", "secret1");
		u.mail = "alice@mail.com";
		// Logs in by password and makes the LoginUser from the call's third slot the current user
		// before any bind call.
		BDPlatformPassportContext.getInstance().updateNewLoginUser(app,
				(com.baidu.platformsdk.account.coder.LoginUser) call(o -> AccountActions.loginByPassword(app, "alice", "secret1", into(o)))[2]);
		call(o -> AccountActions.requestBindPhoneVerifyCode(app, "13300007777", into(o)));
		assertEquals(0, call(o -> AccountActions.bindPhone(app, "13300007777", acts.sentCode("13300007777"), into(o)))[0]);
		assertEquals("13300007777", u.phone);

		Object[] info = call(o -> AccountActions.sendEmailVerifyCode(app, into(o)));
		// Pins the masked form of the mail address in the returned security info.
		assertEquals("ali****.com", ((SecurityInfo) info[2]).getEmail());
		String mailCode = acts.sentCode("alice@mail.com");
		assertEquals(0, call(o -> AccountActions.verifyEmailCode(app, mailCode, into(o)))[0]);
		call(o -> AccountActions.requestBindPhoneVerifyCodeByEmail(app, "13300008888", mailCode, into(o)));
		// A negative lifetime makes codes sent inside this block already expired, so the bind is
		// refused with 20004. The finally restores five minutes for the code requests that follow.
		AccountActs.codeLifeMillis = -1;
		try {
			call(o -> AccountActions.requestBindPhoneVerifyCodeByEmail(app, "13300008888", mailCode, into(o)));
			assertEquals(20004, call(o -> AccountActions.bindPhoneByEmail(app, "13300008888", acts.sentCode("13300008888"), mailCode, into(o)))[0]);
		} finally {
			AccountActs.codeLifeMillis = 5 * 60 * 1000;
		}
		// A fresh code is needed because the one sent inside the block had expired.
		call(o -> AccountActions.requestBindPhoneVerifyCodeByEmail(app, "13300008888", mailCode, into(o)));
		assertEquals(0, call(o -> AccountActions.bindPhoneByEmail(app, "13300008888", acts.sentCode("13300008888"), mailCode, into(o)))[0]);
		assertEquals("13300008888", u.phone);

		// replacing the phone after checking the old one
		String oldMasked = ((SecurityInfo) call(o -> AccountActions.requestVerifyCode(app, into(o)))[2]).getPhoneNo();
		// The masked old number from requestVerifyCode and that phone's code are both handed back
		// to bindPhoneByOldPhone.
		String oldCode = acts.sentCode("13300008888");
		assertEquals(0, call(o -> AccountActions.verifyPhoneCode(app, oldCode, into(o)))[0]);
		call(o -> AccountActions.requestBindPhoneVerifyCodeByOldPhone(app, "13300009999", oldCode, into(o)));
		assertEquals(0, call(o -> AccountActions.bindPhoneByOldPhone(app, "13300009999", acts.sentCode("13300009999"), oldMasked, oldCode, into(o)))[0]);
		assertEquals("13300009999", u.phone);
	}

	@Test
	public void modifyPassword() throws Exception {
		AccountActs.User u = acts.addUser(1, "alice", "secret1");
		BDPlatformPassportContext.getInstance().updateNewLoginUser(app,
				(com.baidu.platformsdk.account.coder.LoginUser) call(o -> AccountActions.loginByPassword(app, "alice", "secret1", into(o)))[2]);
		Object[] closed = open(c -> BDPlatformSDK.getInstance().modifyPassword(host, c));
		// The hint pins the 6 to 14 rule shown to the user.
		assertEquals("New password (6 to 14 characters)", ((android.widget.TextView) view(root(), "edtNewPwd")).getHint());
		type(root(), "edtOldPwd", "wrong12");
		type(root(), "edtNewPwd", "secret2");
		click(root(), "btnOk");
		awaitToast("Wrong password");
		type(root(), "edtOldPwd", "secret1");
		// "short" has five characters, one below the minimum of six.
		type(root(), "edtNewPwd", "short");
		click(root(), "btnOk");
		awaitToast("A password has 6 to 14 characters");
		type(root(), "edtNewPwd", "secret2");
		click(root(), "btnOk");
		await(() -> page() instanceof SuccessTipViewController);
		assertEquals("secret2", u.password);
		page().finishActivityFromController();
		// Only that some result arrived is checked, not its code.
		assertTrue(closed[0] != null);
	}

	/** The SDK's phone change: the old phone's code, then the new phone is bound; the caller gets 0. */
	@Test
	public void changeBindPhone() throws Exception {
		AccountActs.User u = acts.addUser(1, "alice", "secret1");
		// The user already has a phone, so the change flow starts by sending a code to it.
		u.phone = "13300008888";
		BDPlatformPassportContext.getInstance().updateNewLoginUser(app,
				(com.baidu.platformsdk.account.coder.LoginUser) call(o -> AccountActions.loginByPassword(app, "alice", "secret1", into(o)))[2]);
		Object[] changed = open(c -> BDPlatformSDK.getInstance().changeBindPhone(host, false, c));
		// The first page sends a code to the bound phone without any number being typed.
		click(root(), "btnGetVerifycode");
		await(() -> acts.sentCode("13300008888") != null);
		type(root(), "edtVerifycode", acts.sentCode("13300008888"));
		click(root(), "btnNext");
		await(() -> page() instanceof BindPhoneViewController);
		type(root(), "edtPhoneNo", "13300009999");
		click(root(), "btnGetVerifycode");
		await(() -> acts.sentCode("13300009999") != null);
		type(root(), "edtVerifycode", acts.sentCode("13300009999"));
		click(root(), "btnSubmit");
		await(() -> page() instanceof SuccessTipViewController);
		assertEquals("13300009999", u.phone);
		page().finishActivityFromController();
		// The caller's 0 is read right after the success page finishes, without waiting.
		assertEquals(0, changed[0]);
	}

	/**
	 * With the init reply's switches on, a login without a real name gets the server's form before
	 * the game has it, and one without a phone the bind-phone page; the cashier waits on the form.
	 */
	@Test
	public void realNameAndBindPhoneChecks() throws Exception {
		AccountActs.User u = acts.addUser(1, "alice", "secret1");
		// Real-name auth is on but not forced, and the bind-phone flag is on too.
		server.initSettings.put("SdkConfig", new JSONObject().put("sdk_RealNameAuth", new JSONObject().put("Open", "1"))
				.put("sdk_bindPhoneFlag", new JSONObject().put("isOpen", "1")));
		dkLogin("alice", "secret1");
		await(() -> page() instanceof AuthenticateH5Controller);
		assertNull(loginResult);
		page().onBackPressed(); // the check is not forced: closing the form lets the login through
		awaitLogin();

		PayOrderInfo order = new PayOrderInfo();
		order.setCooperatorOrderSerial("cp-1");
		order.setProductName("gems");
		order.setTotalPriceCent(600);
		// The pay result array is never read; only the cashier's pages are followed.
		BDPlatformSDK.getInstance().pay(host, order, into(new Object[3]));
		PayCenterActivity pay = started(host, PayCenterActivity.class);
		// The cashier opens on the real-name form first, and backing out of the form leads on to
		// PwdSetView.
		await(() -> pay.getViewControllerManager().getCurrent() instanceof AuthenticateH5Controller);
		pay.getViewControllerManager().getCurrent().onBackPressed();
		await(() -> pay.getViewControllerManager().getCurrent() instanceof PwdSetView);

		u.realName = "Zhang San"; // given on the form since
		BDPlatformSDK.getInstance().logout(app);
		dkLogin("alice", "secret1");
		// With a real name on file, the form is skipped and the bind-phone page comes up instead.
		await(() -> page() instanceof BindPhoneViewController);
		assertNull(loginResult);
		// Closing the bind-phone page lets the login through, as closing the form did.
		click(root(), "imgClose");
		awaitLogin();
	}

	/** A verified account the server keeps out of the cashier: the game gets PAY_CANCEL with the reason. */
	@Test
	public void cashierRefused() throws Exception {
		AccountActs.User u = acts.addUser(1, "alice", "secret1");
		u.realName = "Zhang San";
		u.cashierRefusal = "Minors can't pay now";
		// Forced real-name auth is on, but the user already has a real name, so the login
		// succeeds.
		server.initSettings.put("SdkConfig", new JSONObject().put("sdk_RealNameAuth", new JSONObject().put("Open", "1").put("Force", "1")));
		dkLogin("alice", "secret1");
		awaitLogin();
		Object[] paid = new Object[3];
		// An empty PayOrderInfo is used; the test follows only the refusal.
		BDPlatformSDK.getInstance().pay(host, new PayOrderInfo(), into(paid));
		PayCenterActivity pay = started(host, PayCenterActivity.class);
		await(done(paid));
		assertEquals(BDPlatformSDK.PAY_CANCEL, paid[0]);
		assertEquals("Minors can't pay now", paid[1]);
		// After the refusal the cashier holds no page.
		assertNull(pay.getViewControllerManager().getCurrent());
	}

	/** The cloud login page closed before the cloud host's token came: no login goes out for it. */
	@Test
	public void cloudLoginPageClosedBeforeToken() throws Exception {
		AccountActs.User u = acts.addUser(1, "alice", "secret1");
		// With cloud game and cloud login on, LoginActivity opens on LoginAutoViewController
		// without a token yet.
		ProtocolConstants.setCloudGame(true);
		ProtocolConstants.setCloudLoginEnabled(true);
		BDPlatformSDK.getInstance().login(host, into(new Object[3]));
		org.robolectric.android.controller.ActivityController<com.baidu.platformsdk.LoginActivity> page = org.robolectric.Robolectric
				.buildActivity(com.baidu.platformsdk.LoginActivity.class, org.robolectric.Shadows.shadowOf(host).getNextStartedActivity()).setup();
		assertTrue(page.get().getViewControllerManager().getCurrent() instanceof LoginAutoViewController);
		// The page is torn down before the token is set.
		page.pause().stop().destroy();
		CloudGameConfig.accessToken = acts.issueCloudToken(u);
		// After three seconds, server.requestCounts must have no entry for request 79.
		Thread.sleep(3000);
		assertNull(server.requestCounts.get(79));
	}

	/** The cloud setting on: the game starts, the cloud host pushes its login, the game's login takes it. */
	@Test
	public void cloudGameLogin() throws Exception {
		AccountActs.User u = acts.addUser(1, "alice", "secret1");
		ProtocolConstants.setCloudGame(true);
		// Game.launch starts the game's activity through a Robolectric controller.
		org.robolectric.android.controller.ActivityController<org.jalbera.zmxy.zmxy> game = Game.launch();
		Map<String, String> push = new HashMap<String, String>();
		push.put("uid", u.uid);
		push.put("accesstoken", acts.issueCloudToken(u));
		// The push carries the user's uid and a token issued for that user, and it is sent before
		// the game asks to log in.
		BDGameSDK.getInstance(app).push(OperationAction.CLOUD_LOGIN, push);
		// The helper's login call runs through Game.engine, and LoginActivity then starts from the
		// game's activity.
		Game.engine(() -> JalbeRaJNIHelper.loginHummingbirdSDK());
		login = started(game.get(), com.baidu.platformsdk.LoginActivity.class);
		assertTrue(page() instanceof LoginAutoViewController);
		// Once the finished-login native call has been recorded, the helper must report the pushed
		// uid.
		await(() -> Game.nativeCalls().contains("nativeHummingbirdLoginFinished()"));
		assertEquals(u.uid, JalbeRaJNIHelper.getSDKUserID());
		game.pause().stop().destroy();
	}
}
