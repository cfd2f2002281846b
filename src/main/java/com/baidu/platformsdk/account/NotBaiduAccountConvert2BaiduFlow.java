/*
 * Handles what follows a non-Baidu account login. If account conversion is off in ConstantSetting,
 * the user is saved in the background, set as the current login, and the activity finishes with
 * result 0. Otherwise it shows a NotBaiduAccountConvert2BaiduViewController whose listener routes
 * verify-code and convert requests back to this class. The controller field is set only on that
 * second branch, and both request methods and their callbacks use it. A successful conversion
 * either finishes the activity or shows an upgrade tip whose OK button opens the login screen for
 * the stored login type.
 */
package com.baidu.platformsdk.account;

import android.os.Bundle;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.action.CallableTask;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.protocol.ConstantSetting;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.AccountNameUtils;
import com.baidu.platformsdk.utils.DisplayNameUtils;
import com.baidu.platformsdk.utils.ResUtil;
import com.baidu.platformsdk.utils.ToastUtils;

import java.util.concurrent.Callable;

public class NotBaiduAccountConvert2BaiduFlow {
	private LoginUser user;
	private ViewControllerManager manager;
	private NotBaiduAccountConvert2BaiduViewController controller;

	public NotBaiduAccountConvert2BaiduFlow(ViewControllerManager manager, LoginUser user) {
		this.manager = manager;
		this.user = user;
	}

	public void convert2Baidu() {
		if (!ConstantSetting.getInstance().isAccountConvertEnabled()) {
			// The save runs as a background task; setLoginUser and the finish below do not wait
			// for it.
			asyncSaveUser();
			ProtocolContext.getInstance().setLoginUser(manager.getActivity(), user);
			manager.setFinishActivityCallbackResult(0, ResUtil.getString(manager.getActivity(), "bdp_passport_login"), null);
		} else {
			controller = new NotBaiduAccountConvert2BaiduViewController(manager);
			controller.setOnConvert2BaiduActionListener(new NotBaiduAccountConvert2BaiduViewController.OnConvert2BaiduActionListener() {

				@Override
				public boolean onGetVerifyCode(String id) {
					// The boolean is passed back to the convert screen; false means no request was
					// made.
					return getVerifyCode(id);
				}

				@Override
				public boolean onConvert(String id, String password, String verifyCode) {
					return doConvert(id, password, verifyCode);
				}
			});
			manager.showNextWithoutStack(controller, null);
		}
	}

	private boolean getVerifyCode(String id) {
		final boolean isPhone = DisplayNameUtils.isPhoneNumber(id);
		boolean isUserName = AccountNameUtils.isValidAccountName(id);
		// An id is accepted if it is a phone number or a valid account name; if it is neither, a
		// toast is shown and false is returned without a request.
		if (!isPhone && !isUserName) {
			ToastUtils.show(manager.getActivity(),
					ResourceHelper.getStringId(manager.getActivity(), "bdp_account_visitor_bind_wrong_account"));
			return false;
		}
		// The final copy and isPhone are captured by the callback, so the controller learns which
		// kind of id the code was sent to.
		final String username = id;
		// The request uses the access token of the non-Baidu user passed to the constructor.
		return AccountActions.sendVerifyCode(manager.getActivity(), id, user.getAccessToken(), new ICallback<Void>(){
			@Override
			public void onCallback(int resultCode, String message, Void t) {
				controller.handleSendCodeCallback(resultCode, message, isPhone, username);
			}
		});
	}

	private boolean doConvert(String id, String password, String verifyCode) {
		// A loading status without a message is shown before the request; the callback hides it on
		// both success and failure.
		controller.loadStatusShow(null);
		return AccountActions.convertToBaidu(manager.getActivity(), id, verifyCode, password, user.getAccessToken(), new ICallback<Object>() {
			@Override
			public void onCallback(int resultCode, String message, Object t) {
				if (resultCode == 0) {
					notifySuccess(t);
				} else {
					TagRecorder.onTag(manager.getActivity(), TagCodes.getTag(18));
					ToastUtils.show(manager.getActivity(), message);
				}
				controller.loadStatusHide();
			}
		});
	}

	private void notifySuccess(Object t) {
		TagRecorder.onTag(manager.getActivity(), TagCodes.getTag(17));
		// Clears the upgrade tip on the current passport login user, if there is one.
		LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
		if (loginUser != null) {
			loginUser.setUpgradeTip(null);
		}

		// A result that is not a LoginContext, or one without an upgrade tip, finishes the
		// activity at once; null also fails the instanceof check.
		if (t == null || !(t instanceof LoginContext) 
				|| ((LoginContext) t).getUpgradeTip() == null) {
			manager.finishActivity();
			return;
		}
		LoginContext context = (LoginContext) t;
		TipUpgradeDoneViewController controller = new TipUpgradeDoneViewController(manager, 
				context.getUpgradeTip().getTitle(), context.getUpgradeTip().getContent());
		controller.setOkButtonText(ResUtil.getString(manager.getActivity(),
				"bdp_account_visitor_bind_tip_ok_not_baidu"));
		controller.setOnOkClickListener(new com.baidu.platformsdk.account.TipUpgradeDoneViewController.OnOkClickListener() {
			@Override
			public void onClick() {
				TagRecorder.onTag(manager.getActivity(), TagCodes.getTag(2));
				Bundle bundle = new Bundle();
				// Types 0, 1 and 2 open the Baidu, DK and 91 login screens, with the last two
				// given index 0; any other value leads to no navigation, and the tip screen stays.
				switch (AccountActions.getLoginType(manager.getActivity())) {
				case 0:
					manager.showNextWithoutStack(new LoginBaiduViewNewControllerFt(manager), null);
					break;
				case 1:
					bundle.putInt("bundle_key_index", 0);
					manager.showNextWithoutStack(new LoginDKViewController(manager), bundle);
					break;
				case 2:
					bundle.putInt("bundle_key_index", 0);
					manager.showNextWithoutStack(new Login91ViewController(manager), bundle);
					break;
				}
			}
		});
		manager.showNextWithoutStack(controller, null);
	}

	/**
	 * 在子线程中保存用户信息
	 */
	private void asyncSaveUser() {
		// The CallableTask is given a null second argument, and call's null result is not used.
		new CallableTask<>(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				ProtocolContext.getInstance().saveLoginUser(manager.getActivity(), user);
				return null;
			}
		}, null).execute();
	}
}
