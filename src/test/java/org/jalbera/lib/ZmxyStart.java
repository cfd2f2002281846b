/*
 * One Robolectric test drives the game from install to teardown. It starts a local analytics
 * collector and platform server, copies the native library into the app's data dir and launches
 * the activity. Each JNI helper job then runs through step, and between jobs the test plays the
 * user or the peer: it fills the platform login page, skips the cashier's password screen, clicks
 * dialog buttons and feeds a Bluetooth socket. The order matters because later steps read state
 * left by earlier ones, such as the logged-in user id and the helper's static server socket.
 */
package org.jalbera.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import collector.AnalyticsCollector;
import com.tencent.tp.TssInfoPublisher;
import com.umeng.analytics.AnalyticsConfig;

import com.baidu.platformsdk.PayCenterActivity;
import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.resource.ResourceHelper;

import org.jalbera.zmxy.zmxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.platform.PlatformServer;

/**
 * The program's start (README: Start): the game activity through its whole lifecycle, and between
 * its start and its end the JNI helper's jobs called from the GL thread as the engine calls them.
 * Every log line is printed: "native" lines are the engine stand-in's calls, "FNSDK" the union SDK's.
 * The analytics collector stand-in listens on 127.0.0.1 for the uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class ZmxyStart {
	/**
	 * Prints a header so each job's log output is grouped under its name, then hands the call to
	 * Game.engine; every helper call in run goes through here, not straight from the test thread.
	 */
	static void step(String name, Runnable call) {
		System.out.println("== " + name);
		Game.engine(call);
	}

	@Test
	public void run() throws Exception {
		// Must be set before launch so that log lines written during startup are printed too.
		ShadowLog.stream = System.out;
		// Port 0 lets the OS pick a free port; url() reads the real port back, so sCollectorUrl is
		// set from it before the game launches.
		AnalyticsCollector collector = new AnalyticsCollector(0);
		AnalyticsConfig.sCollectorUrl = collector.url();
		System.out.println("== analytics collector stand-in at " + collector.url());
		// Two accounts are registered so the switch-account step near the end can log in as a
		// different user.
		PlatformServer platform = Game.startPlatform("wukong", "peach123", "bajie", "rake456");
		System.out.println("== platform server on " + platform.baseUrl() + ", accounts wukong and bajie");
		System.out.println("== install libgame.so into the app's data dir");
		File lib = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "lib/libgame.so");
		// Files.copy does not create parent folders, and without options it throws if the target
		// already exists.
		lib.getParentFile().mkdirs();
		// java.library.path must be a single directory holding libgame.so, since it is used as one
		// path here.
		Files.copy(Paths.get(System.getProperty("java.library.path"), "libgame.so"), lib.toPath());
		System.out.println("== launch");
		ActivityController<zmxy> game = Game.launch();
		step("assets", new Runnable() { public void run() { JalbeRaJNIHelper.copyAssets(); } });
		// Later steps run only after the asset copy reports completion in the log.
		Game.waitFor("nativeCopyAssetsFinished");
		step("guard info", new Runnable() { public void run() {
			System.out.println("guard " + JalbeRaJNIHelper.getInitApkGuardInfo() + " apk md5 " + JalbeRaJNIHelper.getApkMD5()
					+ " libgame md5 " + JalbeRaJNIHelper.getInitLibgameMD5());
			System.out.println("device " + JalbeRaJNIHelper.getDeviceInfo() + " wifi " + JalbeRaJNIHelper.isNetStatusWifi()
					+ " ip " + JalbeRaJNIHelper.getIPAddress() + " tablet " + JalbeRaJNIHelper.isTabletDevice());
		} });
		step("login", new Runnable() { public void run() { JalbeRaJNIHelper.loginHummingbirdSDK(); } });
		System.out.println("== log in as wukong on the platform's login page");
		// The next step reads the SDK user id, so it depends on this login having finished.
		Game.platformLogin("wukong", "peach123");
		step("game events", new Runnable() { public void run() {
			System.out.println("user " + JalbeRaJNIHelper.getSDKUserID() + " " + JalbeRaJNIHelper.getSDKUserName());
			JalbeRaJNIHelper.setSDKOriginUserID(JalbeRaJNIHelper.getSDKUserID());
			JalbeRaJNIHelper.logLoginFinish();
			JalbeRaJNIHelper.logSelectServer("1", "East", "new");
			JalbeRaJNIHelper.logCreateRole("r1", "Monkey", "1", "0");
			JalbeRaJNIHelper.logEnterGame("1", "East", "r1", "Monkey", "1");
			JalbeRaJNIHelper.startLevel("1-1");
			JalbeRaJNIHelper.finishLevel("1-1");
			JalbeRaJNIHelper.setPlayerLevel(2);
			JalbeRaJNIHelper.logRoleLevel("r1", "2");
			JalbeRaJNIHelper.buy("peach", 1, 10);
			JalbeRaJNIHelper.bonus(5, 1);
		} });
		step("anti-cheat heartbeat", new Runnable() { public void run() {
			TssInfoPublisher.getInstance().publish(2, "heartbeat");
			System.out.println("heartbeat " + JalbeRaJNIHelper.checkMtpHeart());
			JalbeRaJNIHelper.mtpLogUserLogin(1, JalbeRaJNIHelper.getSDKUserID(), "Monkey");
		} });
		step("purchase", new Runnable() { public void run() { JalbeRaJNIHelper.paymentHummingbirdSDK("gem", 600, 1, "60 gems", 10, 1, "cb", 1, 2); } });
		final PayCenterActivity cashier = Game.platformPay();
		// The skip button may not exist yet; without this wait, findViewById below returns null
		// and the click throws.
		Game.until(() -> cashier.findViewById(ResourceHelper.getId(cashier, "bdp_paycenter_btn_skp")) != null);
		System.out.println("== the cashier asks for a pay password: skip it");
		cashier.findViewById(ResourceHelper.getId(cashier, "bdp_paycenter_btn_skp")).performClick();
		Game.until(() -> cashier.getViewControllerManager().getCurrent() instanceof PaymodeViewControllerDispatcher);
		System.out.println("== cashier open: " + cashier.getViewControllerManager().getCurrent() + "; closed unpaid");
		// Closes the cashier without paying; settle lets the pending work run before the next
		// step.
		cashier.getViewControllerManager().finishActivity();
		Game.settle();
		step("notice web view", new Runnable() { public void run() { JalbeRaJNIHelper.openWebView("http://127.0.0.1/notice", "notice", true, true); } });
		((WebViewDialog) ShadowDialog.getLatestDialog()).closeButton.performClick();
		Game.settle();
		step("cloud web view", new Runnable() { public void run() { JalbeRaJNIHelper.openCloudWebView("http://127.0.0.1/cloud", "cloud", true, true); } });
		((WebViewDialog) ShadowDialog.getLatestDialog()).closeButton.performClick();
		Game.settle();
		step("tip, clipboard, event bus", new Runnable() { public void run() {
			JalbeRaJNIHelper.showGameStringTip("tip");
			JalbeRaJNIHelper.CopyToClipboard("invite");
			JalbeRaJNIHelper.postCCNotificationWithString("YJ_EVENT_DEMO", "ok");
		} });
		step("bluetooth host", new Runnable() { public void run() { JalbeRaJNIHelper.bluetoothInitAsServer(); } });
		BluetoothDevice friend = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		// Works only after the host step has set the helper's static server socket; this simulates
		// the device connecting.
		BluetoothSocket socket = shadowOf(JalbeRaJNIHelper.bluetoothServerSocket).deviceConnected(friend);
		// Four header bytes followed by "hi"; the data step reads two bytes at offset 4, which
		// prints "hi".
		shadowOf(socket).getInputStreamFeeder().write(new byte[] { 6, 0, 0, 0, 'h', 'i' });
		// The received data is read only after the receive notification has been logged.
		Game.waitFor("nativePostCCNotification(YJ_EVENT_BLUETOOTH_RECV_DATA)");
		step("bluetooth data", new Runnable() { public void run() {
			System.out.println("received " + new String(JalbeRaJNIHelper.bluetoothRecvedData(), 4, 2));
			JalbeRaJNIHelper.bluetoothDisconnect();
		} });
		step("self-update", new Runnable() { public void run() {
			// The patch is applied only when onDownloadNewApk(2) returns true.
			if (JalbeRaJNIHelper.onDownloadNewApk(2)) JalbeRaJNIHelper.patchApk(JalbeRaJNIHelper.getAbsolutePathForStorage("update/2.patch"), 2);
		} });
		Game.waitFor("nativePostCCNotificationWithInt(YJ_EVENT_START_INSTALL_APK");
		step("switch account", new Runnable() { public void run() { JalbeRaJNIHelper.switchHummingbirdAccount(); } });
		System.out.println("== log in as bajie on the platform's login page");
		Game.platformLogin("bajie", "rake456");
		step("exit alert", new Runnable() { public void run() { JalbeRaJNIHelper.showAppCloseAlert(); } });
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		System.out.println("== lifecycle end");
		// Ends the lifecycle in the order Android requires after resume.
		game.pause().stop().destroy();
		// Polls at most 100 times 50 ms, about 5 seconds, and stops early once two uploads have
		// arrived; the count is printed even if fewer arrived.
		for (int i = 0; i < 100 && collector.received.size() < 2; i++) Thread.sleep(50);
		System.out.println("== analytics collector received " + collector.received.size() + " uploads");
		collector.stop();
		Game.stopPlatform(platform);
	}
}
