package org.jalbera.lib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.PayCenterActivity;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolClient;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.resource.ResourceHelper;

import org.jalbera.zmxy.zmxy;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.platform.AccountActs;
import server.platform.PlatformServer;

/** Test host: starts the game activity and runs the UI and GL threads until both are idle. */
public class Game {
	public static ActivityController<zmxy> launch() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<zmxy> game = Robolectric.buildActivity(zmxy.class).setup();
		settle();
		return game;
	}

	/** Starts the platform server stand-in on 127.0.0.1 and points the SDK at it; it holds these accounts (name, password, ...). */
	public static PlatformServer startPlatform(String... accounts) throws Exception {
		PlatformServer platform = PlatformServer.start(0);
		BDPlatformPassportContext.getInstance().destory(RuntimeEnvironment.getApplication()); // no session from an earlier run
		ProtocolConstants.setServer(platform.baseUrl());
		ProtocolContext.getInstance().setPublicKey(RuntimeEnvironment.getApplication(), platform.publicKey());
		for (int i = 0; i < accounts.length; i += 2) AccountActs.of(platform).addUser(1, accounts[i], accounts[i + 1]);
		return platform;
	}

	/** Stops the server once no request of the SDK is open and what their answers posted to the main thread has run. */
	public static void stopPlatform(PlatformServer platform) {
		ThreadPoolExecutor requests = (ThreadPoolExecutor) ProtocolClient.getDefaultExecutor();
		long end = System.currentTimeMillis() + 20000;
		for (int quiet = 0; quiet < 2;) {
			try {
				Thread.sleep(20);
				ProtocolClient.getPreActionExecutor().submit(() -> { }).get(20, TimeUnit.SECONDS);
			} catch (Exception e) {
				throw new AssertionError("a pre-action is still open", e);
			}
			boolean open = requests.getActiveCount() > 0;
			shadowOf(Looper.getMainLooper()).idle();
			quiet = open ? 0 : quiet + 1;
			if (open && System.currentTimeMillis() > end) throw new AssertionError("a request is still open");
		}
		platform.stop();
	}

	/** Runs what is due on the UI thread and on the GL thread, twice, so each may post to the other. */
	public static void settle() {
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
			GLView view = JalbeRaJNIHelper.glViewRef.get();
			if (view == null) return;
			final CountDownLatch done = new CountDownLatch(1);
			view.queueEvent(new Runnable() { public void run() { done.countDown(); } });
			try {
				done.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the call on the GL thread, where the engine makes its calls into Java, then settles. */
	public static void engine(final Runnable call) {
		final RuntimeException[] thrown = new RuntimeException[1];
		JalbeRaJNIHelper.glViewRef.get().queueEvent(new Runnable() {
			public void run() {
				try { call.run(); } catch (RuntimeException e) { thrown[0] = e; }
			}
		});
		settle();
		if (thrown[0] != null) throw thrown[0];
	}

	/** Settles until the native stand-in has logged a call starting with the text. */
	public static boolean waitFor(final String call) {
		return until(() -> nativeCalls().stream().anyMatch(c -> c.startsWith(call)));
	}

	/** Settles until the condition holds (answers come from other threads). */
	public static boolean until(BooleanSupplier cond) {
		for (int i = 0; i < 600; i++) {
			settle();
			if (cond.getAsBoolean()) return true;
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		return false;
	}

	/** Calls the native stand-in has logged so far. */
	public static List<String> nativeCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("native")) calls.add(item.msg);
		return calls;
	}

	/** Logs in on the platform's login screen the game opened, as a player does: name and password, then the button. */
	public static void platformLogin(String name, String password) {
		Intent opened = shadowOf(JalbeRaJNIHelper.activityRef.get()).getNextStartedActivity();
		if (!LoginActivity.class.getName().equals(opened.getComponent().getClassName())) {
			throw new AssertionError("the game opened " + opened);
		}
		LoginActivity host = Robolectric.buildActivity(LoginActivity.class, opened).setup().get();
		((LoginBaiduViewNewControllerFt) host.getViewControllerManager().getCurrent()).selectBrideTraLogin();
		View page = host.findViewById(android.R.id.content);
		((TextView) page.findViewById(ResourceHelper.getId(host, "edtAccount"))).setText(name);
		((TextView) page.findViewById(ResourceHelper.getId(host, "edtPass"))).setText(password);
		page.findViewById(ResourceHelper.getId(host, "btnLogin")).performClick();
		until(() -> BDPlatformSDK.getInstance().isLogined());
		settle();
	}

	/** The platform's pay screen the game opened, with the order it got. */
	public static PayCenterActivity platformPay() {
		Intent opened = shadowOf(JalbeRaJNIHelper.activityRef.get()).getNextStartedActivity();
		if (!PayCenterActivity.class.getName().equals(opened.getComponent().getClassName())) {
			throw new AssertionError("the game opened " + opened);
		}
		return Robolectric.buildActivity(PayCenterActivity.class, opened).setup().get();
	}

	public static List<String> sdkCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FNSDK")) calls.add(item.msg);
		return calls;
	}
}
