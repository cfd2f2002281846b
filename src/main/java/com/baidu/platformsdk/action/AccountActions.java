/*
 * Gives the account screens one static call for each server request, plus a few calls that touch
 * only local storage. Most public methods are other names that forward unchanged to a neighbour.
 * Requests for the current account take its access token from BDPlatformPassportContext. The
 * boolean methods return false when there is no token, and true otherwise, because send always
 * returns a new task, so each "!= null" test holds. Methods that take an access token as a
 * parameter send with it as given.
 */
package com.baidu.platformsdk.action;

import android.app.Activity;
import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.UICallback;
import com.baidu.platformsdk.account.BDPlatformPassport;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.BasicConfigLoader;
import com.baidu.platformsdk.account.BindPhoneUser;
import com.baidu.platformsdk.account.ModifyPasswordUser;
import com.baidu.platformsdk.account.authenticate.protocol.AuthStatusRequest;
import com.baidu.platformsdk.account.authenticate.protocol.AuthenticateResult;
import com.baidu.platformsdk.account.cloudGame.CloudGameAccessTokenProtocol;
import com.baidu.platformsdk.account.coder.AbstractLoginCoder;
import com.baidu.platformsdk.account.coder.AccessTokenPhoneLoginCoder;
import com.baidu.platformsdk.account.coder.AccountBindCoder;
import com.baidu.platformsdk.account.coder.AuthorizationCodeProtocol;
import com.baidu.platformsdk.account.coder.AutoLoginProtocol;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.BdussAccessTokenLoginCoder;
import com.baidu.platformsdk.account.coder.BdussLoginCoder;
import com.baidu.platformsdk.account.coder.BdussLoginCoder2;
import com.baidu.platformsdk.account.coder.CodeLoginCoder;
import com.baidu.platformsdk.account.coder.GuestAutoLoginProtocol;
import com.baidu.platformsdk.account.coder.GuestLoginProtocol;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.coder.MobileCodeLoginProtocol;
import com.baidu.platformsdk.account.coder.MobileCodeSmsLoginProtocol;
import com.baidu.platformsdk.account.coder.ModifyPasswordCoder;
import com.baidu.platformsdk.account.coder.OpenIdLoginProtocol;
import com.baidu.platformsdk.account.coder.PasswordLoginCoder;
import com.baidu.platformsdk.account.coder.PhoneBindCoder;
import com.baidu.platformsdk.account.coder.RegisterCoder;
import com.baidu.platformsdk.account.coder.SecurityCodeCoder;
import com.baidu.platformsdk.account.coder.SecurityInfo;
import com.baidu.platformsdk.account.coder.SendPhoneSecurityCodeProtocol;
import com.baidu.platformsdk.account.coder.SendVerifyCodeCoder;
import com.baidu.platformsdk.account.coder.ThirdPartyConfig;
import com.baidu.platformsdk.account.coder.ThirdPartyConfigProtocol;
import com.baidu.platformsdk.account.coder.ThirdPartyOAuthProtocol;
import com.baidu.platformsdk.account.coder.TokenBdussLoginCoder;
import com.baidu.platformsdk.account.coder.TokenPasswordLoginCoder;
import com.baidu.platformsdk.protocol.ProtocolClient;
import com.baidu.platformsdk.protocol.ProtocolCoder;
import com.baidu.platformsdk.utils.AccountUtils;

import java.util.List;

/**
 * Account actions of the screens: each builds the coder its request needs and sends it behind the
 * session set-up (PreActionTask); the result comes back on the main thread. Methods that need the
 * logged-in user return false (and send nothing) without one.
 */
public class AccountActions {
	public static final int DEFAULT_UID_PREFER_TYPE = 0;
	/**
	 * One shared loader serves the URL lookups for password retrieval and the agreement.
	 */
	private static final BasicConfigLoader CONFIG = new BasicConfigLoader();

	public static int getUidPreferType(Context context) {
		return AccountUtils.getUidPreferType(context);
	}

