/*
 * Drives the pay screen where the user sets a Baidu Bean payment password or skips that step, with
 * an extra tips area that shows the current account name. The constructor picks the extra and
 * content layouts, fillExtraContent and fillContent look up the views, and onContentAttached sets
 * the texts and wires the listeners, so the view fields are usable only after those fill calls.
 * Next trims and checks the typed password before passing it to payModel, while skip goes straight
 * to payModel. On rotation the typed text and the show-password state are parked in payModel and
 * put back into the new layout.
 */
package com.baidu.platformsdk.pay.cashier.verfiypwd;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.controller.PayContentViewController;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ResUtil;

/**
 * 设置校验密码
 */
public class SetBaiduBeanPwdViewController extends PayContentViewController {

	private TextView accountTips;
	private EditText pwdInput;
	private CheckBox showPwdCheckBox;
	private TextView skipVerifyTips;
	private Button nextButton;
	private Button skipButton;
	private TextView postSkipTips;
	
	private View divider;
	
	/**
	 * The same object handed to the base class, kept here with its concrete type so the controller
	 * can read the account name, save and restore state, and submit or skip.
	 */
	private PwdSetView payModel;
	
	public SetBaiduBeanPwdViewController(ViewControllerManager manager, PwdSetView payModel) {
		super(manager, payModel);
		this.payModel = payModel;
		
		setExtraLayoutRes(ResourceHelper.getLayout(activity,"bdp_paycenter_layout_paymode_paypwd_tips"));
		setContentLayoutRes(ResourceHelper.getLayout(activity,"bdp_paycenter_paycontent_set_verify_baidubean_pwd"));
	}

	@Override
	protected void onPrepareContent() {}
	
	@Override
	protected void fillExtraContent(ViewGroup parent, LinearLayout container) {
		this.skipVerifyTips = (TextView) parent.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_tv_skip_verify_pwd_tips"));
		
		this.divider = parent.findViewById(ResourceHelper.getId(activity, "bdp_divider"));
		
		String account = String.format(ResUtil.getString(activity, "bdp_paycenter_current_account"), payModel.getAccountName());
		// The highlight runs from character index 5 to the end of the formatted string, so which
		// part gets colored depends on the length of the resource's text before the name.
		PayDialogs.highlightText(skipVerifyTips, account, ResUtil.getColor(activity, "bdp_color_account_name"), 5, account.length());
	}
	
	@Override
	protected void fillContent(ViewGroup parent) {
		this.accountTips = (TextView) parent.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_tv_account_tips"));
		this.pwdInput = (EditText) parent.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_et_pwd_input"));
		this.showPwdCheckBox = (CheckBox) parent.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_cb_show_pwd"));
		this.nextButton = (Button) parent.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_btn_next"));
		this.skipButton = (Button) parent.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_btn_skp"));
		this.postSkipTips = (TextView) parent.findViewById(ResourceHelper.getId(activity, "bdp_paycenter_tv_po_skip_verify_pwd_tips"));
		// Only characters 0 to 5 of the skip tip are drawn in the highlight color.
		PayDialogs.highlightText(postSkipTips, ResUtil.getString(activity, "bdp_paycenter_tips_skip_verify_pwd"), ResUtil.getColor(activity, "bdp_color_ff3300"), 0, 5);
		
		pwdInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// limit the password to 16 characters
				if(s.toString().length() > 16){
					// Setting the text fires afterTextChanged again, but the length is now 16 so
					// the check fails and the loop stops; pasting 20 characters keeps the first 16
					// and puts the cursor after them.
					pwdInput.setText(s.toString().subSequence(0, 16));
					pwdInput.setSelection(16);
				}
			}
		});
	}

	@Override
	protected void onContentAttached() {
		setTitle(ResUtil.getString(activity, "bdp_paycenter_tips_title_set_pwd"));
		
		accountTips.setText(ResUtil.getString(activity, "bdp_paycenter_tips_set_pwd_account_info"));
		
		pwdInput.setHint(ResUtil.getString(activity, "bdp_paycenter_tips_set_pwd"));
		pwdInput.setHintTextColor(ResUtil.getColor(activity, "bdp_color_text_hint"));
		// Toggles between a visible and a masked password; both types keep TYPE_CLASS_TEXT.
		showPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				else
					pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		});
		
		OnBtnClickListener l = new OnBtnClickListener();
		nextButton.setOnClickListener(l);
		skipButton.setOnClickListener(l);
		
		// Done after the listener is attached, so a change in the check state reaches it and the
		// password starts out visible.
		showPwdCheckBox.setChecked(true);
	}

	@Override
	protected int getLandscapeLayoutRes() {
		return ResourceHelper.getLayout(activity,"bdp_paycenter_pay_body_landscape");
	}

	@Override
	protected int getPortraitLayoutRes() {
		return ResourceHelper.getLayout(activity,"bdp_paycenter_pay_body");
	}

	protected boolean isExtraContentVisible() {
		return true;
	}
	
	@Override
	protected void bindViews(ViewGroup rootView) {
		// In portrait the divider is made INVISIBLE, so it is hidden but still takes up its space;
		// in landscape it is left as the layout defines it.
		if(!isLandscape())
			divider.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onEnterNewScreenOrientation() {
		super.onEnterNewScreenOrientation();
		
		// pwdInput is only set by fillContent, so before that there is no view to restore into.
		if(null == pwdInput)
			return;
		
		pwdInput.setText(payModel.getSavedPassword());
		showPwdCheckBox.setChecked(payModel.isShowPassword());
	}
	
	@Override
	protected void onExitOldScreenOrientation() {
		super.onExitOldScreenOrientation();
		
		// Without views there is nothing to save yet.
		if(null == pwdInput)
			return;
		
		// The untrimmed text is saved, so after rotation the user sees exactly what was typed.
		payModel.saveState(pwdInput.getText().toString(), showPwdCheckBox.isChecked());
	}
	
	private class OnBtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			doMoreClickLimit(v);
			
			if(v == nextButton){
				// Trimming makes an input of only spaces count as empty, and the trimmed value is
				// the one checked and submitted.
				String pwd = pwdInput.getText().toString().trim();
				
				if(validatePassword(pwd)){
					payModel.submitPassword(pwd);
				}
			}else if(v == skipButton){
				payModel.skip();
			}
		}
	}
	
	/**
	 * Checks in order, emptiness first and then the length rule held by payModel, showing one tip
	 * and returning false at the first failure.
	 */
	private boolean validatePassword(String password) {
		if(TextUtils.isEmpty(password)){
			PayDialogs.showTip(activity,"bdp_paycenter_tips_input_pwd_null_error");
			return false;
		}
		
		if(!payModel.isPasswordLengthValid(password)){
			PayDialogs.showTip(activity,"bdp_paycenter_tips_input_pwd_len_error");
			return false;
		}
		
		return true;
	}
	
}
