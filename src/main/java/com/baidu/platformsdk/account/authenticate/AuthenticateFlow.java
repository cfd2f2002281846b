/*
 * Decides, after login or before payment, whether the user must pass real-name authentication or
 * bind a phone, and reports one outcome to an OnFlowActionListener. start() is the login entry and
 * startSilently() the payment entry. Both set isLoginFlow, which picks the "from" value sent to
 * the server and which branches run. checkAuthenticate reads the switches in ConstantSetting and
 * the current login user. requestAuthenticate then queries the server, and its reply leads to the
 * H5 authentication page, the bind-phone screen or finish(), where a failure can be turned into an
 * open-cashier result when authentication is not mandatory.
 */
package com.baidu.platformsdk.account.authenticate;

import android.os.Bundle;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.BindPhoneUser;
import com.baidu.platformsdk.account.BindPhoneViewController;
import com.baidu.platformsdk.account.authenticate.protocol.AuthenticateResult;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.protocol.ConstantSetting;
import com.baidu.platformsdk.utils.AccountUtils;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.widget.LoadingDialog;

public class AuthenticateFlow {
    private ViewControllerManager viewManager;
    private OnFlowActionListener listener;
    private LoadingDialog loadingDialog;

    /**
     * True for start(), false for startSilently(); it sets the "from" value ("0" or "1") and
     * selects the login branches or the payment branches.
     */
    private boolean isLoginFlow = true;
    /**
     * Copied from the status reply just before showAuthenticateH5 is called, because that method
     * reads the URL from this field and not from a parameter.
     */
    private String authUrl;

    public interface OnFlowActionListener {
        /**
         * Codes passed in this class: 0 with success, 1 when there is no login user or the H5 page
         * is closed, 2 with the server's AuthInfo when the payment path must stop, or the server's
         * own result code and message when the query fails.
         */
        void onFlowEnd(boolean openCashier, int godError, String godMessage);
    }

    public AuthenticateFlow(ViewControllerManager viewManager, OnFlowActionListener listener) {
        this.viewManager = viewManager;
        this.listener = listener;
        // Built from the manager's activity, so viewManager must already have one when the flow is
        // constructed.
        this.loadingDialog = new LoadingDialog(viewManager.getActivity());
    }

    /**
     * The login entry skips the network call when both the login-auth switch and the bind-phone
     * switch are off. checkAuthenticate then tests a different switch, the real-name one.
     */
    public void start() {
        // 判断流程中是否需要实名认证或绑定手机号
        if (!ConstantSetting.getInstance().isLoginAuthOpen() && !ConstantSetting.getInstance().isBindPhoneOpen()) {
            finish(true, 0, null);
        } else {
            isLoginFlow = true;

            checkAuthenticate();
        }
    }

    /**
     * The payment entry has no early switch test of its own and relies on the test in
     * checkAuthenticate.
     */
    public void startSilently() {
        isLoginFlow = false;

        checkAuthenticate();
    }

    private void checkAuthenticate() {
        // 实名制开关和绑定手机号都为关闭状态时，直接结束流程
        if (!ConstantSetting.getInstance().isRealNameAuthOpen() && !ConstantSetting.getInstance().isBindPhoneOpen()) {
            LogUtils.logDebug("BaiduPlatformSDK", "realNameAuthOpen: " + ConstantSetting.getInstance().isRealNameAuthOpen());
            finish(true, 0, null);
        } else {
            final LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
            LogUtils.logDebug("BaiduPlatformSDK", "LoginUser: " + loginUser);
            if (null != loginUser) {
                requestAuthenticate(loginUser);
            } else {
                // A missing login user ends the flow with code 1 and no message. finish() may
                // still report openCashier true when authentication is not mandatory.
                finish(false, 1, null);
            }
        }
    }

