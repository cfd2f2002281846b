/*
 * Builds the screen that upgrades a guest account through a phone login, and runs its two request
 * flows. The get-code button asks SapiAccountManager's account service to text a dynamic password.
 * That request drives a countdown on the button and, when the service demands it, a captcha row
 * with a fetched image. The upgrade button opens SapiWebActivityNew with this instance as
 * listener. A successful login comes back through onCallback, and doUpgrade then sends the stored
 * session token to AccountActions.upgradeByBaiduAccount. The upgrade result is passed on to the
 * UpgradeResultListener given to the constructor.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.ForbiddenCallback;
import com.baidu.platformsdk.account.util.CountdownHandler;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.StatRecorder;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.DynamicPwdLoginCallback;
import com.baidu.sapi2.callback.GetDynamicPwdCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.DynamicPwdLoginResult;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.GetDynamicPwdResult;

/**
 * Implements SapiLoginResultListener so the web login screen opened from the upgrade button
 * reports back through onCallback below.
 */
public class UpgradeByBaiduPhoneViewController implements View.OnClickListener, View.OnTouchListener, SapiLoginResultListener {

	/**
	 * 界面容器
	 */
	private ViewController vc;
	/**
	 * Inflated in initView; getView calls initView again while this is null, which also replaces
	 * the countdown handler and the action listener.
	 */
	private View rootView;

	/**
	 * Layout元素
	 */
	private EditText edtPhone;//手机号输入框
	private ImageView imgPhoneDel;//手机号删除
	private EditText edtVerifycode;//验证码输入框
	private ImageView imgVerifycodeDel;//验证码删除按钮
	/**
	 * Each instance holds its own button. Each initView rebinds it, and this instance's
	 * countdown handler writes to the button last bound.
	 */
	private Button btnGetVerifycode;//获取验证码
	
	private Button btnReg;//注册按钮
	
	private LinearLayout linCaptcha; // 验证码组件容器
	private EditText edtCaptcha;
	private ImageView imgCaptchaDel;
	private ImageView imgCaptcha;
	private ImageView imgCaptchaLoading;
	private ImageView imgChangeCaptcha;
	
	
	private Context mContext;
	/**
	 * Only actionVerifycode does work, sending the get-code click on to getValidVerifycode; the
	 * other two actions are empty.
	 */
	private ActionListener actionListener;
	/**
	 * Countdown bound to vc that relabels btnGetVerifycode; startCountdown and stopCountdown go
	 * through it.
	 */
	private ResetVerifyCodeGettingHandler handler;
	
	private boolean isBaiduChannel;

	/**
	 * 构造函数
	 * @param vc
	 */
	public UpgradeByBaiduPhoneViewController(ViewController vc, boolean bdChannel, UpgradeResultListener listener) {
		this.vc = vc;
		this.isBaiduChannel = bdChannel;
		this.upgradeCallback = listener;
		// The view is built here, so getView returns it without inflating again.
		initView();
	}

