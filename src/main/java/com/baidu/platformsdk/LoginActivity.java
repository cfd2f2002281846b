/*
 * Builds the login page stack inside a bare FrameLayout. start() parks the caller's callback in a
 * static field, and onCreate() hands it to a LoginPagesManager, builds the first page by class
 * name and shows it. Resume, rotation, back and destroy go to that manager, and activity results
 * go to whatever listener a page registered. When the pages end with code 0 and the logged-in uid
 * differs from the one at creation, the manager runs the authenticate flow once before really
 * finishing; a failed flow logs out and turns the result into a cancel.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.authenticate.AuthenticateFlow;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.protocol.ProtocolConstants;

/**
 * Hosts the login pages. The first page is the one the SDK's call names, else the auto login when
 * a passport is stored, else the login page. A login that ends well goes through the real-name and
 * bind-phone checks (AuthenticateFlow) before the game gets it.
 */
public class LoginActivity extends Activity {
	static final String AUTO_LOGIN_PAGE = "com.baidu.platformsdk.account.LoginAutoViewController";
	static final String LOGIN_PAGE = "com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt";
	static final String EXTRA_PAGE = "page";
	static final String EXTRA_BUNDLE = "bundle";
	static final String UPGRADE_FROM = "upgrade_from";

	public interface OnActivityResultListener {
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	/**
	 * Handoff slot between start() and onCreate(). onCreate() takes it and clears it, so a stored
	 * callback reaches one activity only.
	 */
	private static ICallback<Object> pendingCallback;

	private ViewControllerManager manager;
	private OnActivityResultListener onActivityResultListener;

	static void start(Context context, ICallback<Object> callback) {
		pendingCallback = callback;
		context.startActivity(BDPlatformSDK.intent(context, LoginActivity.class));
	}

	/** Opens the activity with that page first, shown with the bundle (upgrade_from: its int argument). */
	static void start(Context context, String page, Bundle bundle, ICallback<Object> callback) {
		pendingCallback = callback;
		context.startActivity(BDPlatformSDK.intent(context, LoginActivity.class).putExtra(EXTRA_PAGE, page)
				.putExtra(EXTRA_BUNDLE, bundle));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		setContentView(container);
		ICallback<Object> callback = pendingCallback;
		pendingCallback = null;
		manager = new LoginPagesManager(container, callback);
		String page = getIntent().getStringExtra(EXTRA_PAGE);
		Bundle bundle = getIntent().getBundleExtra(EXTRA_BUNDLE);
		// An explicit page in the intent wins; otherwise firstPageName() picks the auto login or
		// the login page.
		ViewController first = createPage(page != null ? page : firstPageName(this), bundle);
		// A page whose class or constructor could not be used comes back null, and then nothing is
		// shown.
		if (first != null && !isFinishing()) {
			manager.showNext(first, bundle);
		}
	}

	static String firstPageName(Context context) {
		BDPlatformPassportContext passports = BDPlatformPassportContext.getInstance();
		if (ProtocolConstants.cloudGame && ProtocolConstants.cloudLoginEnabled
				|| passports.getAutoLoginPassport(context) != null
				|| passports.getGuestAutoLoginPassport(context) != null) {
			return AUTO_LOGIN_PAGE;
		}
		return LOGIN_PAGE;
	}

	private class LoginPagesManager extends ViewControllerManager {
		/**
		 * Last code passed to setActivityCallbackResult. It starts as a cancel, so pages that
		 * never set a result finish as a cancel.
		 */
		private int code = BDPlatformSDK.LOGIN_CANCEL;
		/**
		 * Set before the flow starts, so the second finishActivity() call from onFlowEnd goes
		 * straight to the real finish.
		 */
		private boolean checked;
		/** The account before these pages: the checks run only after a login of another one made here. */
		private final String before = BDPlatformSDK.getInstance().getLoginUid(LoginActivity.this);

		LoginPagesManager(FrameLayout container, ICallback<Object> callback) {
			super(LoginActivity.this, container, BDPlatformSDK.LOGIN_CANCEL, callback);
		}

		@Override
		public void setActivityCallbackResult(int code, String desc, Object data) {
			this.code = code;
			super.setActivityCallbackResult(code, desc, data);
		}

		@Override
		public void finishActivity() {
			// Example: with no one logged in at creation (before is null), a login with code 0
			// gives a different uid, so the checks run. A non-zero code, or the same uid as
			// before, finishes at once.
			if (code != 0 || checked
					|| TextUtils.equals(BDPlatformSDK.getInstance().getLoginUid(LoginActivity.this), before)) {
				super.finishActivity();
				return;
			}
			checked = true;
			new AuthenticateFlow(this, new AuthenticateFlow.OnFlowActionListener() {
				@Override
				public void onFlowEnd(boolean passed, int error, String message) {
					if (!passed) {
						// A failed check does not leave the new login in place: it is logged out,
						// and the game sees a cancel with the flow's message.
						BDPlatformPassportContext.getInstance().logout(LoginActivity.this);
						setActivityCallbackResult(BDPlatformSDK.LOGIN_CANCEL, message, null);
					}
					finishActivity();
				}
			}).start();
		}
	}

	/** The pages are built by name: they belong to the account screens. */
	private ViewController createPage(String name, Bundle bundle) {
		try {
			// With this key the (manager, int) constructor is used and the key's value is the int;
			// otherwise the (manager) constructor is used.
			if (bundle != null && bundle.containsKey(UPGRADE_FROM)) {
				return (ViewController) Class.forName(name).getConstructor(ViewControllerManager.class, int.class)
						.newInstance(manager, bundle.getInt(UPGRADE_FROM));
			}
			return (ViewController) Class.forName(name).getConstructor(ViewControllerManager.class)
					.newInstance(manager);
		} catch (Exception e) {
			return null;
		}
	}

	public ViewControllerManager getViewControllerManager() {
		return manager;
	}

	public void setOnActivityResultListener(OnActivityResultListener listener) {
		onActivityResultListener = listener;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (onActivityResultListener != null) {
			onActivityResultListener.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		manager.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		manager.onScreenOrientationChanged();
	}

	@Override
	public void onBackPressed() {
		// Back goes only to the manager; the default finish is not called here.
		manager.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		manager.onDestroy();
		super.onDestroy();
	}
}
