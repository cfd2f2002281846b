/*
 * Builds its whole layout in code: a padded vertical column holding a message line and a
 * horizontal row of buttons. The setters return the dialog, so calls can be chained. Buttons are
 * added to the row in call order, so A is on the left only when setButtonA is called first.
 */
package com.baidu.platformsdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with up to two buttons (A left, B right).
 */
public class ConfirmDialog extends Dialog {
	/** How a button is drawn: the suggested choice stands out. */
	public enum ButtonType {
		/**
		 * suggestion keeps the default button text colour, and notSuggestion greys the text.
		 */
		suggestion, notSuggestion
	}

	/**
	 * Protected so that subclasses can style or change the message view directly.
	 */
	protected final TextView content;
	private final LinearLayout buttons;

	public ConfirmDialog(Activity activity) {
		super(activity);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		// 16 dp of padding converted by density and truncated; for example, density 2 gives 32 px
		// on every side.
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		content = new TextView(activity);
		root.addView(content);
		buttons = new LinearLayout(activity);
		root.addView(buttons);
		setContentView(root);
	}

	public ConfirmDialog setContent(String text) {
		content.setText(text);
		return this;
	}

	/**
	 * Each call appends a new button and never replaces one, so calling setButtonA twice gives two
	 * buttons.
	 */
	private Button addButton(String text, View.OnClickListener listener, ButtonType type) {
		Button b = new Button(getContext());
		b.setText(text);
		b.setOnClickListener(listener);
		if (type == ButtonType.notSuggestion) {
			b.setTextColor(Color.GRAY);
		}
		// Width 0 with weight 1 makes all buttons in the row share the width equally.
		buttons.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return b;
	}

	public ConfirmDialog setButtonA(String text, View.OnClickListener listener) {
		// Without a type, button A is drawn as the suggested choice.
		return setButtonA(text, listener, ButtonType.suggestion);
	}

	public ConfirmDialog setButtonA(String text, View.OnClickListener listener, ButtonType type) {
		addButton(text, listener, type);
		return this;
	}

	public ConfirmDialog setButtonB(String text, View.OnClickListener listener) {
		addButton(text, listener, ButtonType.suggestion);
		return this;
	}
}
