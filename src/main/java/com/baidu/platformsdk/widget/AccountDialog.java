package com.baidu.platformsdk.widget;

import android.app.Activity;
import android.view.View;

import com.baidu.platformsdk.utils.ResUtil;

/**
 * Asks the user to switch account or to log in: a message, the two choices and a close button.
 */
public class AccountDialog extends ConfirmDialog {
	public AccountDialog(Activity activity) {
		super(activity);
	}

	/** The switch choice; shown only when visible is true. */
	public void setAccountChangeListener(boolean visible, View.OnClickListener listener) {
		if (visible) {
			setButtonA(ResUtil.getString(getContext(), "bdp_dialog_account_change"), listener);
		}
	}

	public void setAccountLoginListener(View.OnClickListener listener) {
		setButtonB(ResUtil.getString(getContext(), "bdp_dialog_account_login"), listener);
	}

	public void setColseListener(View.OnClickListener listener) {
		setButtonA(ResUtil.getString(getContext(), "bdp_dialog_close"), listener, ButtonType.notSuggestion);
	}
}