	protected void initView() {
		mContext = vc.getContext();
		// Layout and view ids are looked up by name through ResourceHelper at run time, not
		// through generated constants.
		rootView = LayoutInflater.from(mContext).inflate(ResourceHelper.getLayoutId(mContext, "bdp_view_controller_account_visitor_bind_bd_phone"), null);
		//手机
		edtPhone = (EditText) rootView.findViewById(ResourceHelper.getId(mContext, "edtPhone"));
		imgPhoneDel = (ImageView) rootView.findViewById(ResourceHelper.getId(mContext, "imgPhoneDel"));
		//验证码
		edtVerifycode = (EditText) rootView.findViewById(ResourceHelper.getId(mContext, "edtVerifycode"));
		imgVerifycodeDel = (ImageView) rootView.findViewById(ResourceHelper.getId(mContext, "imgVerifycodeDel"));
		btnGetVerifycode = (Button) rootView.findViewById(ResourceHelper.getId(mContext, "btnGetVerifycode"));
		//按钮
		btnReg = (Button) rootView.findViewById(ResourceHelper.getId(mContext, "btnReg"));
		// The shared layout's button gets the upgrade label.
		btnReg.setText(ResourceHelper.getStringId(mContext, "bdp_account_upgrade"));
		//验证码
		linCaptcha = (LinearLayout) rootView.findViewById(ResourceHelper.getId(mContext, "linCaptcha"));
		edtCaptcha = (EditText) rootView.findViewById(ResourceHelper.getId(mContext, "edtCaptcha"));
		imgCaptchaDel = (ImageView) rootView.findViewById(ResourceHelper.getId(mContext, "imgCaptchaDel"));
		imgCaptcha = (ImageView) rootView.findViewById(ResourceHelper.getId(mContext, "imgCaptcha"));
		imgCaptchaLoading = (ImageView) rootView.findViewById(ResourceHelper.getId(mContext, "imgCaptchaLoading"));
		imgChangeCaptcha = (ImageView) rootView.findViewById(ResourceHelper.getId(mContext, "imgChangeCaptcha"));
		
		// Listeners are attached only after every view above has been found, because initContent
		// touches each one.
		initContent();

		handler = new ResetVerifyCodeGettingHandler(vc);
		actionListener = new ActionListener() {
			
			@Override
			public void actionVerifycode(String phone, String captcha) {
				getValidVerifycode(phone, captcha);
			}
			
			@Override
			public void actionClose() {
			}
			
			@Override
			public void actionValid(String phone, String verifyCode) {
			}
		};
	}
	
