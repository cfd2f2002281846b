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
import com.baidu.sapi2.callback.DynamicPwdLoginCallback;
import com.baidu.sapi2.callback.GetDynamicPwdCallback;
import com.baidu.sapi2.result.DynamicPwdLoginResult;
import com.baidu.sapi2.result.GetDynamicPwdResult;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.platform.AccountActs;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AccountTestBase {

	private void openDk() {
		((LoginBaiduViewNewControllerFt) openLogin()).selectBrideTraLogin();
	}

	private void dkLogin(String name, String password) throws Exception {
		openDk();
		type(root(), "edtAccount", name);
		type(root(), "edtPass", password);
		click(root(), "btnLogin");
	}

	private void awaitLogin() throws Exception {
		await(() -> loginResult != null);
		assertEquals(0, loginResult[0]);
	}

	@Test
	public void bridetraPasswordLoginAndUpgradePrompt() throws Exception {
		AccountActs.User u = acts.addUser(1, "alice", "secret1");
		dkLogin("alice", "secret1");
		awaitLogin();
		assertEquals(u.uid, BDPlatformSDK.getInstance().getLoginUid(app));

		BDPlatformSDK.getInstance().logout(app);
		acts.addUser(1, "carol", "secret2").upgradePrompt = true;
		dkLogin("carol", "secret2");
		await(() -> page() instanceof UserUpgradeViewController);
	}

	@Test
	public void wrongPasswordAndUnknownAccount() throws Exception {
		acts.addUser(1, "alice", "secret1");
		dkLogin("alice", "nope123");
		awaitToast("Wrong password");
		type(root(), "edtAccount", "bob");
		click(root(), "btnLogin");
		awaitToast("Account does not exist");
		assertNull(loginResult);
	}

	/** A remembered account logs in again with its stored sign; an expired sign (36005) needs the password; deleting forgets it. */
	@Test
	public void rememberedAccount() throws Exception {
		AccountActs.User u = acts.addUser(1, "alice", "secret1");
		dkLogin("alice", "secret1");
		awaitLogin();
		await(() -> !BDPlatformPassportContext.getInstance().loadManualLoginPassport(app, 1).isEmpty());
		BDPlatformSDK.getInstance().logout(app);

		openDk();
		assertEquals("alice", ((TextView) view(root(), "edtAccount")).getText().toString());
		click(root(), "btnLogin");
		awaitLogin();

		BDPlatformSDK.getInstance().logout(app);
		u.sign = "expired";
		openDk();
		click(root(), "btnLogin");
		awaitToast("Your login has expired, please log in again");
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
		AccountActions.login(app, "nine", "secret1", into(out));
		await(done(out));
		assertEquals(u.uid, ((LoginUser) out[2]).getUid());
	}

	@Test
	public void baiduAccountLogin() throws Exception {
		passportAccount("bduser", "secret1");
		LoginBaiduViewNewControllerFt page = (LoginBaiduViewNewControllerFt) openLogin();
		page.selectToBaiduLogin();
		SapiWebActivityNew web = started(login, SapiWebActivityNew.class);
		View w = web.findViewById(android.R.id.content);
		((TextView) w.findViewWithTag("account")).setText("bduser");
		((TextView) w.findViewWithTag("password")).setText("secret1");
		w.findViewWithTag("submit").performClick();
		awaitLogin();
		assertEquals("bduser", BDPlatformPassportContext.getInstance().getLoginUser().getDisplayName());
	}

	@Test
	public void guestLogin() throws Exception {
		((LoginBaiduViewNewControllerFt) openLogin()).selectToThouristLogin();
		awaitLogin();
		assertTrue(BDPlatformPassportContext.getInstance().getLoginUser().isGuest());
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
		openLogin();
		await(() -> page() instanceof LoginBaiduViewNewControllerFt);
		assertNull(loginResult);
	}

	@Test
	public void bridetraPhoneLogin() throws Exception {
		((LoginBaiduViewNewControllerFt) openLogin()).selectToPhoneLogin();
		type(root(), "edtPhone", "13800001111");
		click(root(), "btnGetVerifycode");
		await(() -> acts.sentCode("13800001111") != null);
		type(root(), "edtVerifycode", "000000");
		click(root(), "btnReg");
		awaitToast("Verification code is wrong");
		type(root(), "edtVerifycode", acts.sentCode("13800001111"));
		click(root(), "btnReg");
		awaitLogin();
	}

	@Test
	public void weixinLogin() throws Exception {
		for (String pkg : new String[] { "com.tencent.mm", "com.baidu.platformsdk.wxpay" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			info.versionCode = 5;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		com.baidu.platformsdk.protocol.ConstantSetting.getInstance().setLoginSwitch("PluginVersionCode", "5");
		WXAPIFactory.signedInOpenId = "wx-user-1";
		((LoginBaiduViewNewControllerFt) openLogin()).selectWxLogin();
		awaitLogin();
		assertEquals(4, BDPlatformPassportContext.getInstance().getLoginUser().getAccountType().getValue());
	}

	/** The 91 page's OAuth: an identity bound to a 91 account logs it in, an unbound one gets 37103. */
	@Test
	public void thirdPartyOAuth() throws Exception {
		acts.addUser(2, "nine", "secret1").thirdId = "5:qq-7";
		Object[] out = new Object[3];
		AccountActions.requestThirdPartyConfig(app, "5", into(out));
		await(done(out));
		ThirdPartyConfig config = (ThirdPartyConfig) out[2];
		openLogin();
		ThirdPartyLoginActivity.showForResult(login, 999, config);
		ThirdPartyLoginActivity oauth = started(login, ThirdPartyLoginActivity.class);
		assertTrue(oauth.onPageUrl(config.getCallbackUrl() + "?code=" + acts.issueOAuthCode("5", "qq-7")));
		await(oauth::isFinishing);
		assertEquals(0, shadowOf(oauth).getResultIntent().getIntExtra(ThirdPartyLoginActivity.RESULT_CODE, -1));

		ThirdPartyLoginActivity.showForResult(login, 999, config);
		oauth = started(login, ThirdPartyLoginActivity.class);
		oauth.onPageUrl(config.getCallbackUrl() + "?code=" + acts.issueOAuthCode("5", "qq-8"));
		await(oauth::isFinishing);
		assertEquals(37103, shadowOf(oauth).getResultIntent().getIntExtra(ThirdPartyLoginActivity.RESULT_CODE, -1));
	}

	@Test
	public void baiduPhoneDynamicPasswordLogin() throws Exception {
		SapiAccountManager.getInstance().getAccountService().getDynamicPwd(new GetDynamicPwdCallback() {
			public void onCaptchaRequired(GetDynamicPwdResult r) {
			}

			public void onSuccess(GetDynamicPwdResult r) {
			}

			public void onFailure(GetDynamicPwdResult r) {
			}

			public void onStart() {
			}

			public void onFinish() {
			}
		}, "13900002222", "");
		SapiAccountManager.getInstance().getAccountService().dynamicPwdLogin(new DynamicPwdLoginCallback() {
			public void onSuccess(DynamicPwdLoginResult r) {
			}

			public void onFailure(DynamicPwdLoginResult r) {
				throw new AssertionError(r.getResultMsg());
			}

			public void onStart() {
			}

			public void onFinish() {
			}
		}, "13900002222", SapiAccountManager.getInstance().getSentCode("13900002222"));
		Object[] out = new Object[3];
		AccountActions.sessionLogin(app, "", SapiAccountManager.getInstance().getSession("bduss"), into(out));
		await(done(out));
		assertEquals(0, out[0]);
	}

	/** SMS registration: a new phone gets a passport account by code and logs in with it. */
	@Test
	public void downlinkSmsLogin() throws Exception {
		openLogin();
		new DownlinkSmsFlow(login.getViewControllerManager()).smsLogin();
		await(() -> page() instanceof DownlinkSmsViewController);
		type(root(), "edtPhone", "13700003333");
		click(root(), "btnGetVerifycode");
		type(root(), "edtVerifycode", SapiAccountManager.getInstance().getSentCode("13700003333"));
		click(root(), "btnReg");
		awaitLogin();
	}

	@Test
	public void kkNotInstalledOpensDownloadPage() throws Exception {
		((LoginBaiduViewNewControllerFt) openLogin()).selectWkLogin();
		await(() -> view(root(), "tv_download") != null);
	}

	/** A forbidden account gets the server's notice; find-password opens the configured page. */
	@Test
	public void forbiddenAccountAndFindPassword() throws Exception {
		acts.addUser(1, "alice", "secret1").forbidden = true;
		dkLogin("alice", "secret1");
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("This account is forbidden",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		server.configItems.put("GetPassword_UserBridetra", "http://127.0.0.1/findpass");
		click(root(), "txtFindPass");
		await(() -> {
			android.content.Intent i = shadowOf(login).peekNextStartedActivity();
			return i != null && i.getComponent().getClassName().endsWith("WebActivity");
		});
	}

	@Test
	public void networkFailure() throws Exception {
		server.stop();
		Object[] out = new Object[3];
		AccountActions.loginByPassword(app, "alice", "secret1", into(out));
		await(done(out));
		assertTrue((Integer) out[0] < 0);
	}
}
