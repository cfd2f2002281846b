/*
 * Shows two fixed texts given at construction and one button whose label and click action the
 * caller sets beforehand.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

/** Asks a user whose account already belongs to a Baidu account to log in with it (name, phone). */
public class TipBaiduLoginViewController extends ViewController {

	public interface OnOkClickListener {
		void onClick();
	}

	private final String title;
	private final String body;
	/**
	 * Read only in onCreateView, so setOkButtonText must run before the view is built to take
	 * effect.
	 */
	private String okText;
	/**
	 * Read at click time, so it may be set or replaced at any point before the click.
	 */
	private OnOkClickListener listener;

	public TipBaiduLoginViewController(ViewControllerManager manager, String name, String phone) {
		super(manager);
		// The first string is shown as the title line and the second as the body line.
		this.title = name;
		this.body = phone;
	}

	public void setOnOkClickListener(OnOkClickListener listener) {
		this.listener = listener;
	}

	public void setOkButtonText(String okText) {
		this.okText = okText;
	}

	@Override
	protected View onCreateView(Activity activity) {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView txtTitle = new TextView(activity);
		txtTitle.setText(title);
		TextView txtBody = new TextView(activity);
		txtBody.setText(body);
		Button btnOk = new Button(activity);
		if (okText != null) {
			btnOk.setText(okText);
		} else {
			btnOk.setText(android.R.string.ok);
		}
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the button does nothing and the page stays open.
				if (listener != null) {
					listener.onClick();
				}
			}
		});
		root.addView(txtTitle);
		root.addView(txtBody);
		root.addView(btnOk);
		return root;
	}
}
