/*
 * Keeps its own copy of the passport list and rebuilds every row of the attached LinearLayout from
 * it, both on attach and after each delete. A row is a TextView that takes the spare width plus a
 * small delete Button. A name click is passed to the click listener. A delete removes the passport
 * from the copy and from the stored passports, redraws the rows, then notifies the delete
 * listener, and finally the no-items listener once the list is empty.
 */
package com.baidu.platformsdk.account.model;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.account.BDPlatformPassport;
import com.baidu.platformsdk.account.BDPlatformPassportContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the remembered accounts as rows of a LinearLayout: a click picks one, the row's delete button
 * forgets its stored passport.
 */
public class AccountHistoryListAdapter {

	public interface OnNoItemsListener {
		void onNoItems();
	}

	public interface OnItemClickListener {
		void onItemClick(BDPlatformPassport passport);
	}

	public interface OnItemDeleteListener {
		void onItemDelete(BDPlatformPassport passport);
	}

	private final Context context;
	private final List<BDPlatformPassport> items;
	private LinearLayout layout;
	private OnNoItemsListener noItemsListener;
	private OnItemClickListener itemClickListener;
	private OnItemDeleteListener itemDeleteListener;

	public AccountHistoryListAdapter(Context context, List<BDPlatformPassport> items) {
		this.context = context;
		// A copy, so deleting rows never changes the list the caller passed in.
		this.items = new ArrayList<BDPlatformPassport>(items);
	}

	/**
	 * layout must not be null, since refresh uses it at once. Attaching again to another layout
	 * draws the rows there, and the old layout keeps its rows.
	 */
	public void attachTo(LinearLayout layout, OnNoItemsListener listener) {
		this.layout = layout;
		this.noItemsListener = listener;
		refresh();
	}

	public void bindTo(LinearLayout layout, OnNoItemsListener listener) {
		attachTo(layout, listener);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnItemDeleteListener(OnItemDeleteListener listener) {
		itemDeleteListener = listener;
	}

	/**
	 * Clearing first keeps rows from being added twice when a delete redraws.
	 */
	private void refresh() {
		layout.removeAllViews();
		for (final BDPlatformPassport p : items) {
			LinearLayout row = new LinearLayout(context);
			TextView name = new TextView(context);
			name.setText(p.getObfuscatedAccountName());
			name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so one set after attaching still
					// receives clicks.
					if (itemClickListener != null) {
						itemClickListener.onItemClick(p);
					}
				}
			});
			Button delete = new Button(context);
			delete.setText("×");
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delete(p);
				}
			});
			// Width 0 with weight 1 lets the name fill the row and pushes the button to the end.
			row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			row.addView(delete);
			layout.addView(row);
		}
	}

	private void delete(BDPlatformPassport p) {
		// remove uses equals and drops only the first match, so a duplicate passport keeps its
		// other rows.
		items.remove(p);
		// The stored passport is found by its auto-login token, not by position in the list.
		BDPlatformPassportContext.getInstance().deletePassport(context, p.getAutoLoginToken());
		refresh();
		if (itemDeleteListener != null) {
			itemDeleteListener.onItemDelete(p);
		}
		// Fires only when a delete empties the list; a list that is already empty at attach time
		// never triggers it.
		if (items.isEmpty() && noItemsListener != null) {
			noItemsListener.onNoItems();
		}
	}
}
