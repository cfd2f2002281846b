/*
 * Keeps the single in-memory record of the current login user and forwards stored passport records
 * to BDPlatformPassportStore. Login changes reach the rest of the app as broadcasts limited to
 * this app's own package. Synchronized methods guard loginUser, which updateNewLoginUser sets and
 * which logout, setLoginStateInvalid and destory clear. Logout runs in a fixed order: it turns off
 * auto-login, sends a server logout for the current access token, then drops the user and
 * broadcasts a logout result.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.LoginStateInvalidListener;
import com.baidu.platformsdk.MessageListener;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.coder.LogoutParams;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.action.LogoutRequest;
import com.baidu.platformsdk.action.PreActionTask;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.HeartbeatConfig;
import com.baidu.platformsdk.protocol.SessionCrypto;
import com.baidu.platformsdk.protocol.ServerClock;
import com.baidu.platformsdk.utils.AccountUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class BDPlatformPassportContext {
	public static final String ACTION_LOGIN_BDUSS = "com.baidu.platformsdk.intent.share";
	public static final String ACTION_LOGIN_BDUSS_KEY = "com.baidu.platformsdk.intent.share.key";
	/**
	 * Held weakly so the listener can be garbage-collected; once that happens, invalid-state
	 * notices are dropped without any error.
	 */
	private WeakReference<LoginStateInvalidListener> refLoginStateInvalidListener;
	private BDPlatformPassportStore passportStore;

	private LoginUser loginUser;
	private MessageListener mMessageListener;
	private ICallback<Void> changeAccountCallback;

	/**
	 * Updated only by getUIDPreferType, and init passes the current value to the store, so calling
	 * getUIDPreferType before init changes what the store receives.
	 */
	private int uidPreferType = AccountActions.DEFAULT_UID_PREFER_TYPE;

	public ICallback<Void> getChangeAccountCallback() {
		return changeAccountCallback;
	}

	public void setChangeAccountCallback(ICallback<Void> changeAccountCallback) {
		this.changeAccountCallback = changeAccountCallback;
	}

	public synchronized void onCallbackChangeAccount(int code, String desc,
			Void v) {
		Log.i("Changer", "changeAccountCallback=====" + (changeAccountCallback == null));
		if (this.changeAccountCallback != null
				&& this.changeAccountCallback != null) {
			this.changeAccountCallback.onCallback(code, desc, (Void) v);
		}
	}

	/**
	 * The listener is called only while a user is logged in and the weakly held listener is still
	 * alive; otherwise the call only logs.
	 */
	public synchronized void notifyLoginStateInvalid(Context context,
			String message) {
		Log.i("GameService", "notifyLoginStateInvalid  loginUser : "
				+ (this.loginUser==null));
		if (this.loginUser != null) {
			Log.i("GameService",
					"LoginStateInvalid InvalidListener  : "
							+ (this.refLoginStateInvalidListener==null));
			if (this.refLoginStateInvalidListener != null) {
				LoginStateInvalidListener listener = (LoginStateInvalidListener) this.refLoginStateInvalidListener
						.get();
				Log.i("GameService",
						"LoginStateInvalid listener  : "
								+ (listener == null));
				if (listener != null)
					listener.onLoginStateInvalid(context, message);
			}
		}
	}

	/**
	 * The holder class is loaded on first access, so the single instance is created lazily and
	 * thread-safely by class initialization.
	 */
	public static BDPlatformPassportContext getInstance() {
		return BDPlatformPassportContextHolder.instance;
	}

	private BDPlatformPassportContext() {
		this.passportStore = new BDPlatformPassportStore();
	}

	/**
	 * Also clears any in-memory user without broadcasting, so a fresh init always starts logged
	 * out.
	 */
	public void init(Context context) {
		this.passportStore.init(context, this.uidPreferType);
		setLoginStateInvalid(context);
	}

	public int getUIDPreferType(Context context) {
		this.uidPreferType = AccountActions.getUidPreferType(context);
		return this.uidPreferType;
	}

	public synchronized void logoutUser(Context context) {
		setLoginUserInvalid(context);
	}

	/**
	 * Broadcasts only when a user was actually present, so repeated logouts send a single logout
	 * broadcast.
	 */
	private void setLoginUserInvalid(Context context) {
		if (this.loginUser != null) {
			this.loginUser = null;

			brocastLogout(context);
		}
	}

	/**
	 * Exactly one of three broadcasts is sent. The guest-upgrade branch runs only when the old
	 * user has the same uid, is a guest, is the same account and the new user is a full member.
	 * For the same uid otherwise, a change of account type from nonzero to 0 selects the convert
	 * broadcast. A different uid, or no previous user, falls through to broadcastLogin.
	 */
	public synchronized void updateNewLoginUser(Context context,
			LoginUser loginUser) {
		boolean guestUpgraded = false;
		boolean convert2Baidu = false;
		// Same user logging in again: detect a guest upgrade or a switch to a Baidu account
		if (this.loginUser != null
				&& this.loginUser.getUid().equals(loginUser.getUid())) {
			if ((!this.loginUser.isGuest()) ||  (!this.loginUser.isSameAccount(loginUser)) || (!loginUser.isFullMember())) {

				if (this.loginUser.getAccountType().getValue() != 0 && loginUser.getAccountType().getValue() == 0) {
					convert2Baidu = true;
				}
			} else {

				guestUpgraded = true;
			}
		}
		this.loginUser = loginUser;
		if (guestUpgraded) {
			broadcastGuest2FullMember(context);
		} else if (convert2Baidu) {
			broadcastConvert2BaiduAccount(context);
		} else {
			broadcastLogin(context);
		}

		// Extra step after the main broadcast, for an account type 0 full member with a non-empty
		// bduss.
		if (this.loginUser.getAccountType().getValue() == 0 && this.loginUser.isFullMember() && !TextUtils.isEmpty(this.loginUser.getBduss())) {
			broadcastBduss(context, this.loginUser.getBduss());
		}
	}

	/**
	 * Whether the store reports that it saved the user decides the persisted auto-login flag. The
	 * account type value is saved separately in every case.
	 */
	public void saveUserLoginRecord(Context context, LoginUser accountInfo) {
		boolean needSetAutoLogin = false;
		needSetAutoLogin = saveLoginUser(context, accountInfo);
		setAutoLogin(context, needSetAutoLogin);
		AccountUtils.saveLoginAccountType(context, accountInfo.getAccountType().getValue());
	}

	public boolean saveLoginUser(Context context, LoginUser loginUser) {
		// Stamped with server time from ServerClock, not the device clock.
		return this.passportStore.syncNewLoginUser(context, loginUser,
				ServerClock.getServerTime());
	}

	/**
	 * Same action as broadcastLogin, but result_code -1003 marks a logout where login uses 0.
	 * Receivers tell the two apart by that code.
	 */
	private static void brocastLogout(Context context) {
		Log.i("GameService", "brocastLogout :");
		Intent intent = new Intent();
		intent.setAction("com.baidu.platformsdk.intent.login");
		intent.putExtra("result_code", -1003);
		intent.putExtra("result_desc", context
				.getString(ResourceHelper.getStringId(context, "bdp_passport_logut")));
		// setPackage limits delivery to receivers in this app.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	public static void broadcastLogin(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.baidu.platformsdk.intent.login");
		intent.putExtra("result_code", 0);
		intent.putExtra("result_desc", context
				.getString(ResourceHelper.getStringId(context, "bdp_passport_login")));
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	private static void broadcastGuest2FullMember(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.baidu.platformsdk.intent.guest2fullmember");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	private static void broadcastConvert2BaiduAccount(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.baidu.platformsdk.intent.convert2baiduaccount");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	private static void broadcastBduss(Context context, String bduss) {

	}

	public synchronized boolean isLogined() {
		return this.loginUser != null;
	}

	public synchronized LoginUser getLoginUser() {
		return this.loginUser;
	}

	/**
	 * Unlike logout, this resets the heartbeat and session crypto and drops the user with no
	 * server request and no broadcast.
	 */
	public synchronized void destory(Context context) {
		HeartbeatConfig.reset(context);
		ProtocolContext.getInstance().setSessionCrypto((SessionCrypto) null);
		if (this.loginUser != null)
			this.loginUser = null;
	}

	public synchronized String getAccessToken() {
		return this.loginUser != null ? this.loginUser.getAccessToken() : null;
	}

	public synchronized String getUeda() {
		return this.loginUser != null ? this.loginUser.getUeda() : null;
	}

	/**
	 * Has no effect when no user is logged in.
	 */
	public synchronized void setUeda(String ueda) {
		if (this.loginUser != null)
			this.loginUser.setUeda(ueda);
	}

	/**
	 * Both invalidation methods only pass the token and expiry time to the store. They do not
	 * touch the in-memory user.
	 */
	public void setAutoLoginTokenInvalid(Context context, AutoLoginToken token,
			long expiresAt) {
		this.passportStore.syncAutoLoginTokenInvalid(context, token, expiresAt);
	}

	public void setBdussInvalid(Context context, AutoLoginToken token,
			long expiresAt) {
		this.passportStore.syncBdussInvalid(context, token, expiresAt);
	}

	/**
	 * Auto-login is switched off even when nobody is logged in. The access token must be read
	 * before setLoginUserInvalid clears loginUser. Returns true only if a user was present.
	 */
	public synchronized boolean logout(Context context) {
		boolean ret = false;
		setAutoLogin(context, false);
		if (this.loginUser != null) {
			logoutAccessToken(context, this.loginUser.getAccessToken());
			setLoginUserInvalid(context);
			ret = true;
		}
		return ret;
	}

	public static void setAutoLogin(Context context, boolean autoLogin) {
		AccountUtils.setAutoLogin(context, Boolean.valueOf(autoLogin));
	}

	/**
	 * Clears the user silently, with no broadcast. The return value tells whether a user was
	 * present, for example false right after init.
	 */
	public synchronized boolean setLoginStateInvalid(Context context) {
		boolean ret = true;

		if (this.loginUser == null) {
			ret = false;
		} else {
			this.loginUser = null;
		}
		return ret;
	}

	/**
	 * The request runs through PreActionTask with a null callback, so its outcome is never seen
	 * here and the local logout goes ahead regardless.
	 */
	private static void logoutAccessToken(Context context, String accessToken) {
		LogoutParams params = LogoutParams.create(context, accessToken);
		LogoutRequest logout = new LogoutRequest<>(context, params, null);
		new PreActionTask(context, logout).start();
	}

	/**
	 * Loading, lookup, deletion and existence checks for stored passports all go straight to the
	 * store, and this class keeps no copy of them.
	 */
	public BDPlatformPassport getAutoLoginPassport(Context context) {
		return this.passportStore.loadAutoLoginPassport(context);
	}

	public BDPlatformPassport getGuestAutoLoginPassport(Context context) {
		return this.passportStore.loadGuestAutoLoginPassport(context);
	}

	public List<BDPlatformPassport> loadManualLoginPassport(Context context,
															int locationIndex) {
		return this.passportStore.loadManualLoginPassport(context,
				locationIndex);
	}

	public BDPlatformPassport getPassport(Context context,
			AutoLoginToken autoLoginToken) {
		return this.passportStore.getPassport(context, autoLoginToken);
	}

	public void deletePassport(Context context, AutoLoginToken autoLoginToken) {
		this.passportStore.deletePassport(context, autoLoginToken);
	}

	public void deletePassport(Context context, int accountType,
			String nativeAppId) {
		this.passportStore
				.deletePassport(context, accountType, nativeAppId);
	}

	public boolean existPassport(Context context, int requestAccountType) {
		return this.passportStore
				.existPassport(context, requestAccountType);
	}

	/**
	 * Passing null removes the listener. Any other value replaces the previous weak reference.
	 */
	public synchronized void setLoginStateInvalidListener(
			LoginStateInvalidListener loginStateInvalidListener) {
		if (loginStateInvalidListener == null) {
			this.refLoginStateInvalidListener = null;
		} else
			this.refLoginStateInvalidListener = new WeakReference<>(
					loginStateInvalidListener);
	}

	private static class BDPlatformPassportContextHolder {
		static BDPlatformPassportContext instance = new BDPlatformPassportContext();
	}

	/**
	 * A null listener is ignored, so once a message listener is set it cannot be removed through
	 * this method.
	 */
	public synchronized void setMessageListener(MessageListener listener) {
		if (listener != null) {
			this.mMessageListener = listener;
		}
	}

	/**
	 * Messages are dropped when no listener has been set.
	 */
	public synchronized void messageCallback(int type, String content) {
		if (this.mMessageListener != null) {
			this.mMessageListener.onMessageCallback(type, content);
		}
	}
}