	public static int getTaskStatus(Context context) {
		return AccountUtils.getTaskStatus(context);
	}

	/**
	 * Runs a caller-built task behind the same session set-up as send, but without UICallback
	 * wrapping, so the thread any result comes back on depends on the task.
	 */
	public static void runAction(Context context, ActionTask task) {
		new PreActionTask(context, task).start();
	}

	/**
	 * run, startAction and executeAction all forward to runAction.
	 */
	public static void run(Context context, ActionTask task) {
		runAction(context, task);
	}

	public static void startAction(Context context, ActionTask task) {
		runAction(context, task);
	}

	public static void executeAction(Context context, ActionTask task) {
		runAction(context, task);
	}

	/** Sends the coder once the session is set up; a failed set-up reports its own code. */
	private static <T> PreActionTask send(Context context, final ProtocolCoder<T> coder, ICallback<T> callback) {
		// Wrapped once and used on both paths, so a set-up failure and a server response reach the
		// caller through the same wrapper.
		final ICallback<T> ui = UICallback.wrap(callback);
		PreActionTask task = new PreActionTask(context, new ActionDispatcher(context) {
			@Override
			protected void onPreActionFail(Context context, int resultCode, String resultDesc) {
				// The coder is never sent in this case; the data is null and the code is the one
				// set-up reported.
				ui.onCallback(resultCode, resultDesc, null);
			}

			@Override
			protected void execute(Context context) {
				ProtocolClient.getInstance().request(coder, ui);
			}
		});
		// Started before it is returned. Returning it lets autoLogin and the others hand it out as
		// a CancellableAction.
		task.start();
		return task;
	}

	private static LoginUser loginUser() {
		return BDPlatformPassportContext.getInstance().getLoginUser();
	}

	private static String accessToken() {
		LoginUser user = loginUser();
		// Null when nobody is logged in; the methods below test for it or pass it on.
		return user == null ? null : user.getAccessToken();
	}

	// ---- logins ----

	public static void loginByPassword(Context context, String userName, String password, ICallback<Object> callback) {
		// Uses AbstractLoginCoder for the same inputs that login gives to PasswordLoginCoder, so
		// the two calls send through different coders.
		send(context, AbstractLoginCoder.newInstance(context, userName, password), callback);
	}

	public static void login(Context context, String userName, String password, ICallback<Object> callback) {
		send(context, PasswordLoginCoder.newInstance(context, userName, password), callback);
	}

	public static CancellableAction autoLogin(Context context, String userName, AutoLoginToken token, ICallback<Object> callback) {
		// The returned task lets the caller cancel the automatic login; loginByToken and
		// loginWithToken drop it.
		return send(context, AutoLoginProtocol.create(context, userName, token), callback);
	}

	public static void loginByToken(Context context, String userName, AutoLoginToken token, ICallback<Object> callback) {
		autoLogin(context, userName, token, callback);
	}

	public static void loginWithToken(Context context, String userName, AutoLoginToken token, ICallback<Object> callback) {
		autoLogin(context, userName, token, callback);
	}

	public static CancellableAction guestAutoLogin(Context context, String userName, AutoLoginToken token, ICallback<Object> callback) {
		// Same shape as autoLogin, but through the guest coder, and also returns the cancellable
		// task.
		return send(context, GuestAutoLoginProtocol.create(context, userName, token), callback);
	}

	public static void guestLogin(Context context, ICallback<Object> callback) {
		// Needs no account input; loginAsGuest forwards here.
		send(context, GuestLoginProtocol.create(context), callback);
	}

	public static void loginAsGuest(Context context, ICallback<Object> callback) {
		guestLogin(context, callback);
	}

	public static void loginByBaidu(Context context, String userName, String bduss, ICallback<Object> callback) {
		// The three methods below forward here unchanged.
		send(context, BdussLoginCoder.create(context, userName, bduss), callback);
	}

