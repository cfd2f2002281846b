package com.baidu.sapi2;

import com.baidu.sapi2.callback.DynamicPwdLoginCallback;
import com.baidu.sapi2.callback.GetDynamicPwdCallback;
import com.baidu.sapi2.callback.GetRegCodeCallback;
import com.baidu.sapi2.callback.LoginCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.LoginDTO;
import com.baidu.sapi2.dto.PhoneRegDTO;
import com.baidu.sapi2.result.DynamicPwdLoginResult;
import com.baidu.sapi2.result.FastRegResult;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.GetDynamicPwdResult;
import com.baidu.sapi2.result.GetRegCodeResult;
import com.baidu.sapi2.result.LoginResult;
import com.baidu.sapi2.result.PhoneRegResult;
import com.baidu.sapi2.result.SapiResult;

/**
 * Stands in for the passport SDK's account service: SMS codes, phone registration, dynamic-password
 * and password login, one-key registration, against the accounts of {@link SapiAccountManager}.
 * Callbacks run on the calling thread: onStart, then onSuccess or onFailure, then onFinish.
 * Result codes: 0 done, 1 bad phone number, 2 code wrong, 3 code expired, 4 unknown account,
 * 5 wrong password, 7 user name taken, 8 password rules.
 */
public class SapiAccountService {

	private final SapiAccountManager m;

	SapiAccountService(SapiAccountManager manager) {
		m = manager;
	}

	private static boolean isPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	private static <T extends SapiResult> void finish(SapiCallback<T> cb, T r, int code, String msg) {
		r.set(code, msg);
		if (code == 0) {
			cb.onSuccess(r);
		} else {
			cb.onFailure(r);
		}
		cb.onFinish();
	}

	private int checkCode(String phone, String code) {
		int c = m.useCode(phone, code);
		return c == 0 ? 0 : c + 1;
	}

	private static String codeMsg(int c) {
		return c == 2 ? "Verification code is wrong" : "Verification code has expired";
	}

	/** No captcha is ever required by this stand-in. */
	public String getCaptchaKey() {
		return null;
	}

	public void getCaptcha(SapiCallback<GetCaptchaResult> cb) {
		cb.onStart();
		finish(cb, new GetCaptchaResult(), 6, "No captcha");
	}

	public void getRegCode(GetRegCodeCallback cb, String phone) {
		cb.onStart();
		GetRegCodeResult r = new GetRegCodeResult();
		if (!isPhone(phone)) {
			finish(cb, r, 1, "Invalid phone number");
		} else if (m.find(phone, true, true) != null) {
			r.set(0, "Phone number exists");
			cb.onPhoneNumberExist(r);
			cb.onFinish();
		} else {
			m.sendCode(phone);
			finish(cb, r, 0, null);
		}
	}

	public void phoneReg(SapiCallback<PhoneRegResult> cb, PhoneRegDTO dto) {
		cb.onStart();
		PhoneRegResult r = new PhoneRegResult();
		int c = checkCode(dto.phoneNumber, dto.regCode);
		if (c != 0) {
			finish(cb, r, c, codeMsg(c));
		} else if (m.find(dto.phoneNumber, true, true) != null) {
			finish(cb, r, 7, "Phone number exists");
		} else {
			m.signIn(m.create(null, dto.phoneNumber, null));
			finish(cb, r, 0, null);
		}
	}

	public void getDynamicPwd(GetDynamicPwdCallback cb, String phone, String captcha) {
		cb.onStart();
		GetDynamicPwdResult r = new GetDynamicPwdResult();
		if (!isPhone(phone)) {
			finish(cb, r, 1, "Invalid phone number");
		} else {
			m.sendCode(phone);
			finish(cb, r, 0, null);
		}
	}

	/** A phone number without an account gets one on its first dynamic-password login. */
	public void dynamicPwdLogin(DynamicPwdLoginCallback cb, String phone, String code) {
		cb.onStart();
		DynamicPwdLoginResult r = new DynamicPwdLoginResult();
		int c = checkCode(phone, code);
		if (c != 0) {
			finish(cb, r, c, codeMsg(c));
			return;
		}
		SapiAccountManager.Account a = m.find(phone, false, true);
		m.signIn(a != null ? a : m.create(null, phone, null));
		finish(cb, r, 0, null);
	}

	public void login(LoginCallback cb, LoginDTO dto) {
		cb.onStart();
		LoginResult r = new LoginResult();
		String name = dto.account == null ? "" : dto.account;
		LoginDTO.LoginType t = dto.loginType == null ? LoginDTO.LoginType.MERGE : dto.loginType;
		SapiAccountManager.Account byName = m.find(name, true, false);
		SapiAccountManager.Account byPhone = m.find(name, false, true);
		if (t == LoginDTO.LoginType.MERGE && byName != null && byPhone != null && byName != byPhone) {
			r.set(9, "Account name is both a user name and a phone number");
			cb.onLoginTypeConflict(r);
			cb.onFinish();
			return;
		}
		SapiAccountManager.Account a = t == LoginDTO.LoginType.PHONE ? byPhone
				: t == LoginDTO.LoginType.USERNAME || byName != null ? byName : byPhone;
		if (a == null) {
			finish(cb, r, 4, "Account does not exist");
		} else if (a.password == null || !a.password.equals(dto.password)) {
			finish(cb, r, 5, "Wrong password");
		} else {
			m.signIn(a);
			finish(cb, r, 0, null);
		}
	}

	/** Registers a passport account by user name and password and signs it in. */
	public void userReg(SapiCallback<SapiResult> cb, String username, String password) {
		cb.onStart();
		SapiResult r = new SapiResult();
		if (username == null || username.length() == 0 || m.find(username, true, true) != null) {
			finish(cb, r, 7, "User name is taken");
		} else if (password == null || password.length() < 6 || password.length() > 14) {
			finish(cb, r, 8, "Password must have 6 to 14 characters");
		} else {
			SapiAccountManager.Account a = m.create(username, null, password);
			m.signIn(a);
			finish(cb, r, 0, null);
		}
	}

	/** One-key registration: a new account with a made-up name, signed in at once. */
	public void fastReg(SapiCallback<FastRegResult> cb) {
		cb.onStart();
		m.signIn(m.create(null, null, null));
		finish(cb, new FastRegResult(), 0, null);
	}
}
