/*
 * Lets a user prove access to their bound mailbox before binding a phone: request a code by mail,
 * enter it, verify it, then move on to BindPhoneViewController. onCreateView finds the widgets by
 * resource name, and onInitView wires them. The send and verify calls go through AccountActions
 * and answer through callbacks that update the same widgets. A successful send starts a countdown
 * handler, which keeps the get-code button disabled and labelled with the remaining count, and
 * reveals a shortened form of the returned address. The code typed when Next is tapped is kept in
 * emailCode, so the verify callback can hand it on in the bundle.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.coder.SecurityInfo;
import com.baidu.platformsdk.account.util.CountdownHandler;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.AccountNameUtils;
import com.baidu.platformsdk.utils.ToastUtils;

public class BindPhoneCheckMailViewController extends ViewController {
	private ImageView imgClose;
	private TextView txtDes;
	private LinearLayout linBindedMail;
	private TextView txtBindedMail;
	private TextView txtLoginMail;
	private Button btnGetVerifycode;
	private TextView txtSentTip;
	private EditText edtVerifycode;
	private ImageView imgVerifycodeDel;
	private Button btnNext;
	
	/**
	 * Set only from the SecurityInfo of a successful send; it stays null until then and feeds the
	 * mail login link.
	 */
	private String mailAddress;

	/**
	 * Captured when Next is tapped and forwarded to the next controller once verification
	 * succeeds.
	 */
	private String emailCode;
	
	public BindPhoneCheckMailViewController(ViewControllerManager viewControllerManager) {
		super(viewControllerManager);
	}

	@Override
	protected View onCreateView(Activity context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View rootView = inflater.inflate(ResourceHelper.getLayoutId(getContext(),
				"bdp_view_controller_account_bind_phone_check_mail"), null);
		
		imgClose = (ImageView) rootView.findViewById(ResourceHelper.getId(getContext(), "imgClose"));
		txtDes = (TextView) rootView.findViewById(ResourceHelper.getId(getContext(), "txtDes"));
		linBindedMail = (LinearLayout) rootView.findViewById(ResourceHelper.getId(getContext(), "linBindedMail"));
		txtBindedMail = (TextView) rootView.findViewById(ResourceHelper.getId(getContext(), "txtBindedMail"));
		txtLoginMail = (TextView) rootView.findViewById(ResourceHelper.getId(getContext(), "txtLoginMail"));
		btnGetVerifycode = (Button) rootView.findViewById(ResourceHelper.getId(getContext(), "btnGetVerifycode"));
		txtSentTip = (TextView) rootView.findViewById(ResourceHelper.getId(getContext(), "txtSentTip"));
		edtVerifycode = (EditText) rootView.findViewById(ResourceHelper.getId(getContext(), "edtVerifycode"));
		imgVerifycodeDel = (ImageView) rootView.findViewById(ResourceHelper.getId(getContext(), "imgVerifycodeDel"));
		btnNext = (Button) rootView.findViewById(ResourceHelper.getId(getContext(), "btnNext"));
		return rootView;
	}

	@Override
	protected void onInitView(Activity context, View rootView) {
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivityFromController();
			}
		});
		
		txtLoginMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = AccountNameUtils.getMailLoginUrl(mailAddress);
				if (TextUtils.isEmpty(url)) {
					// Fixed fallback used when no login URL is returned, e.g. before any send has
					// filled mailAddress.
					url = "http://www.baidu.com/";
				}
				
				WebActivity.show(getContext(),
						getContext().getString(ResourceHelper.getStringId(getContext(), "bdp_account_bind_phone_check_mail_login")),
						url);
			}
		});
		
		btnGetVerifycode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doGetVerifycode();
			}
		});
		
		edtVerifycode.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the field has focus and holds text; the focus
				// listener below applies the same rule when focus changes.
				imgVerifycodeDel.setVisibility(edtVerifycode.isFocused() && (s.length() > 0)?View.VISIBLE:View.INVISIBLE);
				
				checkInput();
			}
		});
		
		edtVerifycode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				imgVerifycodeDel.setVisibility(hasFocus && (edtVerifycode.getText().length() > 0)?View.VISIBLE:View.INVISIBLE);
			}
		});
		
		imgVerifycodeDel.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				edtVerifycode.setText("");
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				emailCode = edtVerifycode.getText().toString();
				if (TextUtils.isEmpty(emailCode)) {
					ToastUtils.show(getContext(),
							ResourceHelper.getStringId(getContext(), "bdp_error_empty_verifycode"));
					edtVerifycode.requestFocus();
					return;
				}

				// The boolean says whether the request started; the loading dialog is shown only
				// then, and handleVerifyEmailCallback hides it.
				boolean isScuess = AccountActions.verifyEmailCode(getContext(), emailCode, new ICallback<Void>() {

					@Override
					public void onCallback(int status, String description, Void result) {
						handleVerifyEmailCallback(status, description);
					}
					
				});
				
				if (isScuess) {
					loadStatusShow(ResourceHelper.getStringId(getContext(), "bdp_dialog_loading_verify"));
				}
			}
		});
		
		// Runs once at setup so that Next starts disabled while the field is empty.
		checkInput();
		
		super.onInitView(context, rootView);
	}
	
	private void doGetVerifycode() {
		// The button is disabled only if the call started; a false return is shown as an invalid
		// token and leaves the button usable.
		boolean isSuccess = AccountActions.sendEmailVerifyCode(getContext(), new ICallback<SecurityInfo>() {

			@Override
			public void onCallback(int status, String desc, SecurityInfo info) {
				if (status == 0) {
					new ResetMailVerifyCodeGettingHandler(BindPhoneCheckMailViewController.this).start();
					txtSentTip.setVisibility(View.VISIBLE);

					// Without info, the description stays visible and no masked address is shown.
					if (info != null) {
						mailAddress = info.getEmail();
						txtBindedMail.setText(buildDisplayAddress(mailAddress));
						linBindedMail.setVisibility(View.VISIBLE);
						txtDes.setVisibility(View.GONE);
					}
				} else {
					// On failure no countdown was started, so the button is restored here
					// directly.
					btnGetVerifycode.setEnabled(true);
					btnGetVerifycode.setText(ResourceHelper.getStringId(getContext(), "bdp_account_bind_phone_check_mail_verifycode_get"));
					ToastUtils.show(getContext(), desc);
				}
			}
		});
		
		if (isSuccess) {
			btnGetVerifycode.setEnabled(false);
			btnGetVerifycode.setText(ResourceHelper.getStringId(getContext(), "bdp_account_bind_phone_check_mail_verifycode_getting"));
		} else {
			ToastUtils.show(getContext(), ResourceHelper.getStringId(getContext(), "bdp_error_token_invalid"));
		}
	}
	
	// Shortens the local part to its first 6 characters, e.g. "abcdefgh@host" -> "abcdef...@host".
	private String buildDisplayAddress(String address) {
		// A null or empty address gives "", and an address with no "@" or with a local part of six
		// characters or fewer is returned whole.
		StringBuffer displayAddress = new StringBuffer();
		if (!TextUtils.isEmpty(address)) {
			String[] units = address.split("@", 2);
			if (units != null && units.length == 2 && units[0].length() > 6) {
				displayAddress.append(address.subSequence(0, 6));
				displayAddress.append("..."); 
				displayAddress.append("@");
				displayAddress.append(units[1]);
			} else {
				displayAddress.append(address);
			}
		}
		return displayAddress.toString();
	}
	
	/**
	 * Drives the resend countdown through CountdownHandler, acting on the controller it was given;
	 * onProcess receives the elapsed count.
	 */
	private static class ResetMailVerifyCodeGettingHandler extends CountdownHandler<BindPhoneCheckMailViewController> {
		public ResetMailVerifyCodeGettingHandler(BindPhoneCheckMailViewController controller) {
			super(controller);
		}

		@Override
		protected void onStart(BindPhoneCheckMailViewController controller) {
		}

		@Override
		protected void onStop(BindPhoneCheckMailViewController controller) {
			// Puts the button back to its get-code state and hides the sent tip, ready for another
			// request.
			controller.btnGetVerifycode.setText(ResourceHelper.getStringId(
					controller.getContext(),
					"bdp_account_bind_phone_check_mail_verifycode_get"));
			controller.btnGetVerifycode.setEnabled(true);
			controller.txtSentTip.setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onProcess(BindPhoneCheckMailViewController controller, int time) {
			boolean stop = false;
			// Stops at a count of 60, or once the activity is finishing, so the widgets of a
			// closing screen are not updated.
			if (time >= 60) {
				stop = true;
			} else if (controller.getActivity().isFinishing()) {
				stop = true;
			}

			if (stop) {
				stop();
			} else {
				// Shows the remaining count, e.g. a time of 15 formats 45 into the reget string.
				controller.btnGetVerifycode
						.setText(controller
								.getContext()
								.getString(
										ResourceHelper
												.getStringId(
														controller.getContext(),
														"bdp_account_bind_phone_check_mail_verifycode_reget"),
										60 - time));
			}
		}
	}
	
	private void checkInput() {
		btnNext.setEnabled(!TextUtils.isEmpty(edtVerifycode.getText().toString()));
	}
	
	private void handleVerifyEmailCallback(int status, String description) {
		// The loading dialog is hidden first, whatever the outcome.
		loadStatusHide();
		
		if (status == 0) {
			Bundle bundle = getBundle();
			// The controller's existing bundle is reused when present, so its extras travel along
			// with the binding type and the code.
			if (bundle == null) {
				bundle = new Bundle();
			}
			bundle.putInt(BindPhoneViewController.BUNDLE_KEY_BINDING_TYPE, BindPhoneViewController.BINDING_TYPE_BY_EMAIL);
			bundle.putString(BindPhoneViewController.BUNDLE_KEY_EMAIL_CODE, emailCode);
			showNextFromController(new BindPhoneViewController(getViewControllerManager()), bundle);
		} else {
			ToastUtils.show(getContext(), description);
		}
	}
}