	private void initContent(){
		edtPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The delete icon shows only while the field has focus and holds text. The tag is
				// recorded only when the icon goes from INVISIBLE to visible, so once each time
				// typing starts again after the field was emptied.
				if (edtPhone.isFocused() && s.length() > 0) {
					
					if(imgPhoneDel.getVisibility() == View.INVISIBLE){
						//编辑记录
						TagRecorder.onTag(mContext, TagCodes.getTag(77));
					}
					imgPhoneDel.setVisibility(View.VISIBLE);
				} else {
					imgPhoneDel.setVisibility(View.INVISIBLE);
				}
				// checkInput enables the upgrade button whatever the fields contain.
				checkInput();
			}
		});

		edtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && edtPhone.getText().length() > 0) {
					imgPhoneDel.setVisibility(View.VISIBLE);
				} else {
					imgPhoneDel.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		
		edtVerifycode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (edtVerifycode.isFocused() && s.length() > 0) {
					imgVerifycodeDel.setVisibility(View.VISIBLE);
				} else {
					// GONE takes the icon out of the layout, while the phone icon uses INVISIBLE
					// and keeps its space; the tag check above relies on that INVISIBLE state.
					imgVerifycodeDel.setVisibility(View.GONE);
				}
				
				checkInput();
			}
		});

		edtVerifycode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus&& edtVerifycode.getText().length() > 0) {
					imgVerifycodeDel.setVisibility(View.VISIBLE);
				} else {
					imgVerifycodeDel.setVisibility(View.GONE);
				}
			}
		});
		
		// All clickable views share onClick, which tells them apart by reference; setting the
		// listener a second time on the same view just replaces it.
		imgPhoneDel.setOnClickListener(this);
		imgVerifycodeDel.setOnClickListener(this);
		btnGetVerifycode.setOnClickListener(this);
		
		btnReg.setOnClickListener(this);
		imgVerifycodeDel.setOnClickListener(this);
		btnGetVerifycode.setOnClickListener(this);
		imgCaptchaDel.setOnClickListener(this);
		imgChangeCaptcha.setOnClickListener(this);
		
		// Called once here so the upgrade button is enabled before anything is typed.
		checkInput();
	}
	
	//更新注册按钮状态
	private void checkInput(){
		// Enables the button unconditionally, because the upgrade path uses the web login rather
		// than these fields.
		btnReg.setEnabled(true);
	}

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v) {
		// Branches are compared by reference from the top, so the first branch that matches
		// handles the click.
		if(v == imgPhoneDel){
			edtPhone.setText("");
		}else if(v ==imgVerifycodeDel){
			edtVerifycode.setText("");
		}else if (v == btnGetVerifycode) {
			// With the captcha row visible, an empty captcha stops the request with a toast. With
			// the row hidden, the captcha text is sent as it stands, normally empty after
			// hideCaptcha.
			if(linCaptcha.getVisibility() == View.VISIBLE && TextUtils.isEmpty(edtCaptcha.getEditableText())){
				ToastUtils.show(mContext, ResourceHelper.getStringId(mContext, "bdp_account_phonereg_valid_empty_captcha"));
				return;
			}
			actionListener.actionVerifycode(edtPhone.getEditableText().toString(), edtCaptcha.getEditableText().toString());
		}else if (v == btnReg) {
			
			//打点统计
			StatRecorder.getInstance(vc.getActivity()).record("guest_up_baiduphone_click");
			
			// Opens the web login with this instance as listener; the login result arrives in
			// onCallback, which starts the upgrade.
			SapiWebActivityNew.show(vc.getActivity(), 6, UpgradeByBaiduPhoneViewController.this);
		}else if (v == imgVerifycodeDel) {
			edtVerifycode.setText("");
		}else if (v==btnGetVerifycode) { // 获取动态密码
			if(linCaptcha.getVisibility() == View.VISIBLE && TextUtils.isEmpty(edtCaptcha.getEditableText())){
				ToastUtils.show(mContext, ResourceHelper.getStringId(mContext, "bdp_account_phonereg_valid_empty_captcha"));
				return;
			}
		}else if(v == imgCaptchaDel){
			edtCaptcha.setText("");
		}else if(v == imgChangeCaptcha){
			loadCaptchaImage();
		}
	}

	private void getValidVerifycode(String phoneNumber, String captcha) {
		// An empty phone number produces a toast, so no request is sent and the countdown does not
		// start.
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtils.show(mContext, ResourceHelper.getStringId(mContext, "bdp_error_empty_phone_no"));
			return;
		}
		
		// onStart starts the countdown, so the button is disabled while the request is pending.
		// Failure and captcha-required both stop the countdown, which gives the button back.
		GetDynamicPwdCallback getDynamicPwdCallback =  new GetDynamicPwdCallback() {
			
			@Override
			public void onSuccess(GetDynamicPwdResult result) {
				ToastUtils.show(mContext, ResourceHelper.getStringId(mContext, "bdp_account_phonereg_sent_verifycode"));
				// A successful send hides and clears the captcha row, so the next request sends an
				// empty captcha.
				hideCaptcha();
			}
			
			@Override
			public void onStart() {
				startCountdown();
			}
			
			@Override
			public void onFinish() {

			}
			
			@Override
			public void onFailure(GetDynamicPwdResult result) {
				
				if (result != null) {
					// Result code 6 opens the captcha row and loads an image, the same as
					// onCaptchaRequired; the message is still shown in the toast below.
					if (result.getResultCode() == 6) {
						requireCaptcha();
					} 
				}
				
				if (result != null) {
					LogUtils.error("BaiduPlatformSDK", "pass send valid verifycode failed. result: " + result.getResultCode() + ", " + result.getResultMsg());
					ToastUtils.show(mContext, result.getResultMsg());
				}
				stopCountdown();
			}
			
			@Override
			public void onCaptchaRequired(GetDynamicPwdResult result) {
				requireCaptcha();
				stopCountdown();
			}
		};
		// Phone number and captcha are passed exactly as typed, with no trimming and no format
		// check.
		SapiAccountManager.getInstance().getAccountService().getDynamicPwd(getDynamicPwdCallback, phoneNumber, captcha);
	}
	
	private void doValid(final String phoneNumber, String verifyCode) {
		// Checks the phone number first, then the code, and shows a toast for the first one that
		// is empty; a successful SMS login continues into doUpgrade with the same number.
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtils.show(mContext, ResourceHelper.getStringId(mContext, "bdp_error_empty_phone_no"));
			return ;
		}
		
		if (TextUtils.isEmpty(verifyCode)) {
			ToastUtils.show(mContext, ResourceHelper.getStringId(mContext, "bdp_error_empty_verifycode"));
			return;
		}
		
		DynamicPwdLoginCallback callback = new DynamicPwdLoginCallback() {
			
			@Override
			public void onSuccess(DynamicPwdLoginResult result) {
				// 登录成功，执行升级
				doUpgrade(phoneNumber);
			}
			
			@Override
			public void onStart() {
				// The loading indicator covers the login request and is hidden again in onFinish.
				vc.loadStatusShow(null);
			}
			
			@Override
			public void onFinish() {
				vc.loadStatusHide();
			}
			
			@Override
			public void onFailure(DynamicPwdLoginResult result) {
				LogUtils.error("BaiduPlatformSDK", "pass sms login failed. result: " + result.getResultCode() + ", " + result.getResultMsg());
				ToastUtils.show(mContext, result.getResultMsg());
			}
		};
		
		SapiAccountManager.getInstance().getAccountService().dynamicPwdLogin(callback, phoneNumber, verifyCode);
	}
	
	/**
	 * Set by the constructor. When null, the upgrade result reaches no one, although the success
	 * stat is still recorded.
	 */
	private UpgradeResultListener upgradeCallback;
	
	private void doUpgrade(String phoneNumber) {
		// The indicator stays up until the upgrade action calls back.
		vc.loadStatusShow(ResourceHelper.getStringId(mContext, "bdp_dialog_loading_account_created_login"));
		
		// The session value stored under bduss is sent as the auth token, so a login must have
		// completed first; both callers reach this point only after a successful login.
		String bauth = SapiAccountManager.getInstance().getSession("bduss");
		
		AccountActions.upgradeByBaiduAccount(mContext, phoneNumber, bauth, new ICallback<Object>() {

			@Override
			public void onCallback(int errorCode, String msg, Object data) {
				vc.loadStatusHide();
				// Zero counts as success: the stat is recorded first, then the result goes to
				// upgradeCallback.
				if (errorCode == 0) {
					//百度账号升级打点统计成功
					StatRecorder.getInstance(vc.getActivity()).record("guest_up_baiduphone_success");
					
					if (null != upgradeCallback) {
						upgradeCallback.onCallback(errorCode, msg, data);
					} else {
						return;
					}
				} else if (errorCode == 95) {
					// 账号被封禁
					AccountForbiddenProcessor.process(vc.getActivity(), msg, new ForbiddenCallback() {
						
						@Override
						public void onCallback() {
						}
					});
					// Code 95 goes to AccountForbiddenProcessor with an empty callback and is not
					// passed on to upgradeCallback.
					return ;

				} else {
					// Every other code is passed on unchanged, so the listener also sees errors.
					if (null != upgradeCallback) {
						upgradeCallback.onCallback(errorCode, msg, data);
					} else {
						return;
					}
				}
			}
		});
	}
	

	/**
	 * 计时器开始
	 */
	public void startCountdown() {
		// A running countdown is stopped before start, so each new request begins a fresh count.
		if (handler.isRunning()) {
			handler.stop();
		}
		handler.start();
	}

	/**
	 * 计时器结束
	 */
	public void stopCountdown() {
		// Does nothing when no countdown is running.
		if (handler.isRunning()) {
			handler.stop();
		}
	}
	
	/**
	 * 隐藏验证码输入框
	 */
	public void hideCaptcha() {
		linCaptcha.setVisibility(View.GONE);
		// Clearing keeps an old captcha out of the next getDynamicPwd call and out of the empty
		// check in onClick.
		edtCaptcha.setText("");
	}
	
	/**
	 * 显示验证码输入框，获取验证码图片，并更新在界面上
	 */
	public void requireCaptcha() {
		linCaptcha.setVisibility(View.VISIBLE);
		// Focus moves to the captcha field before the image loads, so the user can type as soon as
		// it appears.
		edtCaptcha.requestFocus();
		loadCaptchaImage();
	}
	
	// 获取验证码图片并显示出来
	private void loadCaptchaImage() {
		// Without a captcha key from the account service no image is fetched, and the current
		// image and loading state stay as they are.
		if (TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey())) {
			return;
		}
		SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {
			
			@Override
			public void onSuccess(GetCaptchaResult result) {
				LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha success");
				// The returned bytes are decoded into a bitmap that replaces the shown image.
				Bitmap bitmap = BitmapFactory.decodeByteArray(result.captchaImage, 0, result.captchaImage.length);
				imgCaptcha.setImageBitmap(bitmap);
			}
			
			@Override
			public void onStart() {
				// Old input is cleared because it was typed for the previous image.
				edtCaptcha.setText("");
				setVerifyCodeLoading(true);
			}
			
			@Override
			public void onFinish() {
				setVerifyCodeLoading(false);
			}
			
			@Override
			public void onFailure(GetCaptchaResult result) {
				LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha fail");
			}
		});
	}
	
	// 设置验证码加载状态
	private void setVerifyCodeLoading(boolean isLoading) {
		// Swaps the image for the spinner; the spinner's background must be an AnimationDrawable
		// or the cast throws ClassCastException.
		if (isLoading) {
			imgCaptcha.setVisibility(View.INVISIBLE);
			imgCaptchaLoading.setVisibility(View.VISIBLE);
			((AnimationDrawable) imgCaptchaLoading.getBackground()).start();
		} else {
			imgCaptcha.setVisibility(View.VISIBLE);
			imgCaptchaLoading.setVisibility(View.INVISIBLE);
			((AnimationDrawable) imgCaptchaLoading.getBackground()).stop();
		}
	}
	
	private void finishWithSuccess() {
		// Sets the activity's finish result to code 0, with the login string as the message and no
		// data.
		Context context = vc.getViewControllerManager().getActivity();
		vc.getViewControllerManager().setFinishActivityCallbackResult(0, context.getString(ResourceHelper.getStringId(context, "bdp_passport_login")), null);
	}
	
	/**
	 * 视图为空时重新生成界面
	 * @return
	 */
	public View getView(){
		// Rebuilds the whole screen only when no view exists yet.
		if(rootView == null){
			initView();
		}
		return rootView;
	}
	
	/**
	 * 获取动态密码倒计时
	 */
	private class ResetVerifyCodeGettingHandler extends CountdownHandler<ViewController> {

		public ResetVerifyCodeGettingHandler(ViewController target) {
			super(target);
		}

		@Override
		protected void onStart(ViewController target) {
			// Shows the starting count of 60 and disables the button so no new request can be sent
			// mid-count.
			btnGetVerifycode.setText(target.getContext().getString(ResourceHelper.getStringId(target.getContext(), "bdp_account_phonereg_verifycode_getting"), 60));
			btnGetVerifycode.setEnabled(false);
		}

		@Override
		protected void onProcess(ViewController target, int timerCount) {
			// Each tick shows 60 minus the tick count, so tick 15 shows 45. At tick 60, or once
			// the activity is finishing, the countdown stops.
			if (timerCount < 60 && !target.getActivity().isFinishing()) {
				btnGetVerifycode.setText(target.getContext().getString(ResourceHelper.getStringId(target.getContext(), "bdp_account_phonereg_verifycode_getting"), 60 - timerCount));
			} else {
				stop();
			}
		}

		@Override
		protected void onStop(ViewController target) {
			// Puts back the re-get label and enables the button again.
			btnGetVerifycode.setText(ResourceHelper.getStringId(target.getContext(), "bdp_account_phonereg_verifycode_reget"));
			btnGetVerifycode.setEnabled(true);
		}
	}
	
	/**
	 * Callbacks for the screen's actions; the instance built in initView does work only in
	 * actionVerifycode.
	 */
	public interface ActionListener {
		void actionClose();
		void actionValid(String phone, String verifyCode);
		void actionVerifycode(String phone, String captcha);
	}

	@Override
	public void onCallback(int resultCode, String resultTitle, Object data) {
		// Result 0 from the web login starts the upgrade, and the phone number passed on here is
		// an empty string.
		if (resultCode == 0) {
			// 通过百度账号登录成功，执行升级
			String phoneNumber = "";
			doUpgrade(phoneNumber);
		} else {
			LogUtils.debug("BaiduPlatformSDK", "pass login fail");
			// Uses the generic login-failure string when no title comes back.
			String errorMsg = null == resultTitle ? vc.getActivity().getString(ResourceHelper.getStringId(vc.getActivity(), "bdp_error_fail_login")) : resultTitle;
			ToastUtils.show(vc.getContext(), errorMsg);
		}
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false does not consume the touch, so the view handles it as usual.
		return false;
	}
}
