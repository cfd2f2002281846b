/*
 * Drives the SDK's login flows end to end under Robolectric against the platform server that
 * AccountTestBase starts before each test. Each test seeds users and their state on AccountActs,
 * opens the login activity, fills and clicks views found by resource name or tag, then polls with
 * await until the login callback, a toast, a page controller, a dialog or a started activity shows
 * up. Results from other activities are fed back by hand through receiveResult, since nothing runs
 * them for real. Server request counters and the stored passports show what was reused rather than
 * requested again.
 */
package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.ThirdPartyLoginActivity;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.coder.ThirdPartyConfig;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.sapi2.SapiAccountManager;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.platform.AccountActs;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AccountTestBase {

	/**
	 * Waits until the openLogin callback stored a result, then requires code 0; openLogin clears
	 * loginResult, so this waits for the most recently opened login.
	 */
	private void awaitLogin() throws Exception {
		await(() -> loginResult != null);
		assertEquals(0, loginResult[0]);
	}

	@Test
	public void bridetraPasswordLoginAndUpgradePrompt() throws Exception {
		AccountActs.User u = acts.addUser(1, "alice", "secret1");
		dkLogin("alice", "secret1");
		awaitLogin();
		// The uid the server gave the user is the one the SDK now holds.
		assertEquals(u.uid, BDPlatformSDK.getInstance().getLoginUid(app));

		// Logging out first makes the next dkLogin start from no session.
		BDPlatformSDK.getInstance().logout(app);
		// With upgradePrompt set, the login ends on the upgrade page instead of calling back.
		acts.addUser(1, "carol", "secret2").upgradePrompt = true;
		dkLogin("carol", "secret2");
		await(() -> page() instanceof UserUpgradeViewController);

		// 34100: already bound to a Baidu account, so the user is told to log in with it
		AccountActs.User dave = acts.addUser(1, "dave", "secret3");
		dave.upgradePrompt = true;
		// dave has both upgradePrompt and a baiduUid, which leads to the Baidu-login tip page
		// instead of the upgrade page.
		dave.baiduUid = "1000";
		dkLogin("dave", "secret3");
		await(() -> page() instanceof TipBaiduLoginViewController);
	}

	@Test
	public void wrongPasswordAndUnknownAccount() throws Exception {
		acts.addUser(1, "alice", "secret1");
		dkLogin("alice", "nope123");
		awaitToast("Wrong password");
		// The password field still holds the wrong password; only the account name changes.
		type(root(), "edtAccount", "bob");
		click(root(), "btnLogin");
		awaitToast("Account does not exist");
		// Neither failure invoked the login callback.
		assertNull(loginResult);
	}

	/** A remembered account logs in again with its stored sign; an expired sign (36005) needs the password; deleting forgets it. */
	@Test
	public void rememberedAccount() throws Exception {
		AccountActs.User u = acts.addUser(1, "alice", "secret1");
		dkLogin("alice", "secret1");
		awaitLogin();
		// The remembered account is saved after the callback arrives, so the test waits for it
		// before logging out.
		await(() -> !BDPlatformPassportContext.getInstance().loadManualLoginPassport(app, 1).isEmpty());
		BDPlatformSDK.getInstance().logout(app);

		openDk();
		// The page prefills the remembered name; clicking login with no password typed uses the
		// stored sign.
		assertEquals("alice", ((TextView) view(root(), "edtAccount")).getText().toString());
		click(root(), "btnLogin");
		awaitLogin();

		BDPlatformSDK.getInstance().logout(app);
		u.sign = "expired";
		openDk();
		click(root(), "btnLogin");
		awaitToast("Your login has expired, please log in again");
		// After the expiry toast the password field is empty.
		assertEquals("", ((TextView) view(root(), "edtPass")).getText().toString());

		LinearLayout history = view(root(), "linHistory");
		((LinearLayout) history.getChildAt(0)).getChildAt(1).performClick();
		assertEquals("", ((TextView) view(root(), "edtAccount")).getText().toString());
		assertTrue(BDPlatformPassportContext.getInstance().loadManualLoginPassport(app, 1).isEmpty());
	}

	@Test
	public void login91() throws Exception {
		AccountActs.User u = acts.addUser(2, "nine", "secret1");
		Object[] out = new Object[3];
		// This path has no UI: the account added with type 2 comes back as a LoginUser in out[2].
		AccountActions.login(app, "nine", "secret1", into(out));
		await(done(out));
		assertEquals(u.uid, ((LoginUser) out[2]).getUid());
	}

	@Test
	public void baiduAccountLogin() throws Exception {
		passportAccount("bduser", "secret1");
		openLogin();
		click(root(), "ll_login_type_one");
		// Clicking the first login type starts the passport web activity; its form fields are
		// found by tag.
		SapiWebActivityNew web = started(login, SapiWebActivityNew.class);
		View w = web.findViewById(android.R.id.content);
		((TextView) w.findViewWithTag("account")).setText("bduser");
		((TextView) w.findViewWithTag("password")).setText("secret1");
		w.findViewWithTag("submit").performClick();
		awaitLogin();
		assertEquals("bduser", BDPlatformPassportContext.getInstance().getLoginUser().getDisplayName());

		// Auto login goes on while the passport is signed in with that BDUSS.
		await(() -> BDPlatformPassportContext.getInstance().getAutoLoginPassport(app) != null);
		// With a saved auto-login passport the first page is the auto-login page, which logs in
		// without any input.
		assertTrue(openLogin() instanceof LoginAutoViewController);
		awaitLogin();
		assertEquals(0, loginResult[0]);

		// Another passport sign-in takes the session's BDUSS: the stored login is no longer usable.
		passportAccount("other", "secret2");
		openLogin();
		// The stored login is rejected, so the page falls back to the login page and no callback
		// is made.
		await(() -> page() instanceof LoginBaiduViewNewControllerFt);
		assertNull(loginResult);

		// The passport no longer knows that BDUSS: auto login gets 36100 and asks for a Baidu login.
		SapiAccountManager.reset();
		openLogin();
		await(() -> page() instanceof TipBaiduLoginViewController);
	}

	@Test
	public void guestLogin() throws Exception {
		((LoginBaiduViewNewControllerFt) openLogin()).selectToThouristLogin();
		awaitLogin();
		assertTrue(BDPlatformPassportContext.getInstance().getLoginUser().isGuest());
		String uid = BDPlatformSDK.getInstance().getLoginUid(app);
		// The guest's auto-login passport is saved asynchronously, so the test waits for it before
		// reopening.
		await(() -> BDPlatformPassportContext.getInstance().getGuestAutoLoginPassport(app) != null);
		assertTrue(openLogin() instanceof LoginAutoViewController);
		awaitLogin();
		assertEquals(uid, BDPlatformSDK.getInstance().getLoginUid(app));
		// The guest auto login reused the same uid, and the request under key 62 was made only
		// once.
		assertEquals(Integer.valueOf(1), server.requestCounts.get(62));

		// after a logout the login page opens, not the guest's auto login
		BDPlatformSDK.getInstance().logout(app);
		assertTrue(openLogin() instanceof LoginBaiduViewNewControllerFt);
	}

	/** With a remembered login the SDK opens on auto login; when it fails the login page follows. */
	@Test
	public void autoLogin() throws Exception {
		AccountActs.User u = acts.addUser(1, "alice", "secret1");
		dkLogin("alice", "secret1");
		awaitLogin();
		await(() -> BDPlatformPassportContext.getInstance().getAutoLoginPassport(app) != null);

		assertTrue(openLogin() instanceof LoginAutoViewController);
		awaitLogin();
		assertEquals(u.uid, BDPlatformSDK.getInstance().getLoginUid(app));

		u.sign = "expired";
		// With the stored sign expired, auto login fails and the login page follows without any
		// callback.
		openLogin();
		await(() -> page() instanceof LoginBaiduViewNewControllerFt);
		assertNull(loginResult);
	}

	@Test
	public void bridetraPhoneLogin() throws Exception {
		((LoginBaiduViewNewControllerFt) openLogin()).selectToPhoneLogin();
		type(root(), "edtPhone", "13800001111");
		click(root(), "btnGetVerifycode");
		// The code sent for this phone is recorded on AccountActs, which the test reads back
		// later.
		await(() -> acts.sentCode("13800001111") != null);
		type(root(), "edtVerifycode", "000000");
		click(root(), "btnReg");
		// A code of all zeros is rejected first; the real code sent is typed afterwards.
		awaitToast("Verification code is wrong");
		type(root(), "edtVerifycode", acts.sentCode("13800001111"));
		click(root(), "btnReg");
		awaitLogin();
	}

	/** A second phone form (the other login page builds one too) leaves this page's get-code button working. */
	@Test
	public void phoneLoginBesideASecondPhoneForm() throws Exception {
		((LoginBaiduViewNewControllerFt) openLogin()).selectToPhoneLogin();
		// A second phone form built on the same page must not take over this page's get-code
		// button; the await below shows a code is still sent.
		new com.baidu.platformsdk.account.controller.LoginDKPhoneNewController(page(), false);
		type(root(), "edtPhone", "13800001111");
		click(root(), "btnGetVerifycode");
		await(() -> acts.sentCode("13800001111") != null);
	}

	@Test
	public void weixinAndQqLogin() throws Exception {
		// Each package is installed at versionCode 5, the same value the PluginVersionCode switch
		// gets below.
		for (String pkg : new String[] { "com.tencent.mm", "com.tencent.mobileqq", "com.baidu.platformsdk.wxpay" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			info.versionCode = 5;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		com.baidu.platformsdk.protocol.ConstantSetting.getInstance().setLoginSwitch("PluginVersionCode", "5");
		// The WeChat stub signs in as this openid.
		WXAPIFactory.signedInOpenId = "wx-user-1";
		openLogin();
		click(root(), "ll_login_type_two");
		awaitLogin();
		// After WeChat login the account type value must be 4.
		assertEquals(4, BDPlatformPassportContext.getInstance().getLoginUser().getAccountType().getValue());

		// QQ: the plugin app answers with the openid and its token
		BDPlatformSDK.getInstance().logout(app);
		openLogin();
		click(root(), "ll_login_type_three");
		// QQ login starts an activity for result in the wxpay package; its result carries the
		// openid and a token issued for it.
		shadowOf(login).receiveResult(startedForResult("com.baidu.platformsdk.wxpay"), android.app.Activity.RESULT_OK,
				new android.content.Intent().putExtra("openid", "qq-1").putExtra("token", acts.issueOAuthCode("qq", "qq-1")));
		awaitLogin();
	}

	/** The 91 page's QQ icon: OAuth in its page; an identity bound to no 91 account gets 37103, a bound one logs in. */
	@Test
	public void thirdPartyOAuth() throws Exception {
		// Only qq-7 is bound to the 91 account; the prefix matches the first argument later given
		// to issueOAuthCode.
		acts.addUser(2, "nine", "secret1").thirdId = "5:qq-7";
		com.baidu.platformsdk.utils.AccountUtils.set91OpenLogin(app, true);
		openLogin();
		login.getViewControllerManager().showNext(new Login91ViewController(login.getViewControllerManager()), null);
		await(() -> view(root(), "imgQqLogin") != null);
		// The order matters: qq-8 first reaches the not-bound page and showPrevious returns to the
		// 91 page; qq-7 then logs in.
		for (String identity : new String[] { "qq-8", "qq-7" }) {
			click(root(), "imgQqLogin");
			ThirdPartyLoginActivity oauth = org.robolectric.Robolectric.buildActivity(ThirdPartyLoginActivity.class,
					startedForResult("ThirdPartyLoginActivity")).setup().get();
			ThirdPartyConfig config = oauth.getIntent().getParcelableExtra("config");
			// Loading the callback URL with a code finishes the OAuth activity; its result is then
			// forwarded to the login activity.
			oauth.onPageUrl(config.getCallbackUrl() + "?code=" + acts.issueOAuthCode("5", identity));
			await(oauth::isFinishing);
			shadowOf(login).receiveResult(oauth.getIntent(), android.app.Activity.RESULT_OK, shadowOf(oauth).getResultIntent());
			if (identity.equals("qq-8")) {
				await(() -> page() instanceof ThirdPartyNoBindViewController);
				login.getViewControllerManager().showPrevious(null);
				await(() -> view(root(), "imgQqLogin") != null);
			}
		}
		awaitLogin();
		assertEquals("nine", BDPlatformPassportContext.getInstance().getLoginUser().getDisplayName());
	}

	/** The Baidu phone page sends the dynamic password; the passport page takes it for the phone. */
	@Test
	public void baiduPhoneDynamicPasswordLogin() throws Exception {
		openLogin();
		// This controller's view is not the activity's content, so lookups use v rather than
		// root().
		View v = new com.baidu.platformsdk.account.controller.LoginPhoneController(page(), false).getView();
		type(v, "edtPhone", "13900002222");
		click(v, "btnGetVerifycode");
		// Clicking right after requesting the code opens the passport web page, which takes the
		// code the passport stub sent.
		click(v, "btnReg");
		SapiWebActivityNew web = started(login, SapiWebActivityNew.class);
		View w = web.findViewById(android.R.id.content);
		((TextView) w.findViewWithTag("account")).setText("13900002222");
		((TextView) w.findViewWithTag("password")).setText(SapiAccountManager.getInstance().getSentCode("13900002222"));
		w.findViewWithTag("submit").performClick();
		awaitLogin();
	}

	/** SMS registration: a new phone gets a passport account by code and logs in with it. */
	@Test
	public void downlinkSmsLogin() throws Exception {
		openLogin();
		// The flow pushes the SMS page, which the await confirms before the form is filled.
		new DownlinkSmsFlow(login.getViewControllerManager()).smsLogin();
		await(() -> page() instanceof DownlinkSmsViewController);
		type(root(), "edtPhone", "13700003333");
		click(root(), "btnGetVerifycode");
		type(root(), "edtVerifycode", SapiAccountManager.getInstance().getSentCode("13700003333"));
		click(root(), "btnReg");
		awaitLogin();
	}

	/** KK login: without the KK app the download page opens; with it, its code logs in. */
	@Test
	public void kkLogin() throws Exception {
		((LoginBaiduViewNewControllerFt) openLogin()).selectWkLogin();
		// Without the KK app installed, the page shows a download link.
		await(() -> view(root(), "tv_download") != null);

		PackageInfo kk = new PackageInfo();
		kk.packageName = "com.kk.bridetra";
		kk.versionCode = 2;
		// With the KK package installed, the same selection instead starts an activity for result,
		// whose returned code logs in.
		shadowOf(app.getPackageManager()).installPackage(kk);
		((LoginBaiduViewNewControllerFt) openLogin()).selectWkLogin();
		android.content.Intent auth = startedForResult("com.kk.bridetra");
		shadowOf(login).receiveResult(auth, android.app.Activity.RESULT_OK,
				new android.content.Intent().putExtra("code", acts.issueOAuthCode("kk", "k-1")));
		awaitLogin();
	}

	/** A forbidden account gets the server's notice; find-password opens the configured page. */
	@Test
	public void forbiddenAccountAndFindPassword() throws Exception {
		acts.addUser(1, "alice", "secret1").forbidden = true;
		dkLogin("alice", "secret1");
		// A forbidden account gets an alert dialog rather than the login callback.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("This account is forbidden",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The find-password URL is configured only after the failed login, before the click.
		server.configItems.put("GetPassword_UserBridetra", "http://127.0.0.1/findpass");
		click(root(), "txtFindPass");
		await(() -> {
			// peek leaves the intent queued, so each poll sees it again.
			android.content.Intent i = shadowOf(login).peekNextStartedActivity();
			return i != null && i.getComponent().getClassName().endsWith("WebActivity");
		});
	}

	/** The Bridetra game's login host: a tab per page on the pager; the Bridetra tab logs in. */
	@Test
	public void loginTabsAndPager() throws Exception {
		acts.addUser(1, "alice", "secret1");
		// This switch is set before openLogin, ahead of pushing the tabbed controller.
		com.baidu.platformsdk.utils.AccountUtils.setBridetraOpenLogin(app, true);
		openLogin();
		login.getViewControllerManager().showNext(new LoginDKViewController(login.getViewControllerManager()), null);
		LinearLayout tabs = view(root(), "pstsTitle");
		// Two tabs; clicking the second moves the pager to item 1, then the test waits for that
		// page's form to exist.
		assertEquals(2, tabs.getChildCount());
		tabs.getChildAt(1).performClick();
		assertEquals(1, ((android.support.v4.view.ViewPager) view(root(), "vpView")).getCurrentItem());
		await(() -> view(root(), "edtAccount") != null);
		type(root(), "edtAccount", "alice");
		type(root(), "edtPass", "secret1");
		click(root(), "btnLogin");
		awaitLogin();
	}

	@Test
	public void networkFailure() throws Exception {
		// The server is stopped before the request, so the callback code must be negative.
		server.stop();
		Object[] out = new Object[3];
		AccountActions.loginByPassword(app, "alice", "secret1", into(out));
		await(done(out));
		assertTrue((Integer) out[0] < 0);
	}
}
