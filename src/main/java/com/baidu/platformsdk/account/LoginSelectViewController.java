/*
 * Shows the login chooser screen. onCreateView inflates the layout and caches its views, and
 * onInitView then attaches the listeners, so the fields must be set before onInitView runs. The
 * account button replaces this screen with LoginBaiduViewNewControllerFt. The guest button runs
 * AccountActions.guestLogin behind a loading status. The close icon finishes the activity. A
 * LoginBaiduNewController attached to this screen reports other-login clicks, which change the
 * title and header image and set isCanBack, so onBackPressed can return to the Baidu title instead
 * of leaving.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.controller.LoginBaiduNewController;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.StatRecorder;
import com.baidu.platformsdk.utils.ToastUtils;

public class LoginSelectViewController extends ViewController {
	//登录控制器
	private LoginBaiduNewController baiduLoginController;

	/**
	 * Set to true only by switchToBYLogin and switchToDKLogin, and back to false by
	 * switchToBaiduLogin; onBackPressed reads it to decide whether to consume the back key.
	 */
	private boolean isCanBack;
	private LinearLayout btnUserLogin, btnGuestLogin;
	private TextView txtTitle;
	private ImageView imgClose, img_top;

	public LoginSelectViewController(ViewControllerManager manager) {
		super(manager);
	}

	/**
	 * UI组件初始化
	 */
	@Override
	protected View onCreateView(Activity activity) {

		// Inflated with a null parent; every layout and view id here is looked up by its resource
		// name through ResourceHelper at runtime.
		View view = LayoutInflater.from(activity).inflate(
				ResourceHelper.getLayoutId(activity, "bdp_view_select_account_login"), null);
		txtTitle = (TextView) view.findViewById(ResourceHelper.getId(activity, "txtTitle"));
		img_top = (ImageView) view.findViewById(ResourceHelper.getId(activity, "img_top"));
		imgClose = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgClose"));
		btnUserLogin = (LinearLayout)view.findViewById(ResourceHelper.getId(activity, "btnUserLogin"));
		btnGuestLogin = (LinearLayout) view.findViewById(ResourceHelper.getId(activity, "btnGuestLogin"));
		// Records the start_login event each time the view is built, before any button is pressed.
		StatRecorder.getInstance(getActivity()).onEvent("start_login");
		return view;
	}

	@Override
	protected void onResume(boolean onForeground, Bundle options) {
		// Only a resume that brings the screen to the foreground reapplies the orientation layout;
		// other resumes do nothing.
		if(onForeground) {
			onScreenOrientationChanged();
		}
	}

	@Override
	protected void onInitView(Activity activity, View contentView) {
		btnUserLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatRecorder.getInstance(getActivity()).onEvent("start_login_account");
				// Uses the manager's no-stack navigation to open the account login screen in place
				// of this one.
				manager.showNextWithoutStack(new LoginBaiduViewNewControllerFt(manager), null);
			}
		});
		btnGuestLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatRecorder.getInstance(getActivity()).onEvent("start_login_guest");
				// The loading status is shown before the asynchronous call, and the callback hides
				// it on both branches.
				loadStatusShow(ResourceHelper.getStringId(getContext(), "bdp_dialog_loading_login"));
				AccountActions.guestLogin(getContext(), new ICallback<Object>() {
					@Override
					public void onCallback(int resultCode, String message, Object t) {
						Context context = getContext();
						// A resultCode of 0 counts as success; any other code shows the returned
						// message as a toast and leaves the user on this screen.
						if (resultCode == 0) {
							StatRecorder.getInstance(getActivity()).onEvent("guest_set");
							// Ends the activity with result 0 and the localized bdp_passport_login
							// string as the message.
							setFinishActivityCallbackResult(0, 
									context.getString( ResourceHelper.getStringId(context, "bdp_passport_login")), 
									null);
						} else {
							ToastUtils.show(getContext(), message);
						}
						loadStatusHide();
					}
				});
			}
		});

		//登录控制器初始化
		baiduLoginController = new LoginBaiduNewController(this, true);
		// Only the DK and 91 clicks change this screen; the BD and phone handlers are empty, so
		// they leave the title and isCanBack untouched.
		baiduLoginController.setOnOtherLoginClickedListener(new LoginBaiduNewController.OnOtherLoginClickedListener() {
			@Override
			public void onDKLoginClicked() {
				switchToDKLogin();
			}
			@Override
			public void on91LoginClicked() {
				switchToBYLogin();
			}
			@Override
			public void onBDLoginClicked() {}
			@Override
			public void onPhoneLoginClicked() {}
		});

		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs the analytics tag before finishing, so the tag is recorded even though the
				// screen closes.
				TagRecorder.onTag(getContext(), TagCodes.getTag(96));
				finishActivityFromController();
			}
		});
	}
	/**
	 * Returns true (consumed) only while a third-party title is shown, and switches back to the
	 * Baidu title; otherwise it returns false so the default back handling applies.
	 */
	@Override
	public boolean onBackPressed() {
		// 如果当前在第三方登录界面，就切换回百度登录
		boolean handled = false;
		if (isCanBack) {
			switchToBaiduLogin();
			handled = true;
		}
		return handled;
	}

	//切换至百度登录
	private void switchToBaiduLogin() {
		// Hides the soft keyboard before the header changes.
		getViewControllerManager().hideSoftInput();
		// Clearing the flag means the next back press is no longer consumed here and falls through
		// to the default handling.
		isCanBack = false;
		txtTitle.setText(ResourceHelper.getStringId(getContext(), "bdp_account_login_title_baidu_long"));
		img_top.setImageResource(ResourceHelper.getDrawableId(getContext(), "bdp_icon_login_baidu"));
	}

	//切换至91登录
	private void switchToBYLogin() {
		getViewControllerManager().hideSoftInput();
		// For example, a 91 click sets this flag, so the first back press restores the Baidu title
		// and a second one is not consumed.
		isCanBack = true;
		txtTitle.setText(ResourceHelper.getStringId(getContext(), "bdp_account_login_title_91"));
		img_top.setImageResource(ResourceHelper.getDrawableId(getContext(), "bdp_login_switch_91_nor"));
	}

	//切换至多酷登录
	private void switchToDKLogin() {
		getViewControllerManager().hideSoftInput();
		isCanBack = true;
		txtTitle.setText(ResourceHelper.getStringId(getContext(), "bdp_account_login_title_dk"));
		img_top.setImageResource(ResourceHelper.getDrawableId(getContext(), "bdp_login_switch_bridetra_nor"));
	}
}
