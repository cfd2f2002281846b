/*
 * Runs the change-password screen: two password fields with clear icons, a show/hide toggle for
 * the new password, and an OK button that is enabled only while both fields are non-empty. OK
 * rejects an unchanged password locally. Otherwise it calls AccountActions.modifyPassword, whose
 * boolean result says whether the request started. A started request shows a loading status, which
 * handlePwdModifyCallback hides. On success the screen is replaced by SuccessTipViewController
 * with a bundle of title, masked account name, tip and remark. On failure the message is shown as
 * a toast.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.ResUtil;
import com.baidu.platformsdk.utils.ToastUtils;

public class ModifyPasswordViewController extends ViewController {
	private EditText edtOldPwd, edtNewPwd;
	private ImageView imgOldPwdDel, imgNewPwdDel;
	private ImageView imgPasswordShow;
	private Button btnOk;
	/**
	 * Starts as true, so the first toggle click switches the new password to masked input. It
	 * tracks only what the toggle last set, not the input type the field starts with.
	 */
	private boolean isPasswordShow = true;
	private ImageView imgClose;

	public ModifyPasswordViewController(ViewControllerManager manager) {
		super(manager);
	}

	@Override
	protected View onCreateView(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(
				ResourceHelper.getLayoutId(activity, "bdp_view_controller_account_modify_password"),
				null);

		// Views are looked up by resource name through ResourceHelper.
		imgClose = (ImageView) view.findViewById(ResourceHelper.getId(getContext(), "imgClose"));
		edtOldPwd = (EditText) view.findViewById(ResourceHelper.getId(getContext(), "edtOldPwd"));
		imgOldPwdDel = (ImageView) view.findViewById(ResourceHelper.getId(getContext(), "imgOldPwdDel"));
		edtNewPwd = (EditText) view.findViewById(ResourceHelper.getId(getContext(), "edtNewPwd"));
		imgNewPwdDel = (ImageView) view.findViewById(ResourceHelper.getId(getContext(), "imgNewPwdDel"));
		imgPasswordShow = (ImageView) view.findViewById(ResourceHelper.getId(getContext(), "imgPasswordShow"));
		btnOk = (Button) view.findViewById(ResourceHelper.getId(getContext(), "btnOk"));
		return view;
	}

	@Override
	protected void onInitView(Activity activity, View contentView) {
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivityFromController();
			}
		});
		edtOldPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while this field has focus and holds text. The focus
				// listener below applies the same rule, so the icon hides when focus moves away.
				imgOldPwdDel.setVisibility((edtOldPwd.isFocused() && s.length() > 0) ? View.VISIBLE : View.GONE);
				// Re-evaluates the OK button on every edit.
				checkInput();
			}
		});
		edtOldPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				imgOldPwdDel.setVisibility(hasFocus && edtOldPwd.getText().length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		imgOldPwdDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which hides this icon and disables OK.
				edtOldPwd.setText("");
			}
		});

		edtNewPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				imgNewPwdDel.setVisibility((edtNewPwd.isFocused() && s.length() > 0) ? View.VISIBLE : View.GONE);
				checkInput();
			}
		});
		edtNewPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				imgNewPwdDel.setVisibility(hasFocus && edtNewPwd.getText().length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		imgNewPwdDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtNewPwd.setText("");
			}
		});

		imgPasswordShow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches between masked and visible input types and swaps the toggle icon to
				// match the new state.
				if (isPasswordShow) {
					edtNewPwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					isPasswordShow = false;
					imgPasswordShow.setImageResource(ResourceHelper.getDrawableId(getContext(),
							"bdp_icon_password_unshow"));
				} else {
					edtNewPwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					isPasswordShow = true;
					imgPasswordShow.setImageResource(ResourceHelper.getDrawableId(getContext(),
							"bdp_icon_password_show"));
				}
				// Changing to a password input type can switch the field to a monospace typeface,
				// so sans serif is reapplied after either switch.
				edtNewPwd.setTypeface(Typeface.SANS_SERIF);
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String pwd = edtOldPwd.getEditableText().toString();
				String newPwd = edtNewPwd.getEditableText().toString();

				// An exact, case-sensitive comparison: old "abc" and new "abc" show the
				// same-password toast and send no request.
				if (pwd.equals(newPwd)) {
					ToastUtils.show(getContext(), ResourceHelper.getStringId(getContext(), "bdp_error_same_password"));
				} else if (AccountActions.modifyPassword(getContext(), pwd, newPwd, new ICallback<Void>() {
					@Override
					public void onCallback(int resultCode, String message, Void t) {
						handlePwdModifyCallback(resultCode, message);
					}
				})) {
					// The loading status is shown only after the request has started; the callback
					// hides it.
					loadStatusShow(ResourceHelper.getStringId(getContext(), "bdp_dialog_loading_pwd_modify"));
				} else {
					ToastUtils.show(getContext(), ResourceHelper.getStringId(getContext(), "bdp_error_token_invalid"));
				}
			}
		});
		// Called once at setup so OK starts disabled while both fields are empty.
		checkInput();
	}

	@Override
	protected void onResume(boolean onForeground, Bundle options) {
		// options may be null. The hint is adjusted only on a foreground resume whose bundle
		// carries bundle_key_user.
		if(onForeground && options != null) {
			ModifyPasswordUser user = (ModifyPasswordUser) options.getParcelable("bundle_key_user");
			
			if (user != null) {
				// The hint colour is set for any non-null user, but the hint text changes only for
				// 91 and DK users; Baidu users keep the layout's hint.
				edtNewPwd.setHintTextColor(ResUtil.getColor(getContext(), "bdp_color_text_hint"));
				if (user.is91User()) {
					edtNewPwd.setHint(ResourceHelper.getStringId(getContext(), "bdp_account_pwd_modify_hint_new_pwd_91"));
				} else if (user.isDKUser()) {
					edtNewPwd.setHint(ResourceHelper.getStringId(getContext(), "bdp_account_pwd_modify_hint_new_pwd_dk"));
				}
			}
		}
		// The superclass resume runs after the hint is adjusted.
		super.onResume(onForeground, options);
	}
	
	private void handlePwdModifyCallback(int resultCode, String message) {
		// Hidden first, so the loading status ends on both success and failure.
		loadStatusHide();
		if (resultCode == 0) {
			Bundle bundle = new Bundle();
			bundle.putString("bundle_key_title", getContext().getString(ResourceHelper.getStringId(getContext(), "bdp_account_pwd_modify_success_title")));
			// The account name comes from AccountActions.getModifyPasswordUser, not from the
			// options bundle; a null user leaves the account line empty.
			ModifyPasswordUser user = AccountActions.getModifyPasswordUser();
			String name = user != null ? user.getObfuscatedModifyPasswordUserName() : "";
			bundle.putString("bundle_key_account", name);
			bundle.putString("bundle_key_tip", getContext().getString(ResourceHelper.getStringId(getContext(), "bdp_account_pwd_modify_success_tip")));
			bundle.putString("bundle_key_remark", getContext().getString(ResourceHelper.getStringId(getContext(), "bdp_account_pwd_modify_success_remark")));
			showNextWithoutStackFromController(new SuccessTipViewController(getViewControllerManager()), bundle);
		} else {
			ToastUtils.show(getContext(), message);
		}
	}

	private void checkInput() {
		String oldPwd = edtOldPwd.getEditableText().toString();
		String newPwd = edtNewPwd.getEditableText().toString();
		// TextUtils.isEmpty treats null and "" as empty, so a field holding only spaces still
		// counts as input.
		if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
			btnOk.setEnabled(false);
		} else {
			btnOk.setEnabled(true);
		}
	}
}
