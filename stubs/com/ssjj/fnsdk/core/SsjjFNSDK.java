// Stand-in for the union login/pay SDK (com.ssjj.fnsdk): init, its own stand-in account, the
// optional functions logout and switchUser, exit, version check, event logs and pay. Every call is
// logged under the tag "FNSDK"; results go back through the listeners at once. Pay answers unpaid
// unless a test has called setPaid(true).
package com.ssjj.fnsdk.core;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ssjj.fnsdk.core.entity.SsjjFNProduct;
import com.ssjj.fnsdk.core.entity.SsjjFNTag;
import com.ssjj.fnsdk.core.entity.SsjjFNUser;
import com.ssjj.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.ssjj.fnsdk.core.listener.SsjjFNExitListener;
import com.ssjj.fnsdk.core.listener.SsjjFNInitListener;
import com.ssjj.fnsdk.core.listener.SsjjFNPayListener;
import com.ssjj.fnsdk.core.listener.SsjjFNUpdateListener;
import com.ssjj.fnsdk.core.listener.SsjjFNUserListener;

public class SsjjFNSDK {
	private static final SsjjFNSDK INSTANCE = new SsjjFNSDK();
	private static boolean paid = false;

	private SsjjFNUserListener userListener;
	private int account = 1;

	public static SsjjFNSDK getInstance() {
		return INSTANCE;
	}

	/** Only a test's own call makes the stand-in answer paid. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	private static void log(String msg) {
		Log.i("FNSDK", msg);
	}

	/** The stand-in's own accounts: login signs in the current one, switchUser the next. */
	private SsjjFNUser account() {
		SsjjFNUser user = new SsjjFNUser();
		user.uid = "fn" + (10000 + account);
		user.name = "player" + account;
		user.ext = "channel=standin";
		return user;
	}

	public void init(Activity activity, SsjjFNInitListener listener) {
		log("init");
		listener.onSucceed();
	}

	public void checkAndUpdateVersion(Activity activity, SsjjFNUpdateListener listener) {
		log("checkAndUpdateVersion");
		listener.onNotNewVersion();
	}

	public void setUserListener(SsjjFNUserListener listener) {
		userListener = listener;
	}

	public boolean isSurportFunc(String func) {
		return SsjjFNTag.FUNC_logout.equals(func) || SsjjFNTag.FUNC_switchUser.equals(func);
	}

	public void login(Activity activity) {
		SsjjFNUser user = account();
		log("login " + user.uid);
		if (userListener != null) userListener.onLoginSucceed(user);
	}

	public void logout(Activity activity) {
		log("logout");
		if (userListener != null) userListener.onLogout();
	}

	public void switchUser(Activity activity) {
		account++;
		SsjjFNUser user = account();
		log("switchUser " + user.uid);
		if (userListener != null) userListener.onSwitchUser(user);
	}

	public void showPlatformExitDialog(SsjjFNExitDialogListener listener) {
		log("showPlatformExitDialog");
		listener.onExit();
	}

	public void exit(SsjjFNExitListener listener) {
		log("exit");
		listener.onCompleted();
	}

	public void pay(Activity activity, SsjjFNProduct product, SsjjFNPayListener listener) {
		log("pay " + product.productName + " price=" + product.price + " count=" + product.productCount
				+ " uid=" + product.uid + (paid ? ": paid" : ": unpaid"));
		if (paid) listener.onSucceed(); else listener.onFailed("unpaid");
	}

	public void logLoginFinish(String uid) { log("logLoginFinish " + uid); }
	public void logSelectServer(String id, String name, String type) { log("logSelectServer " + id + "," + name + "," + type); }
	public void logCreateRole(String roleId, String roleName, String level, String serverId) { log("logCreateRole " + roleId + "," + roleName + "," + level + "," + serverId); }
	public void logEnterGame(String roleId, String roleName, String level, String serverId, String ext) { log("logEnterGame " + roleId + "," + roleName + "," + level + "," + serverId + "," + ext); }
	public void logRoleLevel(String roleId, String level) { log("logRoleLevel " + roleId + "," + level); }

	public void onResume() { log("onResume"); }
	public void onPause() { log("onPause"); }
	public void onStart() { log("onStart"); }
	public void onRestart() { log("onRestart"); }
	public void onStop() { log("onStop"); }
	public void onDestroy() { log("onDestroy"); }
	public void onNewIntent(Intent intent) { log("onNewIntent"); }
	public void onActivityResult(int requestCode, int resultCode, Intent data) { log("onActivityResult " + requestCode + "," + resultCode); }
}
