/*
 * Runs a login screen that shows one sub-page at a time inside linView, starts several login flows
 * and records an analytics event at most steps. onCreateView inflates the layout and registers a
 * package-install receiver, and onInitView builds the sub-controllers and picks the first page
 * from ConstantSetting's login list. Each switchTo method sets the title, the back and close
 * buttons, the container height, isCanBack and current_login_type together, and onBackPressed and
 * the receiver read those fields later. Login callbacks either finish the activity with result 0
 * or pass a LoginUser to NotBaiduAccountConvert2BaiduFlow, and result 95 goes to
 * AccountForbiddenProcessor. onDestory unregisters the receiver.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.controller.LoginDKPhoneNewController;
import com.baidu.platformsdk.account.controller.LoginWanKeDownloadControllerFt;
import com.baidu.platformsdk.account.controller.LoginDKView;
import com.baidu.platformsdk.account.controller.ThirdPartyLoginController;
import com.baidu.platformsdk.account.download.LoginDownloadManager;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.AppInstallUtils;
import com.baidu.platformsdk.account.util.FileUtils;
import com.baidu.platformsdk.account.util.ForbiddenCallback;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.EventBuilder;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.kkauth.KkAuthCallback;
import com.baidu.platformsdk.kkauth.KkAuthManager;
import com.baidu.platformsdk.protocol.ConstantSetting;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.StatRecorder;
import com.baidu.platformsdk.utils.DimensionUtils;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.widget.HintDialog;
import com.baidu.platformsdk.wxpay.BDPWXPaySDK;
import com.baidu.platformsdk.wxpay.IAuthCallback;
import com.baidu.platformsdk.wxpay.IPayCallback;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * Hosts the login screen and swaps one sub-view at a time into linView. current_login_type records
 * which one is showing: -1 third-party list, 1 bridetra login, 2 username registration, 4 phone
 * login, 6 download page. The back, close and install handlers all branch on it.
 */
public class LoginBaiduViewNewControllerFt extends ViewController implements SapiLoginResultListener {
	/**
	 * Compared with ConstantSetting's login list in onInitView. "0" opens phone login (type 4) and
	 * "1" opens the third-party list (type -1). Any other value, or an empty one, leaves linView
	 * empty and current_login_type at 0.
	 */
	private final String PHONE_LOGIN_PAGE_TAG = "0";
	private final String Third_PARTY_LOGIN_PAGE_TAG = "1";
	private boolean login_type_flag_visible = false;
	private String Login_list;
	private boolean regist_flag =true;
    
	private LinearLayout linView;
	private LinearLayout ll_other_login;
	private FrameLayout flBack;
	private TextView txtTitle;
	private ImageView imgClose;
    /**
     * Only the download page and username registration set this to true. While it is false,
     * onBackPressed returns false and leaves the event unhandled.
     */
    private boolean isCanBack;
    /**
     * Starts at 0, a value that no switch method sets, so it stays 0 until a page is chosen.
     * onBackPressed takes no action for 0.
     */
    private int current_login_type = 0;
	private LoginWanKeDownloadControllerFt loginWanKeDownloadController;
	private ThirdPartyLoginController loginThirdpartyItemController;
	private LoginDKPhoneNewController loginDKPhoneNewController;
	private RegisterBridetraByUsernameViewController dkRegByUserNameController;
	private LoginDKView dkLoginController;
	/**
	 * Built in onInitView at 205dp and 146dp. The switch methods use these params and the
	 * sub-controllers, so they must run only after onInitView.
	 */
	private LinearLayout.LayoutParams mLayoutParams;
	private LinearLayout.LayoutParams mSmallLayoutParams;
	/**
	 * Created lazily and registered in onCreateView, then unregistered in onDestory. The same
	 * instance is reused if the view is created again.
	 */
	private MyInstalledReceiver installedReceiver;
	/**
	 * Holds the controller through a WeakReference so that a running download does not keep the
	 * controller alive. A non-zero result shows its description as a long toast.
	 */
	private static class DownloadCallback implements IPayCallback {
		public static final int WKTYPE = 0;
		public static final int PLUGINGTYPE = 1;
		private final WeakReference<LoginBaiduViewNewControllerFt> weakReference;
		private final int type;
		public DownloadCallback(LoginBaiduViewNewControllerFt controller, int type) {
			weakReference = new WeakReference<LoginBaiduViewNewControllerFt>(controller);
			this.type = type;
		}

