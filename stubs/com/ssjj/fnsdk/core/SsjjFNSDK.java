// Stand-in for the union login/pay SDK (com.ssjj.fnsdk): init, the optional functions logout and
// switchUser, exit, version check, event logs; this build is the Baidu platform's channel, so init
// starts BDPlatformSDK, and login, logout, switchUser and pay are handed to it and its results go to
// the listeners. Every call is logged under the tag "FNSDK".
package com.ssjj.fnsdk.core;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;

import com.ssjj.fnsdk.core.entity.SsjjFNProduct;
import com.ssjj.fnsdk.core.entity.SsjjFNTag;
import com.ssjj.fnsdk.core.entity.SsjjFNUser;
import com.ssjj.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.ssjj.fnsdk.core.listener.SsjjFNExitListener;
import com.ssjj.fnsdk.core.listener.SsjjFNInitListener;
import com.ssjj.fnsdk.core.listener.SsjjFNPayListener;
import com.ssjj.fnsdk.core.listener.SsjjFNUpdateListener;
import com.ssjj.fnsdk.core.listener.SsjjFNUserListener;

/**
 * Keeps one user listener, set by setUserListener, that login, logout and switchUser report to; a
 * listener set after a platform callback fires misses that result. In this stub, init reports
 * success right after starting the platform SDK, and the event logs and lifecycle calls only write
 * to the log.
 */
public class SsjjFNSDK {
	private static final SsjjFNSDK INSTANCE = new SsjjFNSDK();

	private SsjjFNUserListener userListener;

	public static SsjjFNSDK getInstance() {
		return INSTANCE;
	}

	private static void log(String msg) {
		Log.i("FNSDK", msg);
	}

	/** The platform's logged-in user as the game's user. */
	private SsjjFNUser account(Activity activity) {
		BDPlatformUser platformUser = BDPlatformSDK.getInstance().getLoginUserInternal(activity);
		SsjjFNUser user = new SsjjFNUser();
		user.uid = platformUser.getUid();
		user.name = platformUser.getDisplayName();
		user.ext = "channel=baidu";
		return user;
	}

	public void init(Activity activity, SsjjFNInitListener listener) {
		log("init");
		BDPlatformSDK.getInstance().init(activity);
		listener.onSucceed();
	}

	public void checkAndUpdateVersion(Activity activity, SsjjFNUpdateListener listener) {
		log("checkAndUpdateVersion");
		// No version check is made here: the listener always hears that there is no new version.
		listener.onNotNewVersion();
	}

	public void setUserListener(SsjjFNUserListener listener) {
		userListener = listener;
	}

	public boolean isSurportFunc(String func) {
		return SsjjFNTag.FUNC_logout.equals(func) || SsjjFNTag.FUNC_switchUser.equals(func);
	}

	public void login(final Activity activity) {
		log("login");
		BDPlatformSDK.getInstance().login(activity, new ICallback<Void>() {
			@Override
			public void onCallback(int code, String desc, Void data) {
				log("login result " + code);
				if (userListener == null) return;
				if (code == 0) userListener.onLoginSucceed(account(activity));
				else if (code == BDPlatformSDK.LOGIN_CANCEL) userListener.onLoginCancel();
				else userListener.onLoginFailed(desc);
			}
		});
	}

	public void logout(Activity activity) {
		log("logout");
		BDPlatformSDK.getInstance().logout(activity);
		if (userListener != null) userListener.onLogout();
	}

	/** The platform logs the user out and opens its login page; no new login is a logout. */
	public void switchUser(final Activity activity) {
		log("switchUser");
		BDPlatformSDK.getInstance().changeAccount(activity, new ICallback<Void>() {
			@Override
			public void onCallback(int code, String desc, Void data) {
				log("switchUser result " + code);
				if (userListener == null) return;
				if (code == 0) userListener.onSwitchUser(account(activity));
				else userListener.onLogout();
			}
		});
	}

	public void showPlatformExitDialog(SsjjFNExitDialogListener listener) {
		log("showPlatformExitDialog");
		// This stub shows no exit dialog and reports onExit at once, so onCancel is never called.
		listener.onExit();
	}

	public void exit(SsjjFNExitListener listener) {
		log("exit");
		listener.onCompleted();
	}

	/** The product as a platform order (price in yuan a piece) paid through the platform. */
	public void pay(Activity activity, SsjjFNProduct product, final SsjjFNPayListener listener) {
		log("pay " + product.productName + " price=" + product.price + " count=" + product.productCount
				+ " uid=" + product.uid);
		PayOrderInfo order = new PayOrderInfo();
		order.setCooperatorOrderSerial(product.productId + "-" + System.currentTimeMillis());
		order.setProductName(product.productName);
		order.setTotalPriceCent(Long.parseLong(product.price) * Long.parseLong(product.productCount) * 100);
		order.setRatio(product.rate);
		order.setCpUid(product.uid);
		order.setExtInfo(product.callbackInfo);
		BDPlatformSDK.getInstance().pay(activity, order, new ICallback<PayOrderInfo>() {
			@Override
			public void onCallback(int code, String desc, PayOrderInfo data) {
				log("pay result " + code);
				if (code == 0) listener.onSucceed();
				else listener.onFailed(desc);
			}
		});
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