	public static void baiduLogin(Context context, String userName, String bduss, ICallback<Object> callback) {
		loginByBaidu(context, userName, bduss, callback);
	}

	public static void loginWithBduss(Context context, String userName, String bduss, ICallback<Object> callback) {
		loginByBaidu(context, userName, bduss, callback);
	}

	public static void sessionLogin(Context context, String userName, String bduss, ICallback<Object> callback) {
		loginByBaidu(context, userName, bduss, callback);
	}

	public static void loginByPhone(Context context, String phone, String code, ICallback<Object> callback) {
		send(context, MobileCodeLoginProtocol.create(context, phone, code), callback);
	}

	public static void loginByPhoneCode(Context context, String phone, String code, ICallback<Object> callback) {
		loginByPhone(context, phone, code, callback);
	}

	public static void registerByPhone(Context context, String phone, String code, ICallback<Object> callback) {
		// A phone code creates a new account through the SMS coder, while loginByPhone uses
		// MobileCodeLoginProtocol for the same inputs.
		send(context, MobileCodeSmsLoginProtocol.create(context, phone, code), callback);
	}

	public static void quickRegister(Context context, String userName, String password, String verCode,
			ICallback<Object> callback) {
		send(context, RegisterCoder.create(context, userName, password, verCode), callback);
	}

	public static void loginByWeixin(Activity activity, String code, ICallback<Object> callback) {
		send(activity, AuthorizationCodeProtocol.newInstance(activity, code), callback);
	}

	public static void loginByQq(Activity activity, String openId, String token, ICallback<Object> callback) {
		send(activity, OpenIdLoginProtocol.newInstance(activity, openId, token), callback);
	}

	public static void loginByKk(Context context, String code, ICallback<Object> callback) {
		send(context, CodeLoginCoder.newInstance(context, code), callback);
	}

	public static void loginWithWankeCode(Context context, String code, ICallback<Object> callback) {
		loginByKk(context, code, callback);
	}

	public static void loginByThirdParty(Context context, String platformType, String oauthParams,
			ICallback<Object> callback) {
		// Passes the same fixed "2" that requestThirdPartyConfig sends.
		send(context, ThirdPartyOAuthProtocol.create(context, platformType, oauthParams, "2"), callback);
	}

	public static void requestThirdPartyConfig(Context context, String type, ICallback<ThirdPartyConfig> callback) {
		send(context, ThirdPartyConfigProtocol.create(context, type, "2"), callback);
	}

	public static CancellableAction cloudGameLogin(Context context, String accessToken, ICallback<Object> callback) {
		return send(context, CloudGameAccessTokenProtocol.create(context, accessToken), callback);
	}

	public static void loadAccountHistory(Context context, int locationIndex, ICallback<List<BDPlatformPassport>> callback) {
		// Sends no request and uses no UICallback: the stored passports are read on the caller's
		// thread, and the callback runs with code 0 before this method returns.
		callback.onCallback(0, null, BDPlatformPassportContext.getInstance().loadManualLoginPassport(context, locationIndex));
	}

	/** Type 1 Bridetra, 2 the 91 user page. */
	public static void getFindPasswordUrl(Context context, int type, ICallback<String> callback) {
		// Bypasses send and PreActionTask; only the result callback is wrapped.
		CONFIG.getRetrieveAccountPasswordUrl(context, type, UICallback.wrap(callback));
	}

	public static void requestFindPasswordUrl(Context context, int type, ICallback<String> callback) {
		getFindPasswordUrl(context, type, callback);
	}

	public static void requestUrl(Context context, int type, ICallback<String> callback) {
		getFindPasswordUrl(context, type, callback);
	}

	public static void fetchAgreementUrl(Context context, ICallback<String> callback) {
		// Like getFindPasswordUrl, this goes to the loader directly with no session set-up.
		CONFIG.getBaiduPassportReigster_Url(context, UICallback.wrap(callback));
	}

	public static void requestAgreementUrl(Context context, ICallback<String> callback) {
		fetchAgreementUrl(context, callback);
	}

