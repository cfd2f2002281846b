package org.jalbera.lib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.PayCenterActivity;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.protocol.ProtocolContext;

import org.jalbera.zmxy.zmxy;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Test host: starts the game activity and runs the UI and GL threads until both are idle. */
public class Game {
	public static ActivityController<zmxy> launch() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<zmxy> game = Robolectric.buildActivity(zmxy.class).setup();
		settle();
		return game;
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
	public static boolean waitFor(String call) {
		for (int i = 0; i < 600; i++) {
			settle();
			for (String c : nativeCalls()) if (c.startsWith(call)) return true;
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

	/** Ends the platform's login screen the game opened as its login page does: the user is in, result 0. */
	public static void platformLogin(String uid, String name) {
		Intent opened = shadowOf(JalbeRaJNIHelper.activityRef.get()).getNextStartedActivity();
		if (!LoginActivity.class.getName().equals(opened.getComponent().getClassName())) {
			throw new AssertionError("the game opened " + opened);
		}
		LoginActivity host = Robolectric.buildActivity(LoginActivity.class, opened).setup().get();
		LoginUser user = new LoginUser();
		user.setUid(uid);
		user.setUserName(name);
		user.setAccessToken("token-" + uid);
		AutoLoginToken token = new AutoLoginToken();
		token.setUid(uid);
		token.setType(1);
		user.setAutoLoginToken(token);
		ProtocolContext.getInstance().setLoginUser(host, user);
		host.getViewControllerManager().setFinishActivityCallbackResult(0, "ok", null);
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
