/*
 * Builds a vertical page of four text lines and an OK button, then fills the lines from the bundle
 * on the first resume only.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * Tells that a bind or password change is done: bundle keys bundle_key_title, bundle_key_account,
 * bundle_key_tip, bundle_key_remark. OK closes the page.
 */
public class SuccessTipViewController extends ViewController {

	/**
	 * These are kept as fields because onCreateView creates them and onResume fills them later.
	 */
	private TextView txtTitle;
	private TextView txtAccount;
	private TextView txtTip;
	private TextView txtRemark;

	public SuccessTipViewController(ViewControllerManager manager) {
		super(manager);
	}

	@Override
	protected View onCreateView(Activity activity) {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		txtTitle = new TextView(activity);
		txtAccount = new TextView(activity);
		txtTip = new TextView(activity);
		txtRemark = new TextView(activity);
		Button btnOk = new Button(activity);
		btnOk.setText(android.R.string.ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK calls finishActivityFromController instead of going back to a previous page.
				finishActivityFromController();
			}
		});
		// Views are added top to bottom in this order: title, account, tip, remark, button.
		root.addView(txtTitle);
		root.addView(txtAccount);
		root.addView(txtTip);
		root.addView(txtRemark);
		root.addView(btnOk);
		return root;
	}

	@Override
	protected void onResume(boolean firstResume, Bundle bundle) {
		super.onResume(firstResume, bundle);
		// Later resumes skip this, so the first text stays; a missing key leaves that line empty.
		if (firstResume && bundle != null) {
			txtTitle.setText(bundle.getString("bundle_key_title"));
			txtAccount.setText(bundle.getString("bundle_key_account"));
			txtTip.setText(bundle.getString("bundle_key_tip"));
			txtRemark.setText(bundle.getString("bundle_key_remark"));
		}
	}
}
