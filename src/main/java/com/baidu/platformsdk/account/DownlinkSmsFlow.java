/*
 * Drives the SMS sign-up and sign-in screens and turns a registered or verified phone number into
 * a platform login. smsLogin shows the code-entry controller, whose listener calls getVerifycode
 * and doReg. If the number already has an account, jumpToValidView swaps in a dynamic-password
 * controller backed by getValidVerifycode and doValid. Both paths end in doBaiduLogin, which
 * reports progress on smsViewController, so smsLogin must have run first. Closing either screen
 * hands control to jumpToLoginView.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.ForbiddenCallback;
import com.baidu.platformsdk.action.ActionTask;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.DynamicPwdLoginCallback;
import com.baidu.sapi2.callback.GetDynamicPwdCallback;
import com.baidu.sapi2.callback.GetRegCodeCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.PhoneRegDTO;
import com.baidu.sapi2.result.DynamicPwdLoginResult;
import com.baidu.sapi2.result.GetDynamicPwdResult;
import com.baidu.sapi2.result.GetRegCodeResult;
import com.baidu.sapi2.result.PhoneRegResult;

/**
 * 手机号注册流程
 */
public class DownlinkSmsFlow {
    /**
     * Used to show every screen of the flow and to deliver the final result.
     */
    private ViewControllerManager manager;
    /**
     * Set only by smsLogin. doBaiduLogin uses it on both the sign-up and the dynamic-password
     * path.
     */
    private DownlinkSmsViewController smsViewController;
    /**
     * Set only by jumpToValidView. Its listener is the only caller of getValidVerifycode and
     * doValid, so it is never null there.
     */
    private DownlinkSmsValidViewController smsValidViewController;

    public DownlinkSmsFlow(ViewControllerManager manager) {
        this.manager = manager;
    }

    /**
     *  短信登录入口
     */
    public void smsLogin() {
        // The listener routes each screen action back into this flow's private steps.
        smsViewController = new DownlinkSmsViewController(manager, new DownlinkSmsViewController.ActionListener() {

            @Override
            public void actionVerifycode(String phone) {
                getVerifycode(phone);
            }

            @Override
            public void actionReg(String phone, String regCode) {
                doReg(phone, regCode);
            }

            @Override
            public void actionClose() {
                jumpToLoginView();
            }
        });
        // The controller is shown only if the pre-action check passes. On failure the error is
        // toasted, any loading indicator is cleared and the screen stays unshown.
        ActionTask actionTask = new ActionTask(smsViewController.getContext()) {

            @Override
            protected void onPreActionFail(Context context, int errorCode, String errorMsg) {
                ToastUtils.showToast(context, errorMsg);
                //hide load status
                smsViewController.loadStatusHide();
            }

            @Override
            protected void execute(Context context) {
                // 显示时不加入栈中
                manager.showNextWithoutStack(smsViewController, null);
            }
        };

        AccountActions.runAction(smsViewController.getContext(), actionTask);
    }

    /**
     * 获取手机的验证码
     */
    private void getVerifycode(final String phoneNumber) {
        // An empty number never reaches the account service.
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showToast(manager.getActivity(), ResourceHelper.getStringId(manager.getActivity(), "bdp_error_empty_phone_no"));
            return;
        }

        // The countdown starts in onStart and is stopped again on failure, so the user can request
        // a new code. It keeps running on success.
        SapiAccountManager.getInstance().getAccountService().getRegCode(new GetRegCodeCallback() {

            @Override
            public void onSuccess(GetRegCodeResult result) {
                //验证码发送成功
                ToastUtils.showToast(manager.getActivity(),
                        ResourceHelper.getStringId(manager.getActivity(), "bdp_account_phonereg_sent_verifycode"));
            }

            @Override
            public void onFailure(GetRegCodeResult result) {
                //验证码发送失败
                LogUtils.error("BaiduPlatformSDK", "pass send verifycode failed. result: " + result.getResultCode() + ", " + result.getResultMsg());
                ToastUtils.showToast(manager.getActivity(), result.getResultMsg());
                smsViewController.stopCountdown();
            }

            @Override
            public void onStart() {
                smsViewController.startCountdown();
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onPhoneNumberExist(GetRegCodeResult result) {
                //手机号存在
                ToastUtils.showToast(manager.getActivity(),
                        ResourceHelper.getStringId(manager.getActivity(), "bdp_account_phonereg_phone_exist_toast"));
                // An existing number cannot register, so the flow switches to dynamic-password
                // login for the same number instead of failing.
                jumpToValidView(phoneNumber);
            }
        }, phoneNumber);
    }