    private void requestAuthenticate(final LoginUser loginUser) {
        loadingDialog.loadStatusShow(null);

        // "0" marks the login path and "1" the payment path; showAuthenticateH5 computes the same
        // value again.
        String from = isLoginFlow ? "0" : "1";

        AccountActions.queryAuthenticateStatus(viewManager.getActivity(), loginUser.getAccessToken(), from, new ICallback<AuthenticateResult>() {
            @Override
            public void onCallback(int resultCode, String resultMessage, AuthenticateResult result) {
                // Hidden first inside the callback, so the dialog closes on every branch below,
                // including failures.
                loadingDialog.loadStatusHide();

                if (resultCode == 0 && null != result) {
                    if (ConstantSetting.getInstance().isRealNameAuthOpen()) {
                        // 登录流程
                        if (isLoginFlow) {
                            // 登录需实名且实名状态为0，需要填写真实姓名和身份证号
                            if (ConstantSetting.getInstance().isLoginAuthOpen() && "0".equals(result.getIsRealNameAuth())) {
                                authUrl = result.getRealNameAuthUrl();
                                showAuthenticateH5(loginUser, result.getAuthInfo());
                            } else if (ConstantSetting.getInstance().isBindPhoneOpen()) {
                                // Bind-phone flag "1" asks for a phone check. A null bind-phone
                                // user or one who already has a number ends with success.
                                if ("1".equals(result.getBindPhoneFlag())) {
                                    Bundle bundle = viewManager.getActivity().getIntent().getExtras();
                                    BindPhoneUser bindPhoneUser = AccountActions.getBindPhoneUser(viewManager.getActivity());
                                    if (bindPhoneUser == null) {
                                        finish(true, 0, null);
                                    } else if (!bindPhoneUser.isHasPhoneNum()) {
                                        // The bind-phone screen gets the activity's intent extras.
                                        // finish() is not called on this path, so this flow does
                                        // not call the listener here.
                                        viewManager.showNext(new BindPhoneViewController(viewManager), bundle);
                                    } else {
                                        finish(true, 0, null);
                                    }
                                } else {
                                    finish(true, 0, null);
                                }
                            } else {
                                finish(true, 0, null);
                            }
                        }
                        // 支付流程，实名状态为0时需要填写真实姓名和身份证号
                        else if ("0".equals(result.getIsRealNameAuth())) {
                            authUrl = result.getRealNameAuthUrl();

                            showAuthenticateH5(loginUser, result.getAuthInfo());
                        } else {
                            // On the payment path with authentication already done: "0" ends with
                            // success, and any other value ends with openCashier false, code 2 and
                            // the AuthInfo string.
                            if (result.getIsEnterCashier().equals("0")) {
                                finish(true, 0, null);
                            } else {
                                finish(false, 2, result.getAuthInfo());
                            }
                        }
                    } else {
                        // 登录流程
                        if (isLoginFlow) {
                            if (ConstantSetting.getInstance().isBindPhoneOpen()) {
                                if ("1".equals(result.getBindPhoneFlag())) {
                                    Bundle bundle = viewManager.getActivity().getIntent().getExtras();
                                    BindPhoneUser bindPhoneUser = AccountActions.getBindPhoneUser(viewManager.getActivity());
                                    if (bindPhoneUser == null) {
                                        finish(true, 0, null);
                                    } else if (!bindPhoneUser.isHasPhoneNum()) {
                                        viewManager.showNext(new BindPhoneViewController(viewManager), bundle);
                                    } else {
                                        finish(true, 0, null);
                                    }
                                } else {
                                    finish(true, 0, null);
                                }
                            } else {
                                finish(true, 0, null);
                            }
                        } else {
                            // With real-name switched off, the payment path always ends with
                            // success and the server reply goes unused.
                            finish(true, 0, null);
                        }
                    }
                } else {
                    // Passes the server's result code and message through unchanged. A zero code
                    // with a null result also lands here.
                    finish(false, resultCode, resultMessage);
                }
            }
        });
    }

    private void showAuthenticateH5(LoginUser loginUser, String uuid) {
        String from = isLoginFlow ? "0" : "1";
        AuthenticateH5Controller controller = new AuthenticateH5Controller(viewManager, authUrl, loginUser.getAccessToken(), from,
                new AuthenticateH5Controller.OnActionListener() {
                    @Override
                    public void onClose() {
                        // Closing the H5 page counts as a failure with code 1.
                        finish(false, 1, null);
                    }

                    @Override
                    public void onSuccess(AuthenticateResult result) {
                        // Stores the result before finish() so that later readers of the account
                        // store see the new status.
                        saveAuthResult(result);

                        // 登录流程
                        if (isLoginFlow) {
                            finish(true, 0, null);
                        } else {
                            // This test is on "1", while the pre-check branch tests "0". For "1"
                            // both give code 2, and for "0" both give success.
                            if (result.getIsEnterCashier().equals("1")) {
                                finish(false, 2, result.getAuthInfo());
                            } else {
                                finish(true, 0, null);
                            }
                        }
                    }
                });

        viewManager.showNext(controller, null);
    }

    private void saveAuthResult(AuthenticateResult result) {
        // Stored under the BaiduOauthId. toJson() returns null when IsRealNameAuth is empty.
        AccountUtils.saveAuthenticateResult(viewManager.getActivity(), result.getBaiduOauthId(), result.toJson());
    }
    
    /**
     * The single exit of the flow. When isAuthMandatory() is false, openCashier is forced true but
     * the error code and message still pass through. Example: finish(false, 1, null) with
     * mandatory off calls onFlowEnd(true, 1, null), and with mandatory on it calls
     * onFlowEnd(false, 1, null).
     */
    private void finish(boolean openCashier, int godError, String godMessage) {
        boolean entryMode = ConstantSetting.getInstance().isAuthMandatory();

        // 未强制认证时，流程始终按成功结束
        listener.onFlowEnd(openCashier || !entryMode, godError, godMessage);
    }
}
