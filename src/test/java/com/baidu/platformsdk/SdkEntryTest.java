/*
 * Checks the SDK's login entry under Robolectric. After init, login from an activity starts
 * LoginActivity. LoginActivity's first page is the login page until a user record with an
 * auto-login token is saved, and the auto-login page after that.
 */
package com.baidu.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkEntryTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void loginOpensTheLoginHostOnAutoLoginOnlyWhenAPassportIsStored() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		BDPlatformSDK.getInstance().init(app);
		// A null callback is accepted here; only the started activity is checked.
		BDPlatformSDK.getInstance().login(game, null);
		// Robolectric's shadow keeps started intents instead of launching them, so the next one
		// can be read back.
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(LoginActivity.LOGIN_PAGE, LoginActivity.firstPageName(app));

		LoginUser user = new LoginUser();
		user.setUid("8");
		AutoLoginToken token = new AutoLoginToken();
		token.setUid("8");
		token.setType(1);
		token.setSign("s");
		user.setAutoLoginToken(token);
		// With no new login in between, firstPageName answers differently once this record has
		// been saved for the application.
		BDPlatformPassportContext.getInstance().saveUserLoginRecord(app, user);
		assertEquals(LoginActivity.AUTO_LOGIN_PAGE, LoginActivity.firstPageName(app));
	}
}
