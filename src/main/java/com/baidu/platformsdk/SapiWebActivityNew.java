/*
 * Builds a small account form in code and sends its input to the passport library's account
 * service, picking the call from the mode and from the shape of the account text. Each success
 * ends in done(0), which finishes the activity and reports to the listener once. Failures only
 * show the service's message and keep the page open for another try. The listener travels from
 * show() to onCreate() through a static field.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.account.SapiLoginResultListener;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.DynamicPwdLoginCallback;
import com.baidu.sapi2.callback.LoginCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.LoginDTO;
import com.baidu.sapi2.dto.PhoneRegDTO;
import com.baidu.sapi2.result.DynamicPwdLoginResult;
import com.baidu.sapi2.result.LoginResult;
import com.baidu.sapi2.result.PhoneRegResult;
import com.baidu.sapi2.result.SapiResult;

/**
 * The passport's page: mode 6 login and 4 upgrade sign a passport account in by name and password
 * (a phone number's dynamic password also does), 5 registers one (a phone number with the code sent
 * to it, or a name and password), 3 (find password) only shows the page. The result goes to the listener given to show(); closing the page reports -1.
 */
public class SapiWebActivityNew extends Activity {

	private static final String EXTRA_MODE = "mode";
	/**
	 * Handoff slot that show() fills and onCreate() empties. show(activity, mode) stores null, so
	 * that page reports to nobody.
	 */
	private static SapiLoginResultListener pendingListener;

	private SapiLoginResultListener listener;
	private EditText edtAccount;
	private EditText edtPassword;
	private TextView txtError;

	public static void show(Activity activity, int mode) {
		show(activity, mode, null);
	}

	public static void show(Activity activity, int mode, SapiLoginResultListener listener) {
		pendingListener = listener;
		activity.startActivity(new Intent(activity, SapiWebActivityNew.class).putExtra(EXTRA_MODE, mode));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listener = pendingListener;
		pendingListener = null;
		// Without a mode extra the page acts as login (6).
		final int mode = getIntent().getIntExtra(EXTRA_MODE, 6);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		edtAccount = new EditText(this);
		edtAccount.setHint("account");
		edtAccount.setTag("account");
		edtPassword = new EditText(this);
		edtPassword.setHint("password");
		edtPassword.setTag("password");
		edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		txtError = new TextView(this);
		Button submit = new Button(this);
		submit.setTag("submit");
		submit.setText(mode == 5 ? "Register" : "Log in");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(mode);
			}
		});
		root.addView(edtAccount);
		root.addView(edtPassword);
		root.addView(txtError);
		// Mode 3 gets no submit button, so the page can only be left with back.
		if (mode != 3) {
			root.addView(submit);
		}
		setContentView(root);
	}

	private void submit(int mode) {
		// The account is trimmed, but the password is used exactly as typed.
		final String account = edtAccount.getText().toString().trim();
		final String password = edtPassword.getText().toString();
		// An account of "1" followed by ten more digits, such as 13800000000, counts as a phone
		// number; in register mode the password field then carries the code sent to it.
		if (mode == 5 && account.matches("1\\d{10}")) {
			PhoneRegDTO dto = new PhoneRegDTO();
			dto.noPwd = true;
			dto.phoneNumber = account;
			dto.regCode = password;
			SapiAccountManager.getInstance().getAccountService().phoneReg(new SapiCallback<PhoneRegResult>() {
				public void onSuccess(PhoneRegResult r) {
					done(0, null);
				}

				public void onFailure(PhoneRegResult r) {
					txtError.setText(r.getResultMsg());
				}

				public void onStart() {
				}

				public void onFinish() {
				}
			}, dto);
			return;
		}
		// Any other register input becomes a plain name-and-password registration.
		if (mode == 5) {
			SapiAccountManager.getInstance().getAccountService().userReg(new SapiCallback<SapiResult>() {
				public void onSuccess(SapiResult r) {
					done(0, null);
				}

				public void onFailure(SapiResult r) {
					txtError.setText(r.getResultMsg());
				}

				public void onStart() {
				}

				public void onFinish() {
				}
			}, account, password);
			return;
		}
		LoginDTO dto = new LoginDTO();
		dto.account = account;
		dto.password = password;
		// Every other mode, including 4, 6 and unknown values, goes to the name-and-password
		// login.
		dto.loginType = LoginDTO.LoginType.MERGE;
		SapiAccountManager.getInstance().getAccountService().login(new LoginCallback() {
			public void onSuccess(LoginResult r) {
				done(0, null);
			}

			public void onFailure(LoginResult r) {
				// A failed password login on a phone-shaped account is retried once as a dynamic
				// password login with the same text, and that call's failure is the message shown.
				if (account.matches("1\\d{10}")) {
					dynamicPwdLogin(account, password);
				} else {
					txtError.setText(r.getResultMsg());
				}
			}

			// Captcha, extra verification and login-type conflict are not handled here: the
			// message is shown and the user stays on the page.
			public void onCaptchaRequired(LoginResult r) {
				txtError.setText(r.getResultMsg());
			}

			public void onProxyActionRequired(LoginResult r) {
				txtError.setText(r.getResultMsg());
			}

			public void onLoginTypeConflict(LoginResult r) {
				txtError.setText(r.getResultMsg());
			}

			public void onStart() {
			}

			public void onFinish() {
			}
		}, dto);
	}

	/** A phone number's password may also be the dynamic password sent to it. */
	private void dynamicPwdLogin(String phone, String code) {
		SapiAccountManager.getInstance().getAccountService().dynamicPwdLogin(new DynamicPwdLoginCallback() {
			public void onSuccess(DynamicPwdLoginResult r) {
				done(0, null);
			}

			public void onFailure(DynamicPwdLoginResult r) {
				txtError.setText(r.getResultMsg());
			}

			public void onStart() {
			}

			public void onFinish() {
			}
		}, phone, code);
	}

	private void done(int code, String desc) {
		// The listener is cleared first, so a second done(), such as back after a success, reports
		// nothing.
		SapiLoginResultListener l = listener;
		listener = null;
		finish();
		if (l != null) {
			l.onCallback(code, desc, null);
		}
	}

	@Override
	public void onBackPressed() {
		// Back reports -1 through done() and closes the page in place of the default back
		// handling.
		done(-1, null);
	}
}
