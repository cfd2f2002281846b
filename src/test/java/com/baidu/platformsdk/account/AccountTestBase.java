package com.baidu.platformsdk.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.sapi2.SapiAccountManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.platform.AccountActs;
import server.platform.PlatformServer;

/** Starts the platform server and a fresh passport; drives the login screens and waits for results. */
public abstract class AccountTestBase {
	protected PlatformServer server;
	protected AccountActs acts;
	protected Context app;
	protected Activity host;
	protected LoginActivity login;
	/** {code, desc, data} of the SDK's login callback, null until it came. */
	protected Object[] loginResult;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = org.jalbera.lib.Game.startPlatform();
		acts = AccountActs.of(server);
		SapiAccountManager.reset();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		org.jalbera.lib.Game.stopPlatform(server);
		BDPlatformPassportContext.getInstance().destory(app);
	}

	/** Runs the main looper until cond holds (requests answer on other threads). */
	public static void await(java.util.concurrent.Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(5);
		}
	}

	/** An ICallback whose result lands in out[0..2]; await(done(out)) waits for it. */
	public static <T> ICallback<T> into(final Object[] out) {
		return new ICallback<T>() {
			@Override
			public void onCallback(int code, String desc, T data) {
				out[0] = code;
				out[1] = desc;
				out[2] = data;
			}
		};
	}

	protected static java.util.concurrent.Callable<Boolean> done(final Object[] out) {
		return () -> out[0] != null;
	}

	/** Opens the SDK's login as the game does; returns its first page. */
	protected ViewController openLogin() {
		loginResult = null;
		BDPlatformSDK.getInstance().login(host, new ICallback<Void>() {
			@Override
			public void onCallback(int code, String desc, Void data) {
				loginResult = new Object[] { code, desc, data };
			}
		});
		Intent intent = shadowOf(host).getNextStartedActivity();
		login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		return page();
	}

	/** Opens the login on its Bridetra page. */
	protected void openDk() {
		((LoginBaiduViewNewControllerFt) openLogin()).selectBrideTraLogin();
	}

	/** Logs in on the Bridetra page with name and password. */
	protected void dkLogin(String name, String password) {
		openDk();
		type(root(), "edtAccount", name);
		type(root(), "edtPass", password);
		click(root(), "btnLogin");
	}

	protected ViewController page() {
		return login.getViewControllerManager().getCurrent();
	}

	/** The started activity of that class, built and shown. */
	protected <A extends Activity> A started(Activity from, Class<A> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next intent the login activity started for a result that names this class or package. */
	protected Intent startedForResult(final String name) throws Exception {
		final Intent[] in = new Intent[1];
		await(() -> {
			org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(login).getNextStartedActivityForResult();
			in[0] = r == null ? null : r.intent;
			return in[0] != null && String.valueOf(in[0].getComponent() != null
					? in[0].getComponent().getClassName() : in[0].getPackage()).endsWith(name);
		});
		return in[0];
	}

	protected <V extends View> V view(View root, String id) {
		return root.findViewById(ResourceHelper.getId(app, id));
	}

	protected void type(View root, String id, String text) {
		((TextView) view(root, id)).setText(text);
	}

	protected void click(View root, String id) {
		view(root, id).performClick();
	}

	protected String toast() {
		return String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** Waits for the toast with this text. */
	protected void awaitToast(final String text) throws Exception {
		await(() -> text.equals(toast()));
	}

	/** A passport account (made through the passport's own registration, then signed out of). */
	protected void passportAccount(String name, String password) {
		com.baidu.sapi2.SapiAccountManager.getInstance().getAccountService().userReg(
				new com.baidu.sapi2.callback.SapiCallback<com.baidu.sapi2.result.SapiResult>() {
					public void onSuccess(com.baidu.sapi2.result.SapiResult r) {
					}

					public void onFailure(com.baidu.sapi2.result.SapiResult r) {
						throw new AssertionError(r.getResultMsg());
					}

					public void onStart() {
					}

					public void onFinish() {
					}
				}, name, password);
	}

	protected View root() {
		return login.findViewById(android.R.id.content);
	}
}
