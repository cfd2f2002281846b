package org.jalbera.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zmxyol.union.baidu.R;

import app.telemetry.wire.ChannelItem;
import app.telemetry.wire.Envelope;
import app.telemetry.wire.EventRecord2;
import collector.AnalyticsCollector;
import com.ssjj.fnsdk.core.SsjjFNSDK;
import com.umeng.analytics.AnalyticsConfig;
import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.PayCenterActivity;
import com.baidu.platformsdk.PayOrderInfo;
import com.tencent.tp.TssInfoPublisher;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.jalbera.zmxy.zmxy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.platform.AccountActs;
import server.platform.PlatformServer;

/** Each job as the engine calls it: from the GL thread, through the helper's static entry. */
@RunWith(RobolectricTestRunner.class)
public class JalbeRaJNIHelperTest {
	ActivityController<zmxy> game;

	@Before
	public void start() {
		game = Game.launch();
	}

	@After
	public void stop() {
		game.pause().stop().destroy();
	}

	static void engine(Runnable call) {
		Game.engine(call);
	}

	/**
	 * Needs an exact log entry, unlike Game.waitFor, which matches a prefix and keeps settling.
	 */
	static boolean called(String call) {
		return Game.nativeCalls().contains(call);
	}

	/**
	 * Creates missing parent directories and replaces any existing content with the UTF-8 bytes of
	 * text.
	 */
	static File write(String path, String text) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	@Test
	public void assetsAreCopiedByTheFallbackAndKeptWhileTheirMd5Matches() throws Exception {
		engine(new Runnable() { public void run() { JalbeRaJNIHelper.copyAssets(); } });
		// Copying finishes off the GL thread, so the test polls for the finish call before
		// checking its flag.
		assertTrue(Game.waitFor("nativeCopyAssetsFinished("));
		// No assets.list is packaged: the helper copies every asset, then reports the missing list.
		assertTrue(called("nativeCopyAssetsFinished(false)"));
		// This copy path never calls native decryption.
		assertFalse(Game.nativeCalls().toString().contains("nativeDesDecrypt"));
		String asset = "images/clock_font.png";
		File copy = new File(JalbeRaJNIHelper.getAbsolutePathForStorage("assets/") + asset);
		assertTrue(called("nativeStartToCopyFile(" + asset + ")"));
		long size = copy.length();
		assertTrue(size > 0);

		int starts = Collections.frequency(Game.nativeCalls(), "nativeStartToCopyFile(" + asset + ")");
		// With the copy's MD5 still matching, copyAssetFile starts no new copy.
		JalbeRaJNIHelper.copyAssetFile(asset, null);
		assertEquals(starts, Collections.frequency(Game.nativeCalls(), "nativeStartToCopyFile(" + asset + ")"));
		write(copy.getPath(), "changed");
		JalbeRaJNIHelper.copyAssetFile(asset, null);
		// Once the content differs, the file is copied again and returns to its packaged size.
		assertEquals(size, copy.length());

		// With external storage removed, copyAssets reports true instead of copying.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		JalbeRaJNIHelper.copyAssets();
		assertTrue(called("nativeCopyAssetsFinished(true)"));
	}

	@Test
	public void integrityGuardInfoAndFileHelpers() throws Exception {
		assertTrue(JalbeRaJNIHelper.getInitApkGuardInfo().startsWith("com.zmxyol.union.baidu|"));
		// Unpatched, the installed APK's MD5 equals the primitive one.
		assertEquals(JalbeRaJNIHelper.getPrimitiveApkMD5(), JalbeRaJNIHelper.getApkMD5());
		String dir = JalbeRaJNIHelper.getAbsolutePathForStorage("update/t");
		File f = write(dir + "/a/b.txt", "abc");
		// 900150983cd24fb0d6963f7d28e17f72 is the standard MD5 of "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", JalbeRaJNIHelper.getMD5(f.getPath()));
		assertTrue(JalbeRaJNIHelper.getFilePermision(f.getPath()).startsWith("rw"));
		assertTrue(JalbeRaJNIHelper.checkIsFile(f.getPath()) && JalbeRaJNIHelper.checkIsDirectory(dir));
		// Deleting the directory also removes the nested a/b.txt.
		assertTrue(JalbeRaJNIHelper.deleteFile(dir));
		assertFalse(JalbeRaJNIHelper.checkIsFileExists(dir));
		// The MD5 of a missing file comes back as an empty string, not null.
		assertEquals("", JalbeRaJNIHelper.getMD5(f.getPath()));
	}