	// ---- codes ----

	/**
	 * A code to a phone: typeOrToken is a code type ("1" register, "2" login, "3"/"4" guest upgrade to
	 * a new / an existing phone) or, from the convert page, the access token of the account being
	 * converted (then the code may go to a mail address too).
	 */
	public static boolean sendVerifyCode(Activity activity, String phone, String typeOrToken, ICallback<Void> callback) {
		// The length picks the meaning. A value longer than one character, for example an access
		// token, goes to the Context overload, which sends code type "5" with that token. A null,
		// empty or one-character value such as "2" is sent as the code type with no token. The
		// cast is what selects the Context overload; without it the call would pick this Activity
		// overload again and recurse.
		if (typeOrToken != null && typeOrToken.length() > 1) {
			return sendVerifyCode((Context) activity, phone, typeOrToken, callback);
		}
		// Always true, since send returns a task; a null or empty type is passed on as it is.
		return send(activity, SendVerifyCodeCoder.create(activity, phone, typeOrToken, null), callback) != null;
	}

	public static void requestSmsCode(Activity activity, String phone, String type, ICallback<Void> callback) {
		// requestSmsCode, sendSmsCode and sendRegisterVerifyCode drop the boolean.
		sendVerifyCode(activity, phone, type, callback);
	}

	public static void sendSmsCode(Activity activity, String phone, String type, ICallback<Void> callback) {
		sendVerifyCode(activity, phone, type, callback);
	}

	public static void sendRegisterVerifyCode(Activity activity, String phone, String type, ICallback<Void> callback) {
		sendVerifyCode(activity, phone, type, callback);
	}

	/** A code for binding or converting the account of accessToken to a phone or mail address. */
	public static boolean sendVerifyCode(Context context, String account, String accessToken, ICallback<Void> callback) {
		// A null token gives false and sends nothing; otherwise the code type is always "5".
		return accessToken != null && send(context, SendVerifyCodeCoder.create(context, account, "5", accessToken), callback) != null;
	}

	public static boolean sendVerifyCode(Context context, String account, ICallback<Void> callback) {
		// Uses the current account's token, so this gives false when nobody is logged in.
		return sendVerifyCode(context, account, accessToken(), callback);
	}

	public static boolean sendVerifyCodeNotBaidu(Context context, String account, String accessToken, ICallback<Void> callback) {
		return sendVerifyCode(context, account, accessToken, callback);
	}

	// ---- upgrade, convert, bind ----

	public static boolean convertToBaidu(Activity activity, String account, String code, String password,
			String accessToken, ICallback<Object> callback) {
		// Uses the token passed in rather than the current account's, and has no null test, so it
		// always returns true.
		return send(activity, AccountBindCoder.createNoUpdate(activity, accessToken, account, code, password), callback) != null;
	}

	public static boolean bindGuest(Context context, String account, String code, String password, ICallback<Object> callback) {
		String token = accessToken();
		// Unlike convertToBaidu and bindNotBaidu, this uses AccountBindCoder.create and the
		// current account's token.
		return token != null && send(context, AccountBindCoder.create(context, token, account, code, password), callback) != null;
	}

	public static boolean bindNotBaidu(Context context, String account, String code, String password, String accessToken,
			ICallback<Object> callback) {
		// The same request as convertToBaidu, taking any Context instead of an Activity.
		return send(context, AccountBindCoder.createNoUpdate(context, accessToken, account, code, password), callback) != null;
	}

	public static void bind91Account(Activity activity, LoginContext loginContext, String bduss, ICallback<Object> callback) {
		// bind91Account and bindDKAccount take the same inputs but send through different coders.
		send(activity, BdussAccessTokenLoginCoder.create(activity, loginContext, bduss), callback);
	}

	public static void bindDKAccount(Activity activity, LoginContext loginContext, String bduss, ICallback<Object> callback) {
		send(activity, BdussLoginCoder2.create(activity, loginContext, bduss), callback);
	}