		@Override
		public void onCallback(int resultCode, final String resultDesc) {
			LoginBaiduViewNewControllerFt controller;
			// If the controller has been collected, there is no context to show a toast on, so the
			// result is dropped.
			if (weakReference == null || weakReference.get() == null) {
				return;
			}
			controller = weakReference.get();
			if (resultCode == 0) {
				if (type == WKTYPE) {
                } else if (type == PLUGINGTYPE) {
                }
			} else {
				if (type == WKTYPE) {
				} else if (type == PLUGINGTYPE) {
				}
				// Shown for every non-zero code, whatever the type.
				ToastUtils.showLong(controller.getContext(), resultDesc);
			}
		}

	}
	/**
	 * Only resets the flags here. The views are created later in onCreateView, and the
	 * sub-controllers later still in onInitView.
	 */
	public LoginBaiduViewNewControllerFt(ViewControllerManager manager) {
		super(manager);
		login_type_flag_visible = false;
		current_login_type = 0;
		regist_flag = true;
	}
	@Override
	protected View onCreateView(Activity activity) {
		// The layout and every id below are looked up by name through ResourceHelper, so each name
		// must exist in the resources, or the later calls on these fields fail.
		View view = LayoutInflater.from(activity).inflate(ResourceHelper.getLayoutId(activity, "bdp_view_controller_account_login_baidu_new_ft"), null);
        flBack = (FrameLayout) view.findViewById(ResourceHelper.getId(activity, "fl_back"));
		txtTitle = (TextView) view.findViewById(ResourceHelper.getId(activity, "txtTitle"));
        imgClose = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgClose"));
        linView = (LinearLayout) view.findViewById(ResourceHelper.getId(activity, "linView"));
        ll_other_login = (LinearLayout) view.findViewById(ResourceHelper.getId(activity,"ll_other_login"));
        // Registered each time the view is created and paired with unregisterInstallReceiver in
        // onDestory.
        registerInstallReceiver();
		return view;
	}
	@Override
	protected void onResume(boolean shown, Bundle data) {
		// The orientation handling runs only when shown is true.
		if (!shown) {
			return;
		}
		// Reapplies orientation handling only when the controller becomes visible.
		this.onScreenOrientationChanged();
	}
	@Override
	protected void onInitView(Activity activity, View view) {
		// Every event in this class follows the same pattern: a Hashtable with "actionname" goes
		// to BiRecorder under "sdkvdetail", and the same name goes to StatRecorder.
		Hashtable<String, String> content = new Hashtable<String, String>();
		content.put("actionname", "variety_login");
		content.put("msg", ConstantSetting.getInstance().getLoginMsg());
		BiRecorder.onEvent("sdkvdetail", content);
		StatRecorder.getInstance(getActivity()).record("variety_login");
		// 205dp is used for full pages. The 146dp size is used only by switchToThirdpartyLogin
		// when neither login switch is enabled.
		mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DimensionUtils.dipToPx(getContext(),205));
		mSmallLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DimensionUtils.dipToPx(getContext(),146));
		// Each sub-controller receives this controller. The views of all five are created up front
		// and reused by the switch methods.
		loginThirdpartyItemController = new ThirdPartyLoginController(this);
		loginDKPhoneNewController = new LoginDKPhoneNewController(this,false);
		loginWanKeDownloadController = new LoginWanKeDownloadControllerFt(this,false);
		dkRegByUserNameController = new RegisterBridetraByUsernameViewController(this,false);
		dkLoginController = new LoginDKView(this,false);
		// Cleared before the first page is chosen. If the login list matches neither tag, the
		// container stays empty.
		linView.removeAllViews();
		
		// Example: a login list of "0" calls switchToBridetraPhoneLogin and sets type 4, while "1"
		// calls switchToThirdpartyLogin and sets type -1.
		String Login_list_string = ConstantSetting.getInstance().getLoginList();
		if (!TextUtils.isEmpty(Login_list_string)) {
			if (TextUtils.equals(Login_list_string, PHONE_LOGIN_PAGE_TAG)) {
					switchToBridetraPhoneLogin();
			} else if (TextUtils.equals(Login_list_string, Third_PARTY_LOGIN_PAGE_TAG)){
					switchToThirdpartyLogin();
			}
		}
		// Logs an extra event only for registration (2) and the download page (6), then delegates
		// to onBackPressed, so the button follows the same isCanBack rules.
		flBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(current_login_type == 2){
					Hashtable<String, String> content = new Hashtable<String, String>();
			        content.put("actionname", "register_bridetra_back");
			        BiRecorder.onEvent("sdkvdetail", content);
			        StatRecorder.getInstance(getActivity()).record("register_bridetra_back");
				}else if (current_login_type == 6) {
					Hashtable<String, String> content = new Hashtable<String, String>();
                    content.put("actionname", "login_kk_install_back");
                    BiRecorder.onEvent("sdkvdetail", content);
                    StatRecorder.getInstance(getActivity()).record("login_kk_install_back");
				}
				onBackPressed();
			}
		});
		// Close logs an extra event only from phone login (4) or bridetra login (1), then finishes
		// the activity whatever the page.
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (current_login_type == 4) {
					Hashtable<String, String> content = new Hashtable<String, String>();
                    content.put("actionname", "login_duokuphone_off");
                    BiRecorder.onEvent("sdkvdetail", content);
                    StatRecorder.getInstance(getActivity()).record("login_duokuphone_off");
				}else if (current_login_type == 1) {
					Hashtable<String, String> content = new Hashtable<String, String>();
                    content.put("actionname", "login_bridetra_off");
                    BiRecorder.onEvent("sdkvdetail", content);
                    StatRecorder.getInstance(getActivity()).record("login_bridetra_off");
				}
				// Ends the hosting activity on any page, including those where back is not
				// allowed.
				finishActivityFromController();
			}
		});
	}

	/**
	 * Records tag 5 before opening the bridetra login page (type 1).
	 */
	public void selectBrideTraLogin() {
		TagRecorder.onTag(getActivity(), TagCodes.tagOf(5));
		switchToBridetraLogin();
	}
	
	public void selectQqLogin() {
		startQqLogin();
	}
	
	public void selectWxLogin() {
		startWxLogin();
	}
    /**
     * Logs the click, then asks KkAuthManager for an auth code using fixed arguments. The code is
     * then exchanged for an account through AccountActions.loginByKk.
     */
    public void selectWkLogin() {
        Hashtable<String, String> content = new Hashtable<String, String>();
        content.put("actionname", "login_kk_click");
        BiRecorder.onEvent("sdkvdetail", content);
        StatRecorder.getInstance(getActivity()).record("login_kk_click");
        KkAuthManager.authLogin(getActivity(), "bridetra2019", "super", "code", new KkAuthCallback() {
            @Override
            public void onCallback(int resultCode, final String authCode) {
                // Only results 0 and 1 are handled. Any other code leaves the page unchanged.
                switch (resultCode){
                    case 0:
                        if(LoginBaiduViewNewControllerFt.this == null){
                            return;
                        }
                        // Stops if the activity is gone, because there is nothing left to show
                        // progress or results on.
                        if(getActivity() == null){
                            return;
                        }
                        Log.i("majia","onCallback: ***");
                        // On code 0, resultData is cast to LoginUser, so loginByKk must deliver a
                        // LoginUser with success.
                        AccountActions.loginByKk(getContext(), authCode, new com.baidu.platformsdk.ICallback <Object>() {
                            @Override
                            public void onCallback(int resultCode, final String resultDesc, final Object resultData) {
                                LogUtils.debug("result", "resultCode===" + resultDesc);
                                LogUtils.debug("result", "resultDesc===" + resultDesc);
                                if(LoginBaiduViewNewControllerFt.this == null){
                                    return ;
                                }
                                loadStatusHide();
                                // Success logs both the kk-specific event and the generic
                                // login_success, then hands the user to the conversion flow
                                // instead of finishing directly.
                                if (resultCode == 0) {
                                    Hashtable<String, String> content = new Hashtable<String, String>();
                                    content.put("actionname", "login_kk_success");
                                    BiRecorder.onEvent("sdkvdetail", content);
                                    content = new Hashtable<String, String>();
                                    content.put("actionname", "login_success");
                                    BiRecorder.onEvent("sdkvdetail", content);
                                    StatRecorder.getInstance(getActivity()).record("login_kk_success");
                                    StatRecorder.getInstance(getActivity()).record("login_success");
                                    NotBaiduAccountConvert2BaiduFlow flow = new NotBaiduAccountConvert2BaiduFlow(
                                            getViewControllerManager(), (LoginUser) resultData);
                                    flow.convert2Baidu();
                                } else {
                                    // A banned account goes to AccountForbiddenProcessor with an
                                    // empty callback, so the page stays as it is. Any other
                                    // failure shows resultDesc as a short toast.
                                    if (resultCode == 95) { // 被封号
                                        AccountForbiddenProcessor.process(getContext(), resultDesc, new ForbiddenCallback() {
                                            @Override
                                            public void onCallback() {
                                            }
                                        });
                                    } else {
                                        ToastUtils.showShort(getContext(), resultDesc);
                                    }
                                }
                            }
                        });
                        break;
                    case 1:
                        if(LoginBaiduViewNewControllerFt.this == null){
                            return;
                        }
                        // Result 1 is a failure. If "com.kk.bridetra" is installed with a version
                        // code above 1, the text passed in authCode is shown as the message. With
                        // version 1 or lower, or when it is not installed, the user is sent to the
                        // download page instead.
                        if(AppInstallUtils.isInstalled(getContext(), "com.kk.bridetra")){
                            if(AppInstallUtils.getVersionCode(getContext(), "com.kk.bridetra") > 1){
                                ToastUtils.showLong(getContext(), authCode);
                            }else {
                                // Version 1 or lower shows a version message and opens the
                                // download page.
                                ToastUtils.showLong(getContext(), "玩刻版本过低");
                                selectWankeDownload();
                            }
                        }else{
                            selectWankeDownload();
                        }
                        break;
                }
            }
        });
    }
	/**
	 * Logs the click, then opens SapiWebActivityNew with the argument 6 and this controller as the
	 * SapiLoginResultListener. The result comes back through onCallback below.
	 */
	private void switchToBaiduLogin() {
		Hashtable<String, String> content = new Hashtable<String, String>();
		content.put("actionname", "login_baidu_click");
		BiRecorder.onEvent("sdkvdetail", content);
		StatRecorder.getInstance(getActivity()).record("login_baidu_click");
		SapiWebActivityNew.show(getActivity(), 6,
				LoginBaiduViewNewControllerFt.this);
	}
	public void selectToBaiduLogin() {
		switchToBaiduLogin();
	}
	/**
	 * Returns true when the back event is handled. Only pages 6 and 2 set isCanBack, so those are
	 * the cases it acts on: 6 returns to the third-party list and 2 returns to phone login.
	 */
	@Override
	public boolean onBackPressed() {
		if (isCanBack) {
			// Restores ll_other_login and the close icon, which the registration and download
			// pages hide, before the next page sets its own visibility.
			if(ll_other_login != null){
				ll_other_login.setVisibility(View.VISIBLE);
				imgClose.setVisibility(View.VISIBLE);
			}
			switch (current_login_type) {
			case 1:
				switchToBridetraLogin();
				break;
			case 6:
				// Resets the download controller before leaving its page.
				if (loginWanKeDownloadController != null) {
					loginWanKeDownloadController.reset();
				}
				switchToThirdpartyLogin();
				break;
			case 2:
				switchToBridetraPhoneLogin();
				break;
			case 4:
				switchToBridetraPhoneLogin();
				break;
			case 0:
			case 3:
			default:
                break;
			}
			return true;
		} else {
			return false;
		}
	}

	public void selectWankeDownload() {
		switchToWankeDownload();
	}
	
	/**
	 * Opens the download page at full height, with back enabled and close hidden. A new view is
	 * created with createView each time, unlike the other pages, which reuse getView.
	 */
	private void switchToWankeDownload() {
		if (linView != null) {
			linView.setLayoutParams(mLayoutParams);
		}

		getViewControllerManager().hideSoftInput();
		isCanBack = true;
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(ResourceHelper.getStringId(getContext(), "bdp_account_login"));
		flBack.setVisibility(View.VISIBLE);
		imgClose.setVisibility(View.INVISIBLE);
		linView.removeAllViews();
		
		// Set before the view is built, so onBackPressed and installWkSucceed both see type 6
		// while this page is shown.
		current_login_type = 6;
		// True when a file exists at LoginDownloadManager.getWkSavePath(). For example, a leftover
		// download makes createView(true) run.
		Boolean isApkExists=isApkExists(LoginDownloadManager.getWkSavePath());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linView.addView(loginWanKeDownloadController.createView(isApkExists), params);

        Hashtable<String, String> content = new Hashtable<String, String>();
        content.put("actionname", "login_kk_install");
        BiRecorder.onEvent("sdkvdetail", content);
        StatRecorder.getInstance(getActivity()).record("login_kk_install");

	}

	/**
	 * Shows the bridetra login page with back disabled and close visible.
	 */
	private void switchToBridetraLogin() {
		if (linView != null){
			linView.setLayoutParams(mLayoutParams);
		}
		getViewControllerManager().hideSoftInput();
		isCanBack = false;
		txtTitle.setText(ResourceHelper.getStringId(getContext(),
				"bdp_account_user_login"));
		txtTitle.setVisibility(View.VISIBLE);
		flBack.setVisibility(View.INVISIBLE);
		imgClose.setVisibility(View.VISIBLE);
		// removeAllViews must come before addView. The page views are reused, and Android throws
		// if a view that already has a parent is added again.
		linView.removeAllViews();
		linView.addView(dkLoginController.getView());
		
		current_login_type = 1;
		Hashtable<String, String> content = new Hashtable<String, String>();
		content.put("actionname", "login_bridetra");
		BiRecorder.onEvent("sdkvdetail", content);
		StatRecorder.getInstance(getActivity()).record("login_bridetra");
	}

	/**
	 * Logs variety_login_duokuphone on entry and login_duokuphone after the page is shown. Back is
	 * disabled and close is visible.
	 */
	private void switchToBridetraPhoneLogin() {
		Hashtable<String, String> content = new Hashtable<String, String>();
		content.put("actionname", "variety_login_duokuphone");
		BiRecorder.onEvent("sdkvdetail", content);
		StatRecorder.getInstance(getActivity()).record("variety_login_duokuphone");
		if (linView != null) {
			linView.setLayoutParams(mLayoutParams);
		}
		getViewControllerManager().hideSoftInput();
		isCanBack = false;
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(ResourceHelper.getStringId(getContext(), "bdp_account_login_by_phone"));
		flBack.setVisibility(View.INVISIBLE);
        imgClose.setVisibility(View.VISIBLE);
		linView.removeAllViews();
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The WRAP_CONTENT params apply to the child view. The container keeps the 205dp height
		// set above.
		linView.addView(loginDKPhoneNewController.getView(),params);
        current_login_type = 4;
        
        Hashtable<String, String> content2 = new Hashtable<String, String>();
        content2.put("actionname", "login_duokuphone");
        BiRecorder.onEvent("sdkvdetail", content2);
        StatRecorder.getInstance(getActivity()).record("login_duokuphone");
	}

	/**
	 * Uses the compact 146dp height when neither switch is enabled, meaning each one is empty or
	 * "0". Trace: primary "" with secondary "" gives small, "0" with "" gives small, "" with "0"
	 * gives small, and "0" with "0" gives small. Primary "1" with secondary "" gives 205dp.
	 */
	private void switchToThirdpartyLogin() {
		if(TextUtils.isEmpty(ConstantSetting.getInstance().getPrimaryLoginSwitch())&&TextUtils.isEmpty(ConstantSetting.getInstance().getSecondaryLoginSwitch())){
			linView.setLayoutParams(mSmallLayoutParams);
		}else if(TextUtils.equals(ConstantSetting.getInstance().getPrimaryLoginSwitch(), "0") && TextUtils.isEmpty(ConstantSetting.getInstance().getSecondaryLoginSwitch())){
			linView.setLayoutParams(mSmallLayoutParams);
		}else if(TextUtils.equals(ConstantSetting.getInstance().getSecondaryLoginSwitch(), "0") && TextUtils.isEmpty(ConstantSetting.getInstance().getPrimaryLoginSwitch())){
			linView.setLayoutParams(mSmallLayoutParams);
		}else if(TextUtils.equals(ConstantSetting.getInstance().getPrimaryLoginSwitch(), "0") && TextUtils.equals(ConstantSetting.getInstance().getSecondaryLoginSwitch(), "0")){
			linView.setLayoutParams(mSmallLayoutParams);
		}else{
			linView.setLayoutParams(mLayoutParams);
		}
		getViewControllerManager().hideSoftInput();
		isCanBack = false;
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(ResourceHelper.getStringId(getContext(), "bdp_account_login"));
		flBack.setVisibility(View.INVISIBLE);
		// Both back and close are hidden on this page. Type -1 is not handled in onBackPressed.
		imgClose.setVisibility(View.INVISIBLE);
		linView.removeAllViews();
		linView.addView(loginThirdpartyItemController.getView());
		current_login_type = -1;
	}

	public void selectToThirdpartyLogin() {
		switchToThirdpartyLogin();
	}
	
	public void selectToPhoneLogin() {
		switchToBridetraPhoneLogin();
	}
	/**
	 * Shows username registration with back enabled, close hidden and ll_other_login hidden.
	 * onBackPressed later restores ll_other_login and goes to phone login.
	 */
	private void switchToRegBridetraByUsername() {
		if (linView != null) {
			linView.setLayoutParams(mLayoutParams);
		}
		getViewControllerManager().hideSoftInput();
		isCanBack = true;
		txtTitle.setText(ResourceHelper.getStringId(getContext(),
				"bdp_account_register"));
		txtTitle.setVisibility(View.VISIBLE);
		flBack.setVisibility(View.VISIBLE);
		imgClose.setVisibility(View.INVISIBLE);
		linView.removeAllViews();
		
		linView.addView(dkRegByUserNameController.getView());
		current_login_type = 2;
		// Unlike linView, this field is not null-checked here. It relies on onCreateView having
		// found it.
		ll_other_login.setVisibility(View.INVISIBLE);
		
		Hashtable<String, String> content = new Hashtable<String, String>();
        content.put("actionname", "register_bridetra ");
        BiRecorder.onEvent("sdkvdetail", content);
        StatRecorder.getInstance(getActivity()).record("register_bridetra ");
	}

	public void selectToRegBridetraByUsername() {
		switchToRegBridetraByUsername();
	}

    /**
     * Only shows the hint dialog and does not change current_login_type.
     */
    public void selectTo91(String tipsMessage, String buttonMessage) {
    	show91HintDialog(tipsMessage, buttonMessage);
    }

	/**
	 * Result from the SapiWebActivityNew login. Code 0 logs the events and continues with
	 * doBaiduLogin. Any other code shows an error toast.
	 */
	@Override
	public void onCallback(int resultCode, String resultDesc, Object resultData) {
		if (resultCode == 0) {
			Hashtable<String, String> content = new Hashtable<String, String>();
			content.put("actionname", "login_baidu_success");
			BiRecorder.onEvent("sdkvdetail", content);
			content = new Hashtable<String, String>();
			content.put("actionname", "login_success");
			BiRecorder.onEvent("sdkvdetail", content);
			StatRecorder.getInstance(getActivity()).record("login_baidu_success");
			StatRecorder.getInstance(getActivity()).record("login_success");
			doBaiduLogin();
		} else {
			LogUtils.error("BaiduPlatformSDK", "pass login fail");
			// A null description is replaced with the bdp_error_fail_login string, so the toast
			// always has text.
			if (resultDesc == null) {
				resultDesc = getActivity().getString(ResourceHelper.getStringId(getActivity(), "bdp_error_fail_login"));
			}
			ToastUtils.showShort(getContext(), resultDesc);
			refreshController();
		}
	}
	
	/**
	 * Shows progress, then sends the bduss and username of the current SapiAccountManager session
	 * to AccountActions.loginByBaidu. A session must exist, because its fields are read without a
	 * null check.
	 */
	private void doBaiduLogin() {
		loadStatusShow(ResourceHelper.getStringId(getContext(), "bdp_dialog_loading_login"));

		SapiAccount session = SapiAccountManager.getInstance()
				.getSession();
		String bduss = session.bduss;
		String un = session.username;
		AccountActions.loginByBaidu(getContext(), un, bduss,
				new com.baidu.platformsdk.ICallback<Object>() {
			@Override
			public void onCallback(int resultCode, String resultDesc,
					Object data) {
				// Records tag 204 with a success flag of resultCode == 0 before hiding progress.
				// For example, code 95 records a failure.
				TagRecorder.onTag(getContext(), 
						EventBuilder.of(204)
						.success(resultCode == 0));
				loadStatusHide();
				if (resultCode == 0) {
					// Success finishes the activity with result 0 and the bdp_passport_login
					// string.
					Context context = getContext();
					setFinishActivityCallbackResult(0,
							context.getString(ResourceHelper.getStringId(context, "bdp_passport_login")), 
							null);
				} else {
					// For a banned account, refreshController runs only after the processor's
					// callback. For other failures it runs right after the toast.
					if (resultCode == 95) { // 被封号
						AccountForbiddenProcessor.process(getActivity(), resultDesc, new ForbiddenCallback() {
							
							@Override
							public void onCallback() {
								refreshController();
							}
						});
					} else {
						ToastUtils.showShort(getContext(), resultDesc);
						refreshController();
					}
				}
			}
		});
	}
	
	/**
	 * Guest login shows progress and calls AccountActions.loginAsGuest. Success logs guest_set and
	 * finishes with result 0. Failure only shows a toast, so the current page stays.
	 */
	public void selectToThouristLogin() {
		Hashtable<String, String> content = new Hashtable<String, String>();
		content.put("actionname", "start_login_guest");
		BiRecorder.onEvent("sdkvdetail", content);
		StatRecorder.getInstance(getActivity()).record("start_login_guest");
		loadStatusShow(ResourceHelper.getStringId(getContext(), "bdp_dialog_loading_login"));
		AccountActions.loginAsGuest(getContext(), 
				new com.baidu.platformsdk.ICallback<Object>() {
			@Override
			public void onCallback(int resultCode, String resultDesc, Object data) {
				//登录结束
				loadStatusHide();
				Context context = getContext();
				// 成功
				if (resultCode == 0) {
                    Hashtable<String, String> content = new Hashtable<String, String>();
                    content.put("actionname", "guest_set");
                    BiRecorder.onEvent("sdkvdetail", content);
                    StatRecorder.getInstance(getActivity()).record("guest_set");
					setFinishActivityCallbackResult(0, 
							context.getString(ResourceHelper.getStringId(context, "bdp_passport_login")),
							null);
				} else {
					ToastUtils.showShort(getContext(), resultDesc);
				}
			}
		});
	}
	/**
	 * Shows LoginSelectViewController through showNextWithoutStack, so no stack entry is added for
	 * this controller.
	 */
	private void switchToTouristLogin() {
		LoginSelectViewController c = new LoginSelectViewController(manager);
		manager.showNextWithoutStack(c, null);
	}
	
	/**
	 * Replaced on each startPluginDownload call.
	 */
	private LoginDownloadManager downloadManager;
	
	/**
	 * Reads the plugin URL from ConstantSetting. An empty URL shows a toast and starts nothing.
	 * Otherwise a LoginDownloadManager starts the download and reports through a PLUGINGTYPE
	 * DownloadCallback.
	 */
	private void startPluginDownload() {
		String url = ConstantSetting.getInstance().getPluginDownloadUrl();
		if (TextUtils.isEmpty(url)) {
			ToastUtils.showLong(getActivity(), "插件下载地址不合法!");
			return;
		}
		
		downloadManager = new LoginDownloadManager(getContext(), null);
		downloadManager.startPlugDownload(url, new DownloadCallback(LoginBaiduViewNewControllerFt.this, 
				DownloadCallback.PLUGINGTYPE));
	}
	
	/**
	 * Only one confirm dialog exists at a time. Any previous dialog is dismissed before a new one
	 * is built.
	 */
	private ConfirmDialog dialog;
	
	/**
	 * 显示安装/升级微信登陆插件窗口
	 */
	private void showPluginDownloadDialog(String tipsMessage, String buttonMessage) {
		final Activity activity = getActivity();
		// Skips the dialog when the activity is finishing, so no dialog is attached to a window
		// that is going away.
		if (activity.isFinishing()) {
			return;
		}
		if (dialog != null) {
			dialog.dismiss();
		}

		dialog = new ConfirmDialog(activity);
		dialog.setContent(tipsMessage);

		// Button A only dismisses the dialog and logs login_install_cancel.
		dialog.setButtonA(activity.getString(ResourceHelper.getStringId(activity, "bdp_paycenter_alipay_cancel")),
				new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				Hashtable<String, String> content = new Hashtable<String, String>();
				content.put("actionname", "login_install_cancel");
				BiRecorder.onEvent("sdkvdetail", content);
				StatRecorder.getInstance(getActivity()).record("login_install_cancel");

			}
		});
		// Button B starts the download, then logs login_install_begin and login_install_success
		// right away without waiting for the download callback.
		dialog.setButtonB(buttonMessage, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// 下载插件
				startPluginDownload();
				Hashtable<String, String> content = new Hashtable<String, String>();
				content.put("actionname", "login_install_begin");
				BiRecorder.onEvent("sdkvdetail", content);
				StatRecorder.getInstance(getActivity()).record("login_install_begin");
				Hashtable<String, String> content2 = new Hashtable<String, String>();
				content2.put("actionname", "login_install_success");
				BiRecorder.onEvent("sdkvdetail", content2);
				StatRecorder.getInstance(getActivity()).record("login_install_success");
			}
		});
		dialog.show();
	}
	
	private HintDialog hind91Dialog;
	
    /**
     * 显示91提示弹窗
     */
    private void show91HintDialog(String tipsMessage, String buttonMessage) {
            // The click is logged before the finishing check, so it is counted even when no dialog
            // appears.
            Hashtable<String, String> content = new Hashtable<String, String>();
            content.put("actionname", "login_91_click");
            BiRecorder.onEvent("sdkvdetail", content);
            StatRecorder.getInstance(getActivity()).record("login_91_click");
    	final Activity activity = getActivity();
    	if (activity.isFinishing()) {
    		return;
    	}
    	// Any earlier hint dialog is dismissed, so only one is shown at a time.
    	if (hind91Dialog != null) {
    		hind91Dialog.dismiss();
    	}
    	hind91Dialog = new HintDialog(activity);
    	hind91Dialog.setContent(tipsMessage);
    	hind91Dialog.setButtonA(buttonMessage, new View.OnClickListener() {
    		@Override
    		public void onClick(View view) {
    			hind91Dialog.dismiss();
                    Hashtable<String, String> content = new Hashtable<String, String>();
                    content.put("actionname", "login_91_off");
                    BiRecorder.onEvent("sdkvdetail", content);
                    StatRecorder.getInstance(getActivity()).record("login_91_off");
    		}
    	});
    	hind91Dialog.show();
    	// login_91_notice is logged only after show(). Its button logs login_91_off when
    	// dismissed.
    	Hashtable<String, String> content2 = new Hashtable<String, String>();
        content2.put("actionname", "login_91_notice");
        BiRecorder.onEvent("sdkvdetail", content2);
        StatRecorder.getInstance(getActivity()).record("login_91_notice");
    }
    
	/**
	 * 判断是否需要安装插件
	 */
	private boolean isNeedInstallPlugin() {
		boolean installStatus = AppInstallUtils.isInstalled(getActivity(),
				"com.baidu.platformsdk.wxpay");
		if (!installStatus) {
			showPluginDownloadDialog(getActivity().getString(ResourceHelper.getStringId(getActivity(), "bdp_game_need_install_bdhelp")),
					getActivity().getString(ResourceHelper.getStringId(getActivity(), "bdp_paycenter_weixin_app_install")));
			Hashtable<String, String> content = new Hashtable<String, String>();
			content.put("actionname", "login_install");
			BiRecorder.onEvent("sdkvdetail", content);
			StatRecorder.getInstance(getActivity()).record("login_install");
		} else {
			int v = AppInstallUtils.getVersionCode(getActivity(), "com.baidu.platformsdk.wxpay");
			String checkedCode = ConstantSetting.getInstance().getPluginVersionCode();
			if (TextUtils.isEmpty(checkedCode)) {
				ToastUtils.showShort(getActivity(), getActivity().getString(ResourceHelper.getStringId(getActivity(), "bdp_request_data_error")));
				return false;
			}
			try {
				int wxCode = Integer.parseInt(checkedCode);
				if (wxCode > v) {
					showPluginDownloadDialog(getActivity().getString(ResourceHelper.getStringId(getActivity(), "bdp_game_need_update_bdhelp")),
							getActivity().getString(ResourceHelper.getStringId(getActivity(), "bdp_paycenter_weixin_app_update")));
					Hashtable<String, String> content = new Hashtable<String, String>();
					content.put("actionname", "login_update");
					BiRecorder.onEvent("sdkvdetail", content);
					StatRecorder.getInstance(getActivity()).record("login_update");
					return true;
				}
				return false;
 			} catch (Exception e) {
 				ToastUtils.showShort(getActivity(), getActivity().getString(ResourceHelper.getStringId(getActivity(), "bdp_request_data_error")));
 				return false;
 			}
		}
		return !installStatus;
	}
	
	/**
	 * 判断是否有已经下载完毕的玩刻APK包
	 */
	private Boolean isApkExists(String path){
		File file = new File(path);
		if (file.exists()) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 微信登录
	 */
	private void startWxLogin() {
		Hashtable<String, String> content = new Hashtable<String, String>();
		content.put("actionname", "login_weixin_click");
		BiRecorder.onEvent("sdkvdetail", content);
		StatRecorder.getInstance(getActivity()).record("login_weixin_click");
		if (!AppInstallUtils.isWeixinInstalled(getActivity())) {
			Hashtable<String, String> content2 = new Hashtable<String, String>();
			content2.put("actionname", "weixin_not_installed");
			BiRecorder.onEvent("sdkvdetail", content2);
			StatRecorder.getInstance(getActivity()).record("weixin_not_installed");
			ToastUtils.showLong(getActivity(), getActivity().getString(ResourceHelper.getStringId(getContext(), "bdp_game_need_install_wx")));
			return;
		}
		if (isNeedInstallPlugin()) {
			return;
		}
		BDPWXPaySDK.auth(getActivity(), "wx", new IAuthCallback() {
			@Override
			public void onCallback(int resultCode, String resultDesc,
					String authCode, String msg) {
				// Progress is shown first for every result code. Cases 0 to 3 each hide it, case 0
				// only after loginByWeixin answers.
				loadStatusShow(ResourceHelper.getStringId(getActivity(), "bdp_amazing_loading"));
				LogUtils.debug("result", "resultCode===" + resultCode);
				LogUtils.debug("result", "resultDes===" + resultDesc);
				LogUtils.debug("result", "authCode===***");
				switch (resultCode) {
				case 0:
					AccountActions.loginByWeixin(getActivity(), authCode,
							new com.baidu.platformsdk.ICallback <Object>() {
						@Override
						public void onCallback(int resultCode,
								String resultDesc, final Object resultData) {
							LogUtils.debug("result", "resultCode===" + resultDesc);
							LogUtils.debug("result", "resultDesc===" + resultDesc);
							loadStatusHide();
							// Success casts resultData to LoginUser and starts the conversion
							// flow. Code 95 goes to AccountForbiddenProcessor, and other codes
							// show a toast.
							if (resultCode == 0) {
								Hashtable<String, String> content = new Hashtable<String, String>();
								content.put("actionname", "login_weixin_success");
								BiRecorder.onEvent("sdkvdetail", content);
								content = new Hashtable<String, String>();
								content.put("actionname", "login_success");
								BiRecorder.onEvent("sdkvdetail", content);
								StatRecorder.getInstance(getActivity()).record("login_weixin_success");
								StatRecorder.getInstance(getActivity()).record("login_success");
								NotBaiduAccountConvert2BaiduFlow flow = new NotBaiduAccountConvert2BaiduFlow(
										getViewControllerManager(), (LoginUser) resultData);
								flow.convert2Baidu();
							} else {
								if (resultCode == 95) { // 被封号
									AccountForbiddenProcessor.process(getActivity(), resultDesc, new ForbiddenCallback() {
										
										@Override
										public void onCallback() {
										}
									});
								} else {
									ToastUtils.showShort(getContext(), resultDesc);
								}
							}
						}
					});
					break;
					case 1:
					case 2:
						loadStatusHide();
						// Codes 1 and 2 run the plugin check again, which may show the install or
						// update dialog. Its return value is not used here.
						isNeedInstallPlugin();
						break;
					case 3:
						loadStatusHide();
						break;
					default:
						break;
				}
			}
		});
	}

    /**
     * qq登录
     */
    private void startQqLogin() {
        Hashtable<String, String> content = new Hashtable<String, String>();
        content.put("actionname", "login_qq_click");
        BiRecorder.onEvent("sdkvdetail", content);
        StatRecorder.getInstance(getActivity()).record("login_qq_click");
        if (!AppInstallUtils.isQqInstalled(getActivity())) {
            Hashtable<String, String> content2 = new Hashtable<String, String>();
            content2.put("actionname", "qq_not_installed");
            BiRecorder.onEvent("sdkvdetail", content2);
            StatRecorder.getInstance(getActivity()).record("qq_not_installed");
            ToastUtils.showLong(getActivity(), getActivity().getString(ResourceHelper.getStringId(getContext() ,"bdp_game_need_install_qq")));
            return;
        }
        if (isNeedInstallPlugin()) {
            return;
        }
        BDPWXPaySDK.qqAuth(getActivity(), "qq", new IAuthCallback() {
            @Override
            public void onCallback(int resultCode, String resultDesc,
                                   String authCode, String token) {
                loadStatusShow(ResourceHelper.getStringId(getActivity(), "bdp_amazing_loading"));
                LogUtils.debug("result", "resultCode===" + resultCode);
                LogUtils.debug("result", "resultDes===" + resultDesc);
                LogUtils.debug("result", "authCode===***");
                LogUtils.debug("result", "token===***");
                switch (resultCode) {
                case 0:
                    // Only code 0 exchanges the auth code. Codes 1 and 2 recheck the plugin, and
                    // code 3 only hides progress.
                    AccountActions.loginByQq(getActivity(), authCode, token,
                            new com.baidu.platformsdk.ICallback <Object>() {
                        @Override
                        public void onCallback(int resultCode,
                                               String resultDesc, final Object resultData) {
                            LogUtils.debug("result", "resultCode===" + resultCode);
                            LogUtils.debug("result", "resultDesc===" + resultDesc);
                            loadStatusHide();
                            if (resultCode == 0) {
                                Hashtable<String, String> content = new Hashtable<String, String>();
                                content.put("actionname", "login_qq_success");
                                BiRecorder.onEvent("sdkvdetail", content);
                                content = new Hashtable<String, String>();
                                content.put("actionname", "login_success");
                                BiRecorder.onEvent("sdkvdetail", content);
                                StatRecorder.getInstance(getActivity()).record("login_qq_success");
                                StatRecorder.getInstance(getActivity()).record("login_success");
                                NotBaiduAccountConvert2BaiduFlow flow = new NotBaiduAccountConvert2BaiduFlow(
                                        getViewControllerManager(), (LoginUser) resultData);
                                flow.convert2Baidu();
                              } else {
                                if (resultCode == 95) { // 被封号
                                    AccountForbiddenProcessor.process(getActivity(), resultDesc, new ForbiddenCallback() {
                                        
                                        @Override
                                        public void onCallback() {
                                        }
                                    });
                                } else {
                                    ToastUtils.showShort(getContext(), resultDesc);
                                }
                              }
                          }
                      });
                  break;
                  case 1:
                  case 2:
                      loadStatusHide();
                      isNeedInstallPlugin();
                      break;
                  case 3:
                      loadStatusHide();
                      break;
                  default:
                      break;
                }
            }
        });
    }

    /**
     * 注册广播接收者
     */
    private void registerInstallReceiver() {
        // Without an activity nothing is registered. unregisterInstallReceiver covers that case
        // only by checking for a null receiver or a null activity.
        if (getActivity() == null)
            return;
        if (installedReceiver == null) {
        	installedReceiver = new MyInstalledReceiver(this);
        }
        IntentFilter installFilter = new IntentFilter();
        installFilter.addAction("android.intent.action.PACKAGE_ADDED");
        // The "package" data scheme is required, because PACKAGE_ADDED broadcasts carry a package:
        // URI, and a filter without a scheme does not match them.
        installFilter.addDataScheme("package");
        getActivity().registerReceiver(installedReceiver, installFilter);
    }
    
    /**
     * 安装APK成功的措施
     */
    private void installWkSucceed(){
    	if (current_login_type == 6) {
			onBackPressed();
			// Any exception from the delete is caught and ignored, so it does not stop the page
			// switch or the event logging in the receiver.
			try {
				FileUtils.deleteFile(LoginDownloadManager.getWkSavePath());
			} catch (Exception e) {
			}
		}
    }

    /**
     * Static, with a weak reference, so the registered receiver does not hold the controller
     * strongly.
     */
    public static class MyInstalledReceiver extends BroadcastReceiver {
        private final WeakReference<LoginBaiduViewNewControllerFt> weakReference;

        public MyInstalledReceiver(LoginBaiduViewNewControllerFt controller) {
            weakReference = new WeakReference<LoginBaiduViewNewControllerFt>(
                    controller);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (weakReference == null || weakReference.get() == null) {
                return;
            }
            // The filter registers only PACKAGE_ADDED, so the action is set. The check still
            // guards against other actions.
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                String packageName = intent.getDataString();
                // getDataString carries the package as "package:<name>", so a substring test is
                // used. Any package name containing "com.kk.bridetra" also matches, for example
                // "package:com.kk.bridetra.x".
                if (!TextUtils.isEmpty(packageName) && packageName.contains("com.kk.bridetra")) {
                    // installWkSucceed runs before the success event is logged. The event is
                    // logged on every matching install, even when the page is not type 6.
                    weakReference.get().installWkSucceed();
                    Hashtable<String, String> content = new Hashtable<String, String>();
                    content.put("actionname", "login_kk_install_success");
                    BiRecorder.onEvent("sdkvdetail", content);
                    StatRecorder.getInstance(context).record("login_kk_install_success");
                }
            }
        }
    }

    /**
     * Skips the call if the receiver was never created or if no activity is available, so the
     * receiver is not unregistered in those cases.
     */
    private void unregisterInstallReceiver() {
        if (installedReceiver == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        getActivity().unregisterReceiver(installedReceiver);
    }
	/**
	 * The superclass teardown runs first, then the install receiver is removed.
	 */
	@Override
    protected void onDestory() {
        super.onDestory();
        unregisterInstallReceiver();
    }
	/**
	 * 登录失败后调用,当前不做处理
	 */
	private void refreshController(){

	}
	
}
