package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.controller.ViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.platform.AccountActs;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AccountTestBase {

	private void dkLogin(String name, String password) throws Exception {
		LoginBaiduViewNewControllerFt page = (LoginBaiduViewNewControllerFt) openLogin();
		page.selectBrideTraLogin();
		type(root(), "edtAccount", name);
		type(root(), "edtPass", password);
		click(root(), "btnLogin");
	}

	@Test
	public void bridetraPasswordLogin() throws Exception {
		AccountActs.User u = acts.addUser(1, "alice", "secret1");
		dkLogin("alice", "secret1");
		await(() -> loginResult != null);
		assertEquals(0, loginResult[0]);
		assertEquals(u.uid, BDPlatformSDK.getInstance().getLoginUid(app));
	}

	@Test
	public void wrongPasswordAndUnknownAccount() throws Exception {
		acts.addUser(1, "alice", "secret1");
		dkLogin("alice", "nope123");
		await(() -> "Wrong password".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		type(root(), "edtAccount", "bob");
		click(root(), "btnLogin");
		await(() -> "Account does not exist".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertTrue(loginResult == null);
	}
}