	/** A guest becomes the Baidu account of the passport session. */
	public static void upgradeGuestAccount(Context context, String userName, String bduss, ICallback<Object> callback) {
		// There is no null test, so with nobody logged in the coder gets a null token and the
		// request is still sent.
		send(context, TokenBdussLoginCoder.create(context, accessToken(), userName, bduss), callback);
	}

	public static void upgradeByBaiduAccount(Context context, String userName, String bduss, ICallback<Object> callback) {
		upgradeGuestAccount(context, userName, bduss, callback);
	}

	public static void upgradeVisitorAccount(Context context, String userName, String bduss, ICallback<Object> callback) {
		upgradeGuestAccount(context, userName, bduss, callback);
	}

	/** A guest joins an existing Bridetra account (name and password). */
	public static void upgradeAccount(Context context, String userName, String password, ICallback<Object> callback) {
		// Like upgradeGuestAccount, this sends even when the token is null.
		send(context, TokenPasswordLoginCoder.create(context, accessToken(), userName, password), callback);
	}

	public static void upgradeByPhone(Context context, String phone, String code, ICallback<Object> callback) {
		// Also sends with whatever accessToken returns, null included.
		send(context, AccessTokenPhoneLoginCoder.create(context, accessToken(), phone, code), callback);
	}

	public static boolean requestBindPhoneVerifyCode(Context context, String phone, ICallback<Void> callback) {
		String token = accessToken();
		// Three variants send the bind-phone code: a plain one, one with a mail code, and one with
		// the old phone's code through createWithType2.
		return token != null && send(context, SendPhoneSecurityCodeProtocol.create(context, token, phone), callback) != null;
	}

	public static boolean requestBindPhoneVerifyCodeByEmail(Context context, String phone, String emailCode, ICallback<Void> callback) {
		String token = accessToken();
		return token != null && send(context, SendPhoneSecurityCodeProtocol.create(context, token, phone, emailCode), callback) != null;
	}

	public static boolean requestBindPhoneVerifyCodeByOldPhone(Context context, String phone, String oldPhoneCode,
			ICallback<Void> callback) {
		String token = accessToken();
		return token != null && send(context, SendPhoneSecurityCodeProtocol.createWithType2(context, token, phone, oldPhoneCode), callback) != null;
	}

	public static boolean bindPhone(Context context, String phone, String code, ICallback<Void> callback) {
		String token = accessToken();
		// The PhoneBindCoder.create overloads differ by argument count: plain, with a mail code,
		// or with the old phone number and its code.
		return token != null && send(context, PhoneBindCoder.create(context, token, phone, code), callback) != null;
	}

	public static boolean bindPhoneByEmail(Context context, String phone, String code, String emailCode, ICallback<Void> callback) {
		String token = accessToken();
		return token != null && send(context, PhoneBindCoder.create(context, token, phone, code, emailCode), callback) != null;
	}

	public static boolean bindPhoneByOldPhone(Context context, String phone, String code, String oldPhoneNo,
			String oldPhoneCode, ICallback<Void> callback) {
		String token = accessToken();
		return token != null && send(context, PhoneBindCoder.create(context, token, phone, code, oldPhoneNo, oldPhoneCode), callback) != null;
	}

	public static boolean sendEmailVerifyCode(Context context, ICallback<SecurityInfo> callback) {
		String token = accessToken();
		// A security code by mail, for the current account; requestVerifyCode below asks for the
		// phone channel.
		return token != null && send(context, SecurityCodeCoder.send(context, token, "mail"), callback) != null;
	}

	public static boolean requestVerifyCode(Context context, ICallback<SecurityInfo> callback) {
		String token = accessToken();
		return token != null && send(context, SecurityCodeCoder.send(context, token, "phone"), callback) != null;
	}

	public static boolean verifyEmailCode(Context context, String code, final ICallback<Void> callback) {
		return verify(context, "mail", code, callback);
	}

