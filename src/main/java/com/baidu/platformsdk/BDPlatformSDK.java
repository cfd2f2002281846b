package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.cloudGame.CloudGameManager;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.protocol.ProtocolConstants;

/**
 * The SDK's entry for the game: login, switching account, logout, pay and the account pages
 * (guest upgrade, binding, phone change, password change). Results come back through ICallback
 * (0 success).
 */
public class BDPlatformSDK {
	/** Login screen closed without a login. */
	public static final int LOGIN_CANCEL = -1002;
	/** Pay screen closed without a result. */
	public static final int PAY_CANCEL = -3002;

	private static final BDPlatformSDK INSTANCE = new BDPlatformSDK();

	public static BDPlatformSDK getInstance() {
		return INSTANCE;
	}

	/** Loads the stored passports; in a cloud game, listens for the cloud host's login. */
	public void init(Context context) {
		BDPlatformPassportContext.getInstance().init(context.getApplicationContext());
		if (ProtocolConstants.cloudGame) {
			CloudGameManager.getInstance().initCloudGame(context.getApplicationContext());
		}
	}

	/** Opens the login screens: auto login when a passport is stored, else the login page. */
	@SuppressWarnings("unchecked")
	public void login(Activity activity, ICallback<Void> callback) {
		LoginActivity.start(activity, (ICallback<Object>) (ICallback<?>) callback);
	}

	/** Logs the user out and opens the login page to log in with another account. */
	public void changeAccount(Activity activity, ICallback<Void> callback) {
		final BDPlatformPassportContext passports = BDPlatformPassportContext.getInstance();
		passports.setChangeAccountCallback(callback);
		passports.logout(activity);
		LoginActivity.start(activity, new ICallback<Object>() {
			@Override
			public void onCallback(int code, String desc, Object data) {
				passports.onCallbackChangeAccount(code, desc, null);
			}
		});
	}

	public boolean logout(Context context) {
		return BDPlatformPassportContext.getInstance().logout(context);
	}

	public boolean isLogined() {
		return BDPlatformPassportContext.getInstance().isLogined();
	}

	public String getLoginUid(Context context) {
		LoginUser user = BDPlatformPassportContext.getInstance().getLoginUser();
		return user == null ? null : user.getUid();
	}

	public BDPlatformUser getLoginUserInternal(Context context) {
		LoginUser user = BDPlatformPassportContext.getInstance().getLoginUser();
		return user == null ? null : new BDPlatformUser(user);
	}

	/** Opens the payment screens for the order; the callback gets the order back. */
	@SuppressWarnings("unchecked")
	public void pay(Activity activity, PayOrderInfo order, ICallback<PayOrderInfo> callback) {
		PayCenterActivity.start(activity, order, (ICallback<Object>) (ICallback<?>) callback);
	}

	/**
	 * Opens the guest upgrade to an account of its own; beforePay: the upgrade leads into pay, and
	 * its success says so.
	 */
	public void upgradeGuest(Activity activity, boolean beforePay, ICallback<Void> callback) {
		Bundle bundle = new Bundle();
		bundle.putInt(LoginActivity.UPGRADE_FROM, beforePay ? 3 : 1);
		open(activity, "AccountUpgradeViewController", bundle, callback);
	}

	/** Opens the binding of a guest or non-Baidu account to a phone or mail. */
	public void bindAccount(Activity activity, ICallback<Void> callback) {
		open(activity, "VisitorBindViewController", null, callback);
	}

	/** Opens the check of the bound mail (byMail) or phone, then the binding of a new phone. */
	public void changeBindPhone(Activity activity, boolean byMail, ICallback<Void> callback) {
		open(activity, byMail ? "BindPhoneCheckMailViewController" : "BindPhoneCheckPhoneViewController", null,
				callback);
	}

	/** Opens the password change of the logged-in user. */
	public void modifyPassword(Activity activity, ICallback<Void> callback) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("bundle_key_user", AccountActions.getModifyPasswordUser());
		open(activity, "ModifyPasswordViewController", bundle, callback);
	}

	@SuppressWarnings("unchecked")
	private static void open(Activity activity, String page, Bundle bundle, ICallback<Void> callback) {
		LoginActivity.start(activity, "com.baidu.platformsdk.account." + page, bundle,
				(ICallback<Object>) (ICallback<?>) callback);
	}

	static Intent intent(Context context, Class<?> activity) {
		Intent intent = new Intent(context, activity);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}
}
