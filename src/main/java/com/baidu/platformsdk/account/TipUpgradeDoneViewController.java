/*
 * Builds a vertical notice of a title, a body and one button, and forwards the button's click to
 * an optional OnOkClickListener. Title and body are fixed in the constructor. The button text and
 * the listener are set afterwards: the text is read once, when the view is built, and the listener
 * on each click.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

/** A notice with a title, a text and one button whose click goes to the listener. */
public class TipUpgradeDoneViewController extends ViewController {

	public interface OnOkClickListener {
		void onClick();
	}

	private final String title;
	private final String body;
	private String okText;
	private OnOkClickListener listener;

	public TipUpgradeDoneViewController(ViewControllerManager manager, String title, String body) {
		super(manager);
		this.title = title;
		this.body = body;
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
		// A null okText, which is what remains if setOkButtonText was not called before
		// onCreateView, falls back to the platform's stock OK string.
		if (okText != null) {
			btnOk.setText(okText);
		} else {
			btnOk.setText(android.R.string.ok);
		}
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because the field is read at click time, a listener set after the view was built
				// still gets the click; with none set the click does nothing.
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
