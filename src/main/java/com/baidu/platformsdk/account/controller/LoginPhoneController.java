/*
 * Runs a phone sign-in screen that offers two routes into a single session login. The get-code
 * button passes the phone number and any captcha to the account service's dynamic-password request
 * through actionListener. That request's callbacks start or stop a 60-step countdown on the button
 * and show the captcha row when asked. The reg button opens SapiWebActivityNew with this object as
 * its result listener. A successful web or dynamic-password login reaches loginWithSession, which
 * exchanges the stored "bduss" session through AccountActions and, on code 0, hands a finish
 * result to the view controller manager.
 */
package com.baidu.platformsdk.account.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.SapiLoginResultListener;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.CountdownHandler;
import com.baidu.platformsdk.account.util.ForbiddenCallback;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.StatRecorder;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.DynamicPwdLoginCallback;
import com.baidu.sapi2.callback.GetDynamicPwdCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.DynamicPwdLoginResult;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.GetDynamicPwdResult;

/**
 * Serves as the click listener for every button and icon on the screen, and as the result listener
 * for the web login it starts.
 */
public class LoginPhoneController implements View.OnClickListener,
		SapiLoginResultListener {
	private final ViewController viewController;
	private ActionListener actionListener;

	private Context context;
	private View rootView;

	/**
	 * Shared countdown state: started by a dynamic-password request's onStart and stopped by its
	 * failure or captcha callbacks, it also drives the get-code button's label and enabled state.
	 */
	private ResetVerifyCodeGettingHandler resetVerifyCodeHandler;

	private EditText phoneEdit;
	private ImageView phoneDelImage;
	private EditText verifyCodeEdit;
	private ImageView verifyCodeDelImage;
	private Button getVerifyCodeButton;
	private Button regButton;
	private LinearLayout captchaLayout;
	private EditText captchaEdit;
	private ImageView captchaDelImage;
	private ImageView captchaImage;
	private ImageView captchaLoadingImage;
	private ImageView changeCaptchaImage;

	/**
	 * Seam between the get-code button and the request logic, so onClick reads the fields and the
	 * listener decides what to do with them.
	 */
	public interface ActionListener {
		public void actionVerifycode(String phone, String captcha);

		public void actionValid(String phone, String code);

		public void actionClose();
	}

	public LoginPhoneController(ViewController viewController, boolean isReg) {
		this.viewController = viewController;
		initViews();
		resetVerifyCodeHandler = new ResetVerifyCodeGettingHandler(
				this.viewController);
		// Default listener: only the verify-code action does work, forwarding to sendVerifyCode;
		// the valid and close actions have empty bodies.
		actionListener = new ActionListener() {

			@Override
			public void actionVerifycode(String phone, String captcha) {
				sendVerifyCode(phone, captcha);
			}

			@Override
			public void actionValid(String phone, String code) {
			}

			@Override
			public void actionClose() {

			}
		};
	}

	/**
	 * Must run before any listener or click handler fires, since context and every view field used
	 * by them are assigned here.
	 */
	private void initViews() {
		context = viewController.getContext();
		// Inflated with a null parent, so the view is detached until a caller takes it from
		// getView.
		rootView = LayoutInflater.from(context).inflate(
				ResourceHelper.getLayoutId(context,
						"bdp_view_controller_account_phonelogin_new"),
				null);

		phoneEdit = (EditText) rootView.findViewById(ResourceHelper.getId(context,
				"edtPhone"));
		phoneDelImage = (ImageView) rootView.findViewById(ResourceHelper
				.getId(context,
						"imgPhoneDel"));

		verifyCodeEdit = (EditText) rootView.findViewById(ResourceHelper
				.getId(context,
						"edtVerifycode"));
		verifyCodeDelImage = (ImageView) rootView.findViewById(ResourceHelper
				.getId(context,
						"imgVerifycodeDel"));
		getVerifyCodeButton = (Button) rootView.findViewById(ResourceHelper
				.getId(context,
						"btnGetVerifycode"));

		regButton = (Button) rootView.findViewById(ResourceHelper.getId(context,
				"btnReg"));

		captchaLayout = (LinearLayout) rootView.findViewById(ResourceHelper
				.getId(context,
						"linCaptcha"));
		captchaEdit = (EditText) rootView.findViewById(ResourceHelper.getId(
				context,
				"edtCaptcha"));
		captchaDelImage = (ImageView) rootView.findViewById(ResourceHelper.getId(
				context,
				"imgCaptchaDel"));
		captchaImage = (ImageView) rootView.findViewById(ResourceHelper.getId(
				context,
				"imgCaptcha"));
		captchaLoadingImage = (ImageView) rootView.findViewById(ResourceHelper
				.getId(context,
						"imgCaptchaLoading"));
		changeCaptchaImage = (ImageView) rootView.findViewById(ResourceHelper
				.getId(context,
						"imgChangeCaptcha"));

		bindListeners();
	}

	private void bindListeners() {
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int start,
					int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence charSequence,
					int start, int count, int after) {
			}

			// Shows the phone clear icon only while the field is focused and non-empty, and hides
			// it otherwise.
			@Override
			public void afterTextChanged(Editable editable) {
				if (phoneEdit.isFocused() && editable.length() > 0) {
					// The tag is recorded only on the change from hidden to shown, so it fires
					// once each time the icon appears, not on every keystroke.
					if (phoneDelImage.getVisibility() == View.INVISIBLE) {
						TagRecorder.onTag(context, TagCodes.tagOf(77));
					}
					phoneDelImage.setVisibility(View.VISIBLE);
				} else {
					phoneDelImage.setVisibility(View.INVISIBLE);
				}
				enableRegButton();
			}
		});
		// Keeps the clear icon in step with focus, so leaving the field hides it even though the
		// text stays.
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && phoneEdit.getText().length() > 0) {
					phoneDelImage.setVisibility(View.VISIBLE);
				} else {
					phoneDelImage.setVisibility(View.INVISIBLE);
				}
			}
		});

		verifyCodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int start,
					int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence charSequence,
					int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Same rule as the phone field, but the icon is hidden with GONE, which collapses
				// its space instead of keeping it as INVISIBLE does.
				if (verifyCodeEdit.isFocused() && editable.length() > 0) {
					verifyCodeDelImage.setVisibility(View.VISIBLE);
				} else {
					verifyCodeDelImage.setVisibility(View.GONE);
				}
				enableRegButton();
			}
		});
		verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && verifyCodeEdit.getText().length() > 0) {
					verifyCodeDelImage.setVisibility(View.VISIBLE);
				} else {
					verifyCodeDelImage.setVisibility(View.GONE);
				}
			}
		});

		phoneDelImage.setOnClickListener(this);
		verifyCodeDelImage.setOnClickListener(this);
		getVerifyCodeButton.setOnClickListener(this);
		regButton.setOnClickListener(this);

		verifyCodeDelImage.setOnClickListener(this);
		getVerifyCodeButton.setOnClickListener(this);
		captchaDelImage.setOnClickListener(this);
		changeCaptchaImage.setOnClickListener(this);

		enableRegButton();
	}

	/**
	 * Enables the button unconditionally, so it stays clickable whatever the fields hold.
	 */
	private void enableRegButton() {
		regButton.setEnabled(true);
	}

	/**
	 * Clear icons pick an EditText and fall through to the clearing step at the end. Action
	 * buttons return early, so that step is skipped for them.
	 */
	@Override
	public void onClick(View view) {
		EditText editText = null;
		if (view == phoneDelImage) {
			editText = phoneEdit;
		} else if (view == verifyCodeDelImage) {
			editText = verifyCodeEdit;
		} else if (view == getVerifyCodeButton) {
			// A captcha is demanded only while its row is visible; when the row is hidden the
			// empty captcha text is passed on as is.
			if (captchaLayout.getVisibility() == View.VISIBLE
					&& TextUtils.isEmpty(captchaEdit.getEditableText())) {
				ToastUtils.show(context, ResourceHelper.getStringId(context,
						"bdp_account_phonereg_valid_empty_captcha"));
				return;
			}
			actionListener.actionVerifycode(phoneEdit.getEditableText()
					.toString(), captchaEdit.getEditableText().toString());
			return;
		}

		else if (view == regButton) {
			// Starts the web login with mode 6 and this object as listener; its outcome arrives
			// later in onCallback.
			StatRecorder.getInstance(
					viewController.getActivity()).onEvent("login_baiduphone_click");
			SapiWebActivityNew.show(viewController.getActivity(),
					6, this);
			return;
		} else if (view == verifyCodeDelImage) {
			editText = verifyCodeEdit;
		} else if (view == getVerifyCodeButton) {
			if (captchaLayout.getVisibility() == View.VISIBLE
					&& TextUtils.isEmpty(captchaEdit.getEditableText())) {
				ToastUtils.show(context, ResourceHelper.getStringId(context,
						"bdp_account_phonereg_valid_empty_captcha"));
				return;
			}
			return;
		} else if (view == captchaDelImage) {
			editText = captchaEdit;
		} else if (view == changeCaptchaImage) {
			refreshCaptcha();
			return;
		}

		// Stays null for views not matched above, so an unknown view changes nothing.
		if (editText != null) {
			editText.setText("");
		}
	}

	public View getView() {
		if (rootView == null) {
			initViews();
		}
		return rootView;
	}

	/**
	 * Rejects an empty phone number with a toast before any request or stat event is made.
	 */
	private void sendVerifyCode(String phone, String captcha) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtils
					.show(context, ResourceHelper
							.getStringId(context, "bdp_error_empty_phone_no"));
			return;
		}
		
		StatRecorder.getInstance(
				viewController.getActivity()).onEvent("login_baiduphone_send");
		// The captcha is sent as typed; after a success, hideCaptcha empties it so the next
		// request does not reuse it.
		SapiAccountManager.getInstance().getAccountService()
				.getDynamicPwd(new GetDynamicPwdCallback() {
					@Override
					public void onSuccess(GetDynamicPwdResult result) {
						ToastUtils
								.show(context, ResourceHelper.getStringId(context,
										"bdp_account_phonereg_sent_verifycode"));
						hideCaptcha();
					}

					// Starting the countdown here disables the button as soon as the request
					// begins, which blocks a second tap from sending a duplicate request.
					@Override
					public void onStart() {
						startCountdown();
					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onFailure(GetDynamicPwdResult result) {
						// Result code 6 is treated like a captcha demand and reveals the captcha
						// row; the message is still logged and shown below.
						if (result != null
								&& result.getResultCode() == 6) {
							showCaptcha();
						}
						if (result != null) {
							LogUtils.error("BaiduPlatformSDK", "pass send valid verifycode failed. result: " + result.getResultCode() + ", " + result.getResultMsg());
							ToastUtils.show(context, result.getResultMsg());
						}

						// Stopping the countdown on failure restores the re-get label and enables
						// the button again right away, instead of after the full count.
						stopCountdown();
					}

					// Reveals the captcha row and fetches a fresh image, then frees the button so
					// the user can resend with the captcha filled in.
					@Override
					public void onCaptchaRequired(GetDynamicPwdResult result) {
						showCaptcha();
						stopCountdown();

					}
				}, phone, captcha);
	}
	
	/**
	 * Both phone and code must be non-empty. A successful dynamic-password login is not final; it
	 * goes on to loginWithSession to sign in through the session.
	 */
	private void loginByDynamicPwd(final String phone, String valid) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtils
					.show(context, ResourceHelper
							.getStringId(context, "bdp_error_empty_phone_no"));
			return;
		}

		if (TextUtils.isEmpty(valid)) {
			ToastUtils.show(context, ResourceHelper.getStringId(context,
					"bdp_error_empty_verifycode"));
			return;
		}
		
		// onStart and onFinish bracket the request with the loading indicator; failures only log
		// and toast the service's message.
		DynamicPwdLoginCallback dynamicPwdLoginCallback = new DynamicPwdLoginCallback() {
			@Override
			public void onSuccess(DynamicPwdLoginResult result) {
				loginWithSession(phone);
			}

			@Override
			public void onStart() {
				viewController.loadStatusShow(null);
			}

			@Override
			public void onFinish() {
				viewController.loadStatusHide();
			}

			@Override
			public void onFailure(DynamicPwdLoginResult result) {
				LogUtils.error("BaiduPlatformSDK", "pass sms login failed. result: " + result.getResultCode() + ", " + result.getResultMsg());
				ToastUtils.show(context, result.getResultMsg());
			}
		};
		SapiAccountManager.getInstance().getAccountService()
				.dynamicPwdLogin(dynamicPwdLoginCallback, phone, valid);
	}

	/**
	 * Called with the phone number after a dynamic-password login and with an empty string after a
	 * web login. Either way the session named "bduss" from the account manager carries the
	 * identity.
	 */
	private void loginWithSession(final String username) {
		viewController
				.loadStatusShow(ResourceHelper
						.getStringId(context, "bdp_dialog_loading_account_created_login"));

		// 使用session登录
		String session = SapiAccountManager.getInstance()
				.getSession("bduss");

		// The loading indicator is hidden first, so every result code leaves the screen idle. Code
		// 0 records two success events and finishes, 95 goes to AccountForbiddenProcessor with an
		// empty callback, and any other code shows the message.
		AccountActions.sessionLogin(context, username, session,
				new ICallback<Object>() {
					@Override
					public void onCallback(int resultCode, String message,
							Object stub) {
						viewController.loadStatusHide();
						if (resultCode == 0) {
							StatRecorder.getInstance(viewController.getActivity())
							.onEvent("login_baiduphone_success");
							
							StatRecorder.getInstance(viewController.getActivity()).onEvent("login_success");
							
							finishWithLoginResult();
						} else if (resultCode == 95) {
							AccountForbiddenProcessor.process(
									viewController.getContext(), message,
									new ForbiddenCallback() {

										@Override
										public void onCallback() {
										}
									});
						} else {
							ToastUtils.show(context, message);
						}
					}
				});
		return;
	}

	/**
	 * Any running countdown is stopped before a new one starts, so a repeat request begins from
	 * the full 60.
	 */
	public void startCountdown() {
		if (resetVerifyCodeHandler.isRunning()) {
			resetVerifyCodeHandler.stop();
		}
		resetVerifyCodeHandler.start();
	}

	/**
	 * The running check lets both failure paths call this even when no countdown is active.
	 */
	public void stopCountdown() {
		if (resetVerifyCodeHandler.isRunning()) {
			resetVerifyCodeHandler.stop();
		}
	}

	/**
	 * Maps CountdownHandler's start, tick and stop events onto the get-code button: disabled with
	 * the full count, then the remaining count, then enabled with the re-get label.
	 */
	private class ResetVerifyCodeGettingHandler extends CountdownHandler {
		public ResetVerifyCodeGettingHandler(ViewController controller) {
			super(controller);
		}

		@Override
		protected void onProcess(Object controller, int count) {
			updateCountdown((ViewController) controller, count);
		}

		@Override
		protected void onStart(Object controller) {
			showGetting((ViewController) controller);
		}

		@Override
		protected void onStop(Object controller) {
			showReget((ViewController) controller);
		}

		protected void showGetting(ViewController controller) {
			getVerifyCodeButton
					.setText(controller.getContext().getString(
							ResourceHelper.getStringId(controller.getContext(),
									"bdp_account_phonereg_verifycode_getting"),
							60));
			getVerifyCodeButton.setEnabled(false);
		}

		/**
		 * The label shows 60 minus the tick count. For example, tick 15 shows 45, and tick 60
		 * calls stop() instead of showing 0.
		 */
		protected void updateCountdown(ViewController controller, int count) {
			// A finishing activity also ends the countdown, so the button stops being updated once
			// the screen is closing.
			if (count >= 60 || controller.getActivity().isFinishing()) {
				stop();
			} else {
				getVerifyCodeButton
						.setText(controller
								.getContext()
								.getString(
										ResourceHelper
												.getStringId(controller.getContext(),
														"bdp_account_phonereg_verifycode_getting"),
										60 - count));
			}
		}

		protected void showReget(ViewController controller) {
			getVerifyCodeButton.setText(ResourceHelper.getStringId(controller
					.getContext(),
					"bdp_account_phonereg_verifycode_reget"));
			getVerifyCodeButton.setEnabled(true);
		}
	}

	/**
	 * onClick always sends captchaEdit's text, so clearing it here keeps an old captcha from going
	 * out after the row is hidden.
	 */
	public void hideCaptcha() {
		captchaLayout.setVisibility(View.GONE);
		captchaEdit.setText("");
	}

	/**
	 * Focus moves to the captcha field, and a new image is requested so that it matches the
	 * current captcha key.
	 */
	public void showCaptcha() {
		captchaLayout.setVisibility(View.VISIBLE);
		captchaEdit.requestFocus();

		refreshCaptcha();
	}

	/**
	 * Also called by the change-captcha icon. With no captcha key from the account service,
	 * nothing is fetched and the current image stays.
	 */
	private void refreshCaptcha() {
		String key = SapiAccountManager.getInstance()
				.getAccountService().getCaptchaKey();
		if (TextUtils.isEmpty(key)) {
			return;
		}

		SapiAccountManager.getInstance().getAccountService()
				.getCaptcha(new SapiCallback<GetCaptchaResult>() {
					@Override
					public void onSuccess(GetCaptchaResult result) {
						LogUtils.info("BaiduPlatformSDK",
								"pass getCaptcha success");
						// The image bytes from the result are decoded straight into the ImageView.
						Bitmap bitmap = BitmapFactory.decodeByteArray(
								result.captchaImage, 0,
								result.captchaImage.length);
						captchaImage.setImageBitmap(bitmap);
					}

					@Override
					public void onFailure(GetCaptchaResult result) {
						LogUtils.info("BaiduPlatformSDK",
								"pass getCaptcha fail");
					}

					// Clears the typed captcha when a new image starts loading, because the old
					// answer no longer applies.
					@Override
					public void onStart() {
						captchaEdit.setText("");
						setCaptchaLoading(true);
					}

					@Override
					public void onFinish() {
						setCaptchaLoading(false);
					}
				});
	}

	/**
	 * Swaps the captcha image for the loading indicator. The indicator's background must be an
	 * AnimationDrawable or the casts below throw.
	 */
	private void setCaptchaLoading(boolean loading) {
		if (loading) {
			captchaImage.setVisibility(View.INVISIBLE);
			captchaLoadingImage.setVisibility(View.VISIBLE);
			((AnimationDrawable) captchaLoadingImage.getBackground()).start();
		} else {
			captchaImage.setVisibility(View.VISIBLE);
			captchaLoadingImage.setVisibility(View.INVISIBLE);
			((AnimationDrawable) captchaLoadingImage.getBackground()).stop();
		}
	}

	/**
	 * Registers result code 0 and the login string with the manager, which uses them when its
	 * activity finishes; nothing is closed here.
	 */
	private void finishWithLoginResult() {
		Context context = viewController.getViewControllerManager()
				.getActivity();
		viewController.getViewControllerManager()
				.setFinishActivityCallbackResult(
						0,
						context.getString(ResourceHelper.getStringId(context,
								"bdp_passport_login")), null);
	}

	/**
	 * Result of the login started in SapiWebActivityNew.
	 */
	@Override
	public void onCallback(int code, String msg, Object stub) {
		// Code 0 from the web login goes to loginWithSession with an empty username, relying on
		// the session alone.
		if (code == 0) {
			loginWithSession("");
		} else {
			LogUtils.info("BaiduPlatformSDK", "pass login fail");
			// Falls back to the generic login-failure string when the web login gives no message,
			// so the toast never shows null.
			if (msg == null) {
				msg = viewController
						.getActivity()
						.getString(
								ResourceHelper
										.getStringId(viewController.getActivity(), "bdp_error_fail_login"));
			}
			ToastUtils.show(viewController.getContext(), msg);
		}
	}
}
