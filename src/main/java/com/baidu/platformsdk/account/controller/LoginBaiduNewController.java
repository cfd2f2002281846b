/*
 * Builds a vertical view with a login button and, optionally, three links, and acts itself as the
 * result listener for the passport web page. A button click notifies the listener, then opens
 * SapiWebActivityNew with argument 6. When that page reports success, onCallback takes the current
 * Sapi session and logs it in through AccountActions.loginByBaidu while a loading status is shown.
 * The outcome either finishes the host activity, hands code 95 to AccountForbiddenProcessor, or
 * shows the message as a toast.
 */
package com.baidu.platformsdk.account.controller;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.SapiLoginResultListener;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.ForbiddenCallback;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

/**
 * The Baidu-login page of the older login hosts: the passport page, then the BDUSS login; links to
 * the other logins (shown when showOtherLogins) go to the listener.
 */
public class LoginBaiduNewController implements SapiLoginResultListener {

	public interface OnOtherLoginClickedListener {
		void onDKLoginClicked();

		void on91LoginClicked();

		void onBDLoginClicked();

		void onPhoneLoginClicked();
	}

	private final ViewController viewController;
	private final LinearLayout rootView;
	private OnOtherLoginClickedListener listener;

	public LoginBaiduNewController(ViewController viewController, boolean showOtherLogins) {
		this.viewController = viewController;
		Context context = viewController.getContext();
		rootView = new LinearLayout(context);
		rootView.setOrientation(LinearLayout.VERTICAL);
		Button btnLogin = new Button(context);
		btnLogin.setText(ResourceHelper.getStringId(context, "bdp_account_login_baidu"));
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is told before the page opens; with no listener set, the page still
				// opens.
				if (listener != null) {
					listener.onBDLoginClicked();
				}
				SapiWebActivityNew.show(LoginBaiduNewController.this.viewController.getActivity(), 6,
						LoginBaiduNewController.this);
			}
		});
		rootView.addView(btnLogin);
		if (showOtherLogins) {
			addLink(context, "bdp_account_login_title_dk", 1);
			addLink(context, "bdp_account_login_title_91", 2);
			addLink(context, "bdp_account_login_by_phone", 3);
		}
	}

	private void addLink(Context context, String name, final int which) {
		TextView link = new TextView(context);
		link.setText(ResourceHelper.getStringId(context, name));
		link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) {
					return;
				}
				// Any value other than 1 or 2 goes to the phone login, so the third link (3)
				// relies on the else branch.
				if (which == 1) {
					listener.onDKLoginClicked();
				} else if (which == 2) {
					listener.on91LoginClicked();
				} else {
					listener.onPhoneLoginClicked();
				}
			}
		});
		rootView.addView(link);
	}

	public void setOnOtherLoginClickedListener(OnOtherLoginClickedListener listener) {
		this.listener = listener;
	}

	public View getView() {
		return rootView;
	}

	@Override
	public void onCallback(int resultCode, String resultDesc, Object data) {
		SapiAccount session = SapiAccountManager.getInstance().getSession();
		// A failed page result or a missing session returns without any message or loading status.
		if (resultCode != 0 || session == null) {
			return;
		}
		viewController.loadStatusShow(ResourceHelper.getStringId(viewController.getContext(), "bdp_dialog_loading_login"));
		AccountActions.loginByBaidu(viewController.getContext(), session.username, session.bduss, new ICallback<Object>() {
			@Override
			public void onCallback(int code, String desc, Object user) {
				// The loading status is hidden before branching, so every outcome clears it.
				viewController.loadStatusHide();
				if (code == 0) {
					// Passes result 0 and the server's description to the host; the user object
					// returned by the login is not forwarded.
					viewController.setFinishActivityCallbackResult(0, desc, null);
				} else if (code == 95) {
					AccountForbiddenProcessor.process(viewController.getActivity(), desc, new ForbiddenCallback() {
						@Override
						public void onCallback() {
						}
					});
				} else {
					ToastUtils.show(viewController.getContext(), desc);
				}
			}
		});
	}
}