	public static boolean verifyPhoneCode(Context context, String code, ICallback<Void> callback) {
		return verify(context, "phone", code, callback);
	}

	private static boolean verify(Context context, String channel, String code, final ICallback<Void> callback) {
		String token = accessToken();
		// Adapts the SecurityInfo callback to a Void one: the code and text are passed on and the
		// info is dropped. send wraps this adapter, so the caller's callback runs inside that
		// wrapper.
		return token != null && send(context, SecurityCodeCoder.verify(context, token, channel, code), new ICallback<SecurityInfo>() {
			@Override
			public void onCallback(int resultCode, String resultDesc, SecurityInfo info) {
				callback.onCallback(resultCode, resultDesc, null);
			}
		}) != null;
	}

	public static boolean modifyPassword(Context context, String oldPassword, String newPassword, ICallback<Void> callback) {
		String token = accessToken();
		// Needs the current account's token; without it this returns false and nothing is sent.
		return token != null && send(context, ModifyPasswordCoder.create(context, token, oldPassword, newPassword), callback) != null;
	}

	public static void queryAuthenticateStatus(Activity activity, String accessToken, String from,
			ICallback<AuthenticateResult> callback) {
		// Uses the token passed in, not the current account's, and returns nothing.
		send(activity, AuthStatusRequest.create(activity, accessToken, from), callback);
	}

	// ---- local state ----

	public static void saveLoginUser(Context context, LoginUser user) {
		BDPlatformPassportContext.getInstance().saveLoginUser(context, user);
	}

	/** Remembers an account name typed for a login of the given type (0 Baidu, 1 Bridetra, 2 91). */
	public static void saveAccount(Context context, int type, String name) {
		// Builds a minimal LoginUser holding only the typed name and the account type, so
		// saveUserLoginRecord keeps the name without any token values.
		AutoLoginToken token = new AutoLoginToken();
		token.setAccountType(type);
		LoginUser user = new LoginUser();
		user.setLoginName(name);
		user.setAutoLoginToken(token);
		BDPlatformPassportContext.getInstance().saveUserLoginRecord(context, user);
	}

	public static void updateLoginName(Context context, int type, String name) {
		// Same as saveAccount.
		saveAccount(context, type, name);
	}

	public static void recordLoginType(Context context, int type, String name) {
		// The name is not used; only the type is stored.
		AccountUtils.saveLoginAccountType(context, type);
	}

	public static void removeAccount(Context context, int type, String name) {
		// Finds the passport by type and name, whereas the history adapter deletes by auto-login
		// token.
		BDPlatformPassportContext.getInstance().deletePassport(context, type, name);
	}

	public static int getLastLoginType(Context context) {
		return AccountUtils.getLoginAccountType(context);
	}

	/** The account system of the user logged in now (0 Baidu, 1 Bridetra, 2 91, 4 third party). */
	public static int getLoginType(Activity activity) {
		LoginUser user = loginUser();
		// With nobody logged in this also gives 0, so a caller cannot tell that from a type-0
		// account.
		return user == null ? 0 : user.getAccountType().getValue();
	}

	/** The game's own account system: 2 a 91 game, 1 a Bridetra game, 0 any other. */
	public static int getAppType(Activity activity) {
		// isOpen91 is checked first, so when both checks hold the result is 2.
		return AccountUtils.isOpen91(activity) ? 2 : AccountUtils.isDkLoginOpen(activity) ? 1 : 0;
	}

	public static ModifyPasswordUser getModifyPasswordUser() {
		LoginUser user = loginUser();
		// Null when nobody is logged in.
		return user == null ? null : ModifyPasswordUser.newInstance(user);
	}

	public static BindPhoneUser getBindPhoneUser(Activity activity) {
		LoginUser user = loginUser();
		// Carries only whether the current account already has a phone number; null with nobody
		// logged in.
		return user == null ? null : new BindPhoneUser(user.isHasPhoneNum());
	}
}
