package com.baidu.platformsdk.widget;

import android.app.Activity;
import android.view.View;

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
			setButtonA(getContext().getString(android.R.string.ok), listener);
		}
	}

	public void setAccountLoginListener(View.OnClickListener listener) {
		setButtonB(getContext().getString(android.R.string.yes), listener);
	}

	public void setColseListener(View.OnClickListener listener) {
		setButtonA(getContext().getString(android.R.string.cancel), listener, ButtonType.notSuggestion);
	}
}
