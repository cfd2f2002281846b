/*
 * Shows a fixed tip and one button, both with text taken from string resources looked up by name.
 * The button returns to the previous page.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceHelper;

/** Result 37103: the third-party account is bound to no 91 account; Back returns to the login. */
public class ThirdPartyNoBindViewController extends ViewController {

	public ThirdPartyNoBindViewController(ViewControllerManager manager) {
		super(manager);
	}

	@Override
	protected View onCreateView(Activity activity) {
		// The tip sits above the button in a vertical layout. The page keeps no fields, since
		// nothing changes after creation.
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView txtTip = new TextView(activity);
		txtTip.setText(ResourceHelper.getStringId(activity, "bdp_account_third_party_no_bind"));
		Button btnBack = new Button(activity);
		btnBack.setText(ResourceHelper.getStringId(activity, "bdp_account_login"));
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes back one page and passes no bundle along.
				showPrevious(null);
			}
		});
		root.addView(txtTip);
		root.addView(btnBack);
		return root;
	}
}