	@Test
	public void antiCheatReportsHeartbeatsAndCheatApps() {
		TssInfoPublisher tss = TssInfoPublisher.getInstance();
		tss.publish(2, "heartbeat");
		// A heartbeat is reported once: the first check consumes it and the second returns false.
		assertTrue(JalbeRaJNIHelper.checkMtpHeart());
		assertFalse(JalbeRaJNIHelper.checkMtpHeart());
		tss.publish(1, "id=9");
		tss.publish(1, "-1");
		Game.settle();
		assertFalse(called("native4399HCEnabled()"));

		tss.publish(1, "id=3&v=1");
		Game.settle();
		// This report ends the app and shows a warning alert.
		assertTrue(called("nativeTerminateApp()"));
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("请勿开启游戏修改工具", shadowOf(alert).getMessage());

		PackageInfo cheat = new PackageInfo();
		cheat.packageName = "com.example.speed";
		cheat.applicationInfo = new ApplicationInfo();
		cheat.applicationInfo.packageName = cheat.packageName;
		cheat.applicationInfo.nonLocalizedLabel = "SpeedTool";
		shadowOf(game.get().getPackageManager()).installPackage(cheat);
		// Clearing old dialogs lets the final assertion see only one raised by the login check.
		ShadowDialog.reset();
		// The check matches installed app labels against this comma-separated list; the property
		// is cleared in finally so later tests do not see it.
		System.setProperty("native.cheatApps", "Other,SpeedTool");
		try {
			engine(new Runnable() { public void run() { JalbeRaJNIHelper.mtpLogUserLogin(1, "u", "n"); } });
		} finally {
			System.clearProperty("native.cheatApps");
		}
		assertNotNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void loginSwitchAndLogoutThroughThePlatform() throws Exception {
		// Arguments come in name/password pairs; the server keeps the users in that order, which
		// the uid checks below rely on.
		PlatformServer platform = Game.startPlatform("wukong", "peach123", "bajie", "rake456");
		AccountActs accounts = AccountActs.of(platform);
		engine(new Runnable() { public void run() { JalbeRaJNIHelper.loginHummingbirdSDK(); } });
		// Login does not finish until the player has submitted the platform's login screen.
		assertFalse(called("nativeHummingbirdLoginFinished()"));
		Game.platformLogin("wukong", "peach123");
		assertTrue(called("nativeHummingbirdLoginFinished()"));
		assertTrue(JalbeRaJNIHelper.isHummingbirdLogined() && JalbeRaJNIHelper.isHummingbirdSDKLogined());
		assertEquals(accounts.users.get(0).uid, JalbeRaJNIHelper.getSDKUserID());

		engine(new Runnable() { public void run() { JalbeRaJNIHelper.switchHummingbirdAccount(); } });
		// Switching logs the platform out at once, before the second account logs in.
		assertFalse(BDPlatformSDK.getInstance().isLogined());
		Game.platformLogin("bajie", "rake456");
		assertTrue(called("nativeHummingbirdUserAccountLogout()"));
		assertEquals(accounts.users.get(1).uid, JalbeRaJNIHelper.getSDKUserID());
		// A switch started through switchHummingbirdAccount is not counted as switched by the
		// user.
		assertFalse(JalbeRaJNIHelper.isHummingbirdSwitchByUser());

		engine(new Runnable() { public void run() { JalbeRaJNIHelper.logoutHummingbirdSDK(); } });
		assertTrue(Game.sdkCalls().contains("logout"));
		assertFalse(BDPlatformSDK.getInstance().isLogined());
		// Waits for the SDK's open requests and their posted callbacks before shutting the server
		// down.
		Game.stopPlatform(platform);
	}

	@Test
	public void exitAlertEndsTheGameThroughTheSdk() {
		engine(new Runnable() { public void run() { JalbeRaJNIHelper.showAppCloseAlert(); } });
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("上仙确定要退出游戏吗?", shadowOf(alert).getMessage());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.settle();
		// Confirming sends exit to the SDK, then terminates through native code.
		assertTrue(Game.sdkCalls().contains("exit"));
		assertTrue(called("nativeTerminateApp()"));
	}

	@Test
	public void purchaseGoesToThePlatformPayScreenAndStaysUnpaid() {
		engine(new Runnable() { public void run() { JalbeRaJNIHelper.paymentHummingbirdSDK("gem", 6, 1, "60 gems", 10, 1, "cb", 2, 30); } });
		PayCenterActivity pay = Game.platformPay();
		PayOrderInfo order = pay.getIntent().getParcelableExtra("order");
		// The pay screen receives an order totalling 600 cents for these arguments.
		assertEquals(600, order.getTotalPriceCent());
		// Closing the pay screen without paying reports a failed recharge and never a successful
		// one.
		pay.getViewControllerManager().finishActivity();
		Game.settle();
		assertTrue(called("nativeHummingbirdRechargeFailed()"));
		assertFalse(called("nativeHummingbirdRechargeSuccessful()"));
	}

	@Test
	public void gameEventsReachTheUnionSdk() {
		engine(new Runnable() { public void run() {
			JalbeRaJNIHelper.logSelectServer("s1", "East", "new");
			JalbeRaJNIHelper.logEnterGame("s1", "East", "r7", "Monkey", "12");
			JalbeRaJNIHelper.logRoleLevel("r7", "13");
		} });
		assertTrue(Game.sdkCalls().contains("logSelectServer s1,East,new"));
		// The SDK logs role id, name and level before server id and name, not in the argument
		// order.
		assertTrue(Game.sdkCalls().contains("logEnterGame r7,Monkey,12,s1,East"));
		assertTrue(Game.sdkCalls().contains("logRoleLevel r7,13"));
	}

	@Test
	public void analyticsGameEventsReachTheCollectorWithTheSession() throws Exception {
		// Port 0 lets the collector bind any free port; its url is then given to the analytics
		// library.
		AnalyticsCollector collector = new AnalyticsCollector(0);
		AnalyticsConfig.sCollectorUrl = collector.url();
		try {
			engine(new Runnable() { public void run() {
				JalbeRaJNIHelper.startLevel("1-1");
				JalbeRaJNIHelper.failLevel("1-1");
				JalbeRaJNIHelper.payForPoint(6, 60, 1);
				JalbeRaJNIHelper.payForItem(6, "peach", 2, 3, 1);
				JalbeRaJNIHelper.buy("peach", 2, 3);
				JalbeRaJNIHelper.useItem("peach", 1, 3);
				JalbeRaJNIHelper.bonus(5, 1);
				JalbeRaJNIHelper.bonusItem("peach", 1, 3, 1);
				JalbeRaJNIHelper.onProfileSignIn("u1");
				JalbeRaJNIHelper.onProfileSignInProvider("fn", "u1");
				JalbeRaJNIHelper.setPlayerLevel(3);
				JalbeRaJNIHelper.onProfileSignOff();
			} });
			// The game is paused while events are collected and resumed in finally, so stop()
			// finds it in the state it expects.
			game.pause();
			String names = "";
			// Waits up to 10 seconds for each envelope and stops at a timeout or once a "use"
			// event is seen, collecting event and span names from every channel and treating
			// missing lists as empty.
			for (Envelope e; (e = collector.received.poll(10, TimeUnit.SECONDS)) != null && !names.contains("use");) {
				for (int i = 0; i < e.getChannelsSize(); i++) {
					ChannelItem channel = e.getChannels().get(i);
					for (EventRecord2 r : channel.events != null ? channel.events : new ArrayList<EventRecord2>()) names += r.name + " ";
					for (EventRecord2 r : channel.spans != null ? channel.spans : new ArrayList<EventRecord2>()) names += r.name + " ";
				}
			}
			for (String name : new String[] { "level_start", "level_fail", "pay", "buy", "use", "bonus" }) {
				assertTrue(names, names.contains(name + " "));
			}
		} finally {
			// The URL is static, so it is reset so that later tests do not post to the stopped
			// collector.
			AnalyticsConfig.sCollectorUrl = null;
			collector.stop();
			game.resume();
		}
	}

	@Test
	public void webViewDialogsReportTheirCloseAndUrlsOpenOutside() {
		engine(new Runnable() { public void run() { JalbeRaJNIHelper.openWebView("http://127.0.0.1/notice", "notice", true, false); } });
		WebViewDialog dialog = (WebViewDialog) ShadowDialog.getLatestDialog();
		assertEquals("http://127.0.0.1/notice", dialog.currentUrl);
		WebView web = (WebView) dialog.findViewById(R.id.YJ4399NewWebView);
		assertEquals("http://127.0.0.1/notice", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1/a.zip", "", "", "application/zip", 1);
		// A download inside the dialog is handed to an outside viewer with the file's URL.
		assertEquals("http://127.0.0.1/a.zip", shadowOf(game.get()).getNextStartedActivity().getDataString());
		dialog.closeButton.performClick();
		Game.settle();
		// Closing reports the tag given to openWebView.
		assertTrue(called("nativeOnWebViewClosed(notice)"));

		engine(new Runnable() { public void run() { JalbeRaJNIHelper.openCloudWebView("http://127.0.0.1/cloud", "cloud", false, true); } });
		((WebViewDialog) ShadowDialog.getLatestDialog()).closeButton.performClick();
		Game.settle();
		assertTrue(called("nativeOnWebViewClosed(cloud)"));
		// The cloud variant reports its close twice: through the tag and through its own
		// notification.
		assertTrue(called("nativePostCloudWebViewCloseNotification()"));

		engine(new Runnable() { public void run() { JalbeRaJNIHelper.openUrl("http://127.0.0.1/home"); } });
		Intent view = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/home", view.getDataString());
	}

	@Test
	public void pageClientShowsTheErrorViewAndClosesOnTheCloseUrl() {
		engine(new Runnable() { public void run() { JalbeRaJNIHelper.openWebView("http://127.0.0.1/a", "a", true, false); } });
		WebViewDialog dialog = (WebViewDialog) ShadowDialog.getLatestDialog();
		// The client is built directly so its callbacks can be called in a chosen order.
		PageLoadClient client = new PageLoadClient(dialog, new android.widget.ImageView(dialog.getContext()));
		client.onReceivedError(null, -2, "down", "http://127.0.0.1/a");
		client.onPageFinished(null, "http://127.0.0.1/a");
		// An error before the page finishes leaves the error view visible.
		assertEquals(android.view.View.VISIBLE, dialog.errorView.getVisibility());
		// Finishing on this URL closes the dialog, as its close button does.
		client.onPageFinished(null, "zmxy://close");
		Game.settle();
		assertTrue(called("nativeOnWebViewClosed(a)"));
	}

	@Test
	public void loginDialogClosesOnceTheRedirectCarriesTheUser() {
		LoginDialog login = new LoginDialog("app1", game.get());
		login.show();
		WebView web = (WebView) login.findViewById(R.id.YJ4399LoginWebView);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("client_id=app1"));
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Other URLs are taken over and loaded in the same web view, and the dialog stays open.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/next?a=1"));
		assertEquals("http://127.0.0.1/next?a=1", shadowOf(web).getLastLoadedUrl());
		assertTrue(login.isShowing());
		client.shouldOverrideUrlLoading(web, "http://127.0.0.1/cb?uid=7&username=m");
		// A redirect carrying uid and username closes the dialog.
		assertFalse(login.isShowing());
	}

	@Test
	public void tipsToastsAndClipboard() {
		engine(new Runnable() { public void run() {
			JalbeRaJNIHelper.showGameStringTip("升级了");
			JalbeRaJNIHelper.CopyToClipboard("invite-42");
		} });
		assertEquals("升级了", ShadowToast.getTextOfLatestToast());
		ClipboardManager clip = (ClipboardManager) game.get().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite-42", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void selfUpdateChecksPatchesAndInstallsThroughTheFileProvider() throws Exception {
		// Only a version above the installed one calls for a download.
		assertTrue(JalbeRaJNIHelper.onDownloadNewApk(JalbeRaJNIHelper.getApkVersionCode() + 1));
		assertFalse(JalbeRaJNIHelper.onDownloadNewApk(JalbeRaJNIHelper.getApkVersionCode()));
		final String update = JalbeRaJNIHelper.getAbsolutePathForStorage("update/");
		File stale = write(update + "new.apk", "old");
		// An existing file at the target is deleted with true returned; with nothing there, the
		// call returns false.
		assertTrue(JalbeRaJNIHelper.onCreateNewApk(stale.getPath(), 7));
		assertFalse(stale.exists());
		assertFalse(JalbeRaJNIHelper.onCreateNewApk(stale.getPath(), 7));

		engine(new Runnable() { public void run() { JalbeRaJNIHelper.patchApk(update + "new.patch", 7); } });
		assertTrue(Game.waitFor("nativePostCCNotificationWithInt(YJ_EVENT_START_INSTALL_APK"));
		// The start-install notification names the patch and the new.apk it is built into.
		assertTrue(Game.nativeCalls().toString().contains("new.patch, " + update + "new.apk)"));

		// A real archive: the resource package the build makes (version 1).
		Files.copy(new File("target/app-res.apk").toPath(), stale.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The archive is version 1, so a call expecting version 3 refuses it and the matching call
		// starts the install through the file provider's content URI.
		assertFalse(JalbeRaJNIHelper.installApk(update + "new.patch", 3));
		assertTrue(JalbeRaJNIHelper.installApk(update + "new.patch", 1));
		Intent install = shadowOf(game.get()).getNextStartedActivity();
		assertEquals("content://com.zmxyol.union.baidu.fileProvider/update/new.apk", install.getDataString());
	}

	@Test
	public void deviceAndNetworkInfo() {
		// Without a subscriber id, getIMSI is null; "46001" comes back left-padded with zeros to
		// 16 characters.
		assertNull(JalbeRaJNIHelper.getIMSI());
		shadowOf((TelephonyManager) game.get().getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("46001");
		assertEquals("0000000000046001", JalbeRaJNIHelper.getIMSI());
		// Device info has three fields separated by ";;".
		assertEquals(3, JalbeRaJNIHelper.getDeviceInfo().split(";;").length);
		assertTrue(JalbeRaJNIHelper.getCurrentUsableRAM() >= 0);
		assertFalse(JalbeRaJNIHelper.isNetStatus2G() && JalbeRaJNIHelper.isNetStatusWifi());
	}

	@Test
	public void eventBusGoesToNativeOnTheGlThread() {
		// Called from the test thread; settle lets them reach native code on the GL thread.
		JalbeRaJNIHelper.postCCNotification("A");
		JalbeRaJNIHelper.postCCNotificationWithString("B", "x");
		JalbeRaJNIHelper.postCCNotificationWithInt("C", 3);
		Game.settle();
		assertTrue(called("nativePostCCNotification(A)"));
		assertTrue(called("nativePostCCNotificationWithString(B, x)"));
		assertTrue(called("nativePostCCNotificationWithInt(C, 3)"));
	}
}
