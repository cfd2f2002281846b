/*
 * Checks what a successful login leaves in the shared passport and protocol singletons under
 * Robolectric: the logged-in state, the broadcast intent, the auto-login passport and the history
 * kept per account system. Tests log in by writing a LoginUser into ProtocolContext as a login
 * coder would, then read the results back through the passport context, BDPlatformSDK and the
 * broadcasts recorded on the application shadow. The last two tests also reach the local
 * PlatformServer, once through a PreActionTask that ends in failure and once through logout, whose
 * token the server must drop.
 */
package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.LoginStateInvalidListener;
import com.baidu.platformsdk.action.ActionDispatcher;
import com.baidu.platformsdk.action.PreActionTask;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.SessionCrypto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PassportContextTest {
	private PlatformServer server;
	private Application app;
	/**
	 * The instance is shared across tests, so setUp calls destory and then init on it before each
	 * one.
	 */
	private final BDPlatformPassportContext passports = BDPlatformPassportContext.getInstance();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = PlatformServer.start(0);
		ProtocolConstants.setServer(server.baseUrl());
		ProtocolContext.getInstance().setPublicKey(app, server.publicKey());
		// Clears any session crypto an earlier test left on the shared ProtocolContext.
		ProtocolContext.getInstance().setSessionCrypto((SessionCrypto) null);
		passports.destory(app);
		passports.init(app);
	}

	@After
	public void tearDown() {
		org.jalbera.lib.Game.stopPlatform(server);
	}

	/**
	 * Tokens and signs follow the uid: uid "5" gets access token "token-5" and sign "sign-5", and
	 * type is the account system the passport history is grouped by.
	 */
	private static LoginUser user(String uid, String name, int type) {
		LoginUser user = new LoginUser();
		user.setUid(uid);
		user.setUserName(name);
		user.setAccessToken("token-" + uid);
		AutoLoginToken token = new AutoLoginToken();
		token.setType(type);
		token.setUid(uid);
		token.setSign("sign-" + uid);
		user.setAutoLoginToken(token);
		return user;
	}

	/** What a login coder does on success. */
	private void login(LoginUser user) {
		ProtocolContext.getInstance().saveLoginUser(app, user);
		ProtocolContext.getInstance().setLoginUser(app, user);
	}

	/**
	 * With no broadcast sent the list is empty and get(-1) throws IndexOutOfBoundsException.
	 */
	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void loginIsKeptAnnouncedAndRememberedForAutoLogin() {
		login(user("42", "zhang", 1));
		assertTrue(passports.isLogined());
		assertEquals("42", BDPlatformSDK.getInstance().getLoginUid(app));
		Intent sent = lastBroadcast();
		assertEquals("com.baidu.platformsdk.intent.login", sent.getAction());
		assertEquals(0, sent.getIntExtra("result_code", -1));

		BDPlatformPassport auto = passports.getAutoLoginPassport(app);
		assertEquals("42", auto.getAutoLoginToken().getUid());
		assertEquals("sign-42", auto.getAutoLoginToken().getSign());
	}

	@Test
	public void passportHistoryKeepsTheLatestFivePerAccountSystem() {
		// Six logins in system 1 against a limit of five, then one in system 0: the histories hold
		// five and one, and auto-login follows the latest login, uid 9.
		for (int i = 1; i <= 6; i++) {
			login(user(String.valueOf(i), "user" + i, 1));
		}
		login(user("9", "baidu9", 0));
		List<BDPlatformPassport> dk = passports.loadManualLoginPassport(app, 1);
		assertEquals(5, dk.size());
		assertEquals(1, passports.loadManualLoginPassport(app, 0).size());
		assertEquals("9", passports.getAutoLoginPassport(app).getAutoLoginToken().getUid());

		passports.deletePassport(app, dk.get(0).getAutoLoginToken());
		assertEquals(4, passports.loadManualLoginPassport(app, 1).size());
	}

	@Test
	public void guestUpgradeIsAnnouncedAsSuch() {
		LoginUser guest = user("7", "guest7", 0);
		guest.setGuest(true);
		login(guest);
		login(user("7", "full7", 0));
		assertEquals("com.baidu.platformsdk.intent.guest2fullmember", lastBroadcast().getAction());
	}

	@Test
	public void loginTheServerNoLongerKnowsIsDroppedAndTheGameTold() throws Exception {
		// One-element arrays let the anonymous classes hand values back, as they may only capture
		// final locals.
		final String[] told = new String[1];
		LoginStateInvalidListener listener = new LoginStateInvalidListener() {
			@Override
			public void onLoginStateInvalid(Context c, String message) {
				told[0] = message;
			}
		};
		passports.setLoginStateInvalidListener(listener);
		login(user("6", "wang", 1));
		final int[] failed = new int[1];
		final CountDownLatch done = new CountDownLatch(1);
		// Either callback releases the latch; if execute runs instead, failed[0] stays 0 and the
		// code check below fails.
		new PreActionTask(app, new ActionDispatcher(app) {
			@Override
			protected void onPreActionFail(Context c, int code, String desc) {
				failed[0] = code;
				done.countDown();
			}

			@Override
			protected void execute(Context c) {
				done.countDown();
			}
		}).start();
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// No token was put in server.state for this user, and the expected outcome is code 18, a
		// message to the listener, the login dropped and a -1003 broadcast.
		assertEquals(18, failed[0]);
		assertNotNull(told[0]);
		assertFalse(passports.isLogined());
		assertTrue(ProtocolContext.getInstance().needsPreAction());
		assertEquals(-1003, lastBroadcast().getIntExtra("result_code", 0));
	}

	@Test
	public void logoutTellsTheServerAndEndsAutoLogin() throws Exception {
		// This key matches the access token user("5", ...) builds, so the server knows this login,
		// and logout is expected to remove it.
		server.state.put("token:token-5", "5");
		login(user("5", "li", 1));
		assertTrue(BDPlatformSDK.getInstance().logout(app));

		assertFalse(passports.isLogined());
		assertEquals(-1003, lastBroadcast().getIntExtra("result_code", 0));
		assertNull(passports.getAutoLoginPassport(app));
		assertEquals(1, passports.loadManualLoginPassport(app, 1).size());
		// The token leaves the server asynchronously, so this polls up to 400 times at 50 ms,
		// about 20 seconds, before the final check.
		for (int i = 0; i < 400 && server.state.containsKey("token:token-5"); i++) {
			Thread.sleep(50);
		}
		assertFalse(server.state.containsKey("token:token-5"));
		assertFalse(BDPlatformSDK.getInstance().logout(app));
	}
}
