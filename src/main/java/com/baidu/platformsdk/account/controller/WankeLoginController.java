/*
 * Shows a single login button that starts an authorization through KkAuthManager and turns a
 * successful result into an account login. Auth code 0 passes its message to
 * AccountActions.loginWithWankeCode. A result of 0 then hands the returned LoginUser to
 * NotBaiduAccountConvert2BaiduFlow, result 95 goes to AccountForbiddenProcessor, and any other
 * result is shown as a toast. Auth code 1 checks the helper app's install state and version, and
 * opens the download view through the owning controller when the app is missing or too old.
 */
package com.baidu.platformsdk.account.controller;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
import com.baidu.platformsdk.account.NotBaiduAccountConvert2BaiduFlow;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.AppInstallUtils;
import com.baidu.platformsdk.account.util.ForbiddenCallback;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.kkauth.KkAuthCallback;
import com.baidu.platformsdk.kkauth.KkAuthManager;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ToastUtils;

public class WankeLoginController implements View.OnClickListener {
    private LinearLayout loginButton;
    private final boolean autoSelect;
    private View rootView;
    private final ViewController viewController;

    /**
     * viewController is read at once to inflate the layout, so it must be non-null here.
     */
    public WankeLoginController(ViewController viewController, boolean autoSelect) {
        this.viewController = viewController;
        this.autoSelect = autoSelect;
        initView();
    }

    private void initView() {
        Context context = this.viewController.getContext();
        this.rootView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "bdp_controller_account_login_wanke"), null);
        this.loginButton = (LinearLayout) this.rootView.findViewById(ResourceHelper.getViewId(context, "btnLogin"));
        bindListener();
    }

    /**
     * The button is optional in the layout; without it, no click can start a login.
     */
    private void bindListener() {
        if (this.loginButton != null) {
            this.loginButton.setOnClickListener(this);
        }
    }

    /**
     * rootView is set in the constructor, so this rebuilds only if it is null.
     */
    public View getView() {
        if (this.rootView == null) {
            initView();
        }
        return this.rootView;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Each click starts a new authorization against the current activity, and the outcome
        // arrives in the callback below.
        KkAuthManager.authLogin(this.viewController.getActivity(), "YOUR_KK_APP_ID", "super", "code", new KkAuthCallback() { // from class: com.baidu.platformsdk.account.controller.WankeLoginController.1
            @Override // com.baidu.platformsdk.kkauth.KkAuthCallback
            public void onCallback(int code, String msg) {
                switch (code) {
                    // Success: msg carries the value that is exchanged for an account login.
                    case 0:
                        if (WankeLoginController.this.viewController == null) {
                            return;
                        }
                        Log.i("majia", "onCallback");
                        AccountActions.loginWithWankeCode(WankeLoginController.this.viewController.getContext(), msg, new ICallback<Object>() { // from class: com.baidu.platformsdk.account.controller.WankeLoginController.1.1
                            @Override // com.baidu.platformsdk.ICallback
                            public void onCallback(int resultCode, String resultDesc, Object extraData) {
                                LogUtils.debug("result", "resultCode===" + resultCode);
                                LogUtils.debug("result", "resultDesc===" + resultDesc);
                                if (WankeLoginController.this.viewController == null) {
                                    return;
                                }
                                // The loading status is hidden before any branch, so it closes on
                                // success, restriction and error alike.
                                WankeLoginController.this.viewController.loadStatusHide();
                                if (resultCode == 0) {
                                    // Result 0 guarantees extraData is a LoginUser for this cast.
                                    LoginUser loginUser = (LoginUser) extraData;
                                    new NotBaiduAccountConvert2BaiduFlow(WankeLoginController.this.viewController.getViewControllerManager(), loginUser).convert2Baidu();
                                } else if (resultCode == 95) {
                                    AccountForbiddenProcessor.handle(WankeLoginController.this.viewController.getContext(), resultDesc, new ForbiddenCallback() { // from class: com.baidu.platformsdk.account.controller.WankeLoginController.1.1.1
                                        @Override // com.baidu.platformsdk.account.util.ForbiddenCallback
                                        public void onCallback() {
                                        }
                                    });
                                } else {
                                    ToastUtils.show(WankeLoginController.this.viewController.getContext(), resultDesc);
                                }
                            }
                        });
                        return;
                    // Failure: if the package is installed with a version code above 1, only the
                    // message from the auth step is shown. An older install shows a fixed message
                    // and a missing install shows none; both then open the download view when the
                    // owner is a LoginBaiduViewNewControllerFt.
                    case 1:
                        if (WankeLoginController.this.viewController != null) {
                            if (AppInstallUtils.isInstalled(WankeLoginController.this.viewController.getContext(), "com.kk.bridetra")) {
                                if (AppInstallUtils.getVersionCode(WankeLoginController.this.viewController.getContext(), "com.kk.bridetra") > 1) {
                                    ToastUtils.showLong(WankeLoginController.this.viewController.getContext(), msg);
                                    return;
                                }
                                ToastUtils.showLong(WankeLoginController.this.viewController.getContext(), "玩刻版本过低");
                                if (WankeLoginController.this.viewController instanceof LoginBaiduViewNewControllerFt) {
                                    ((LoginBaiduViewNewControllerFt) WankeLoginController.this.viewController).selectWankeDownload();
                                    return;
                                }
                                return;
                            }
                            if (WankeLoginController.this.viewController instanceof LoginBaiduViewNewControllerFt) {
                                ((LoginBaiduViewNewControllerFt) WankeLoginController.this.viewController).selectWankeDownload();
                                return;
                            }
                            return;
                        }
                        return;
                    // Other auth codes are ignored.
                    default:
                        return;
                }
            }
        });
    }
}