    /**
     * Registers the phone number with the SMS code. The phone is checked before the code, so only
     * one toast is shown per attempt.
     */
    private void doReg(final String phone, String verifycode) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(manager.getActivity(), ResourceHelper.getStringId(manager.getActivity(), "bdp_error_empty_phone_no"));
            return;
        } else if (TextUtils.isEmpty(verifycode)) {
            ToastUtils.showToast(manager.getActivity(), ResourceHelper.getStringId(manager.getActivity(), "bdp_error_empty_verifycode"));
            return;
        }

        PhoneRegDTO dto = new PhoneRegDTO();
        // Asks for a password-less account: the phone plus SMS code is the only credential sent.
        dto.noPwd = true;
        dto.phoneNumber = phone;
        dto.regCode = verifycode;

        SapiCallback callback = new SapiCallback<PhoneRegResult>() {
            @Override
            public void onSuccess(PhoneRegResult result) {
                LogUtils.info("BaiduPlatformSDK", "pass login success");
                //账户创建成功
                TagRecorder.onTag(manager.getActivity(), TagCodes.getTag(78));
                // Registration alone does not sign the user in here; the session created by the
                // account service is exchanged in doBaiduLogin.
                doBaiduLogin(phone);
            }

            @Override
            public void onStart() {
                // The loading dialog opened here is closed in onFinish, whatever the outcome.
                smsViewController.loadStatusShow(ResourceHelper.getStringId(smsViewController.getContext(),
                        "bdp_dialog_loading_account_create"));
            }

            @Override
            public void onFinish() {
                smsViewController.loadStatusHide();
            }

            @Override
            public void onFailure(PhoneRegResult result) {
                LogUtils.error("BaiduPlatformSDK", "pass phone reg failed. result: " + result.getResultCode() + ", " + result.getResultMsg());
                ToastUtils.showToast(smsViewController.getContext(), result.getResultMsg());
            }
        };
        SapiAccountManager.getInstance().getAccountService().phoneReg(callback, dto);
    }

    /**
     * Requests a dynamic password by SMS, passing the captcha text the user typed, which may be
     * empty.
     */
    private void getValidVerifycode(final String phoneNumber, String captcha) {
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showToast(manager.getActivity(), ResourceHelper.getStringId(manager.getActivity(), "bdp_error_empty_phone_no"));
            return;
        }

        SapiAccountManager.getInstance().getAccountService().getDynamicPwd(new GetDynamicPwdCallback() {
            @Override
            public void onSuccess(GetDynamicPwdResult result) {
                ToastUtils.showToast(manager.getActivity(),
                        ResourceHelper.getStringId(manager.getActivity(), "bdp_account_phonereg_sent_verifycode"));
                // Success clears captcha mode, so a later request goes out without one.
                smsValidViewController.hideCaptcha();
            }

            @Override
            public void onFailure(GetDynamicPwdResult result) {
                // Result code 6 is one of the two paths into captcha mode; the other is
                // onCaptchaRequired. The null checks let a failure with no result still reset the
                // countdown.
                if (result != null && result.getResultCode() == 6) {
                    smsValidViewController.requireCaptcha();
                }
                if (result != null) {
                    LogUtils.error("BaiduPlatformSDK", "pass send valid verifycode failed. result: " + result.getResultCode() + ", " + result.getResultMsg());
                    ToastUtils.showToast(smsValidViewController.getContext(), result.getResultMsg());
                }
                smsValidViewController.stopCountdown();
            }

            @Override
            public void onStart() {
                smsValidViewController.startCountdown();
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onCaptchaRequired(GetDynamicPwdResult result) {
                smsValidViewController.requireCaptcha();
                smsValidViewController.stopCountdown();
            }
        }, phoneNumber, captcha);
    }

    /**
     * Signs in with the phone number and the SMS dynamic password; both must be non-empty.
     */
    private void doValid(final String phoneNumber, String validCode) {
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showToast(manager.getActivity(), ResourceHelper.getStringId(manager.getActivity(), "bdp_error_empty_phone_no"));
            return;
        } else if (TextUtils.isEmpty(validCode)) {
            ToastUtils.showToast(manager.getActivity(), ResourceHelper.getStringId(manager.getActivity(), "bdp_error_empty_verifycode"));
            return;
        }

        DynamicPwdLoginCallback callback = new DynamicPwdLoginCallback() {

            @Override
            public void onSuccess(DynamicPwdLoginResult result) {
                doBaiduLogin(phoneNumber);
            }

            @Override
            public void onStart() {
                // No message resource is given, so the default loading text is shown.
                smsValidViewController.loadStatusShow(null);
            }

            @Override
            public void onFinish() {
                smsValidViewController.loadStatusHide();
            }

            @Override
            public void onFailure(DynamicPwdLoginResult result) {
                LogUtils.error("BaiduPlatformSDK", "pass sms login failed. result: "
                        + result.getResultCode() + ", "
                        + result.getResultMsg());
                ToastUtils.showToast(smsValidViewController.getContext(), result.getResultMsg());
            }
        };
        SapiAccountManager.getInstance().getAccountService().dynamicPwdLogin(callback, phoneNumber, validCode);
    }

    /**
     * Shown without pushing onto the stack, like the first screen, so the two screens replace each
     * other rather than stacking.
     */
    private void jumpToValidView(String phoneNumber) {
        //显示手机号登录页
        smsValidViewController = new DownlinkSmsValidViewController(manager, phoneNumber, new DownlinkSmsValidViewController.ActionListener() {

            @Override
            public void actionVerifycode(String phoneNumber, String verifyCode) {
                getValidVerifycode(phoneNumber, verifyCode);
            }

            @Override
            public void actionValid(String phoneNumber, String vcode) {
                doValid(phoneNumber, vcode);
            }

            @Override
            public void actionClose() {
                jumpToLoginView();
            }
        });

        // 显示时不加入栈中
        manager.showNextWithoutStack(smsValidViewController, null);
    }

    /**
     * Picks the login screen from the stored login type: 0, 1 and 2 each map to one controller.
     * Any other value shows nothing, leaving the current screen in place.
     */
    private void jumpToLoginView() {
        switch (AccountActions.getLoginType(manager.getActivity())) {
            case 0: {
                manager.showNextWithoutStack(new LoginBaiduViewNewControllerFt(manager), null);
                break;
            }
            case 1: {
                manager.showNextWithoutStack(new LoginDKViewController(manager), null);
                break;
            }
            case 2: {
                manager.showNextWithoutStack(new Login91ViewController(manager), null);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Reads the "bduss" value from the account session and passes it with the phone to the
     * platform login.
     */
    private void doBaiduLogin(String phone) {
        smsViewController.loadStatusShow(ResourceHelper.getStringId(smsViewController.getContext(),
                "bdp_dialog_loading_account_created_login"));
        String bduss = SapiAccountManager.getInstance().getSession("bduss");
        AccountActions.baiduLogin(smsViewController.getContext(), phone, bduss, new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultMsg, Object extraInfo) {
                // The dialog is hidden before branching, so every outcome clears it.
                smsViewController.loadStatusHide();
                if (resultCode == 0) {
                    finishWithSuccess();
                } else if (resultCode == 95) {
                    // 账号被封禁
                    AccountForbiddenProcessor.process(smsViewController.getContext(), resultMsg, new ForbiddenCallback() {
                        @Override
                        public void onCallback() {
                        }
                    });
                } else {
                    ToastUtils.showToast(smsViewController.getContext(), resultMsg);
                }
            }
        });
    }

    /**
     * Reports success to the hosting activity: code 0 with the localized login description and no
     * extra data.
     */
    private void finishWithSuccess() {

        Context context = manager.getActivity();
        String resultDesc = context.getString(ResourceHelper.getStringId(context, "bdp_passport_login"));

        manager.setFinishActivityCallbackResult(0, resultDesc, null);
    }

}
