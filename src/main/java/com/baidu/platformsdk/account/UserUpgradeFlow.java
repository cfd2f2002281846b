/*
 * Walks a local user through upgrading to a platform account and reports the outcome through the
 * ViewControllerManager. tip91UserToUpgrade or tipDKUserToUpgrade shows the upgrade screen, and
 * its listener either stores a session token (bduss) from an in-screen login or starts
 * oneKeyUpgrade. oneKeyUpgrade binds right away when bduss is already set, or first runs SMS fast
 * registration to get one; bindBaiduAccount then binds and shows a done screen whose OK button
 * sets the activity result. The bduss and userUpgradeViewController fields are shared by these
 * steps. One of the two upgrade prompts must run first, since later callbacks hide that
 * controller's loading status.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.action.ActionTask;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.NetworkUtils;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.FastRegResult;

/**
 * 本地用户升级百度账号业务流程.
 */
public class UserUpgradeFlow {
    /**
     * Passed on from the upgrade prompts; bindBaiduAccount uses the 91 bind only for USER_TYPE_91
     * and the DK bind for any other value.
     */
    private static final int USER_TYPE_DK = 2;
    private static final int USER_TYPE_91 = 1;
    private ViewControllerManager manager;
    private UserUpgradeViewController userUpgradeViewController;
    /**
     * Stays null until the upgrade screen reports a login or fast registration succeeds;
     * oneKeyUpgrade picks its branch by whether this is empty.
     */
    private String bduss;
    private LoginContext loginContext;

    /**
     * bduss starts null, so a new flow's first fast upgrade goes down the SMS registration path
     * unless a login sets a token first.
     */
    public UserUpgradeFlow(ViewControllerManager manager, LoginContext context) {
        this.manager = manager;
        this.loginContext = context;
        this.bduss = null;
    }

    /**
     * 提示本地用户登录百度账号.
     */
    public void tipBaiduLogin() {
        // Empty strings are the fallback when there is no login context or it has no user info.
        String name = "";
        String phone = "";
        if (loginContext != null && loginContext.getUserInfo() != null) {
            name = loginContext.getUserInfo().getUserName();
            phone = loginContext.getUserInfo().getPhone();
        }
        TipBaiduLoginViewController tipBaiduLoginViewController =
                new TipBaiduLoginViewController(manager, name, phone);
        tipBaiduLoginViewController
                .setOnOkClickListener(new TipBaiduLoginViewController.OnOkClickListener() {

                    @Override
                    public void onClick() {
                        // Passing true makes jumpToLoginPage preselect the INDEX_BAIDU tab on the
                        // 91 and DK login pages.
                        jumpToLoginPage(true);
                    }
                });
        manager.showNextWithoutStack(tipBaiduLoginViewController, null);
    }

    /**
     * 91所有者提示升级界面.
     */
    public void tip91UserToUpgrade() {
        TagRecorder.onTag(manager.getActivity(), TagCodes.getTag(12));
        // The field is replaced on each prompt, and the loading calls in oneKeyUpgrade, fastReg
        // and bindBaiduAccount act on this instance.
        userUpgradeViewController = new UserUpgradeViewController(manager);
        userUpgradeViewController
                .setOnUserUpgradeActionListener(new UserUpgradeViewController.OnUserUpgradeActionListener() {

                    @Override
                    public void onLoggedIn(String bduss) {
                        // Keeps the token from the in-screen login, which bindBaiduAccount then
                        // sends to the bind action.
                        UserUpgradeFlow.this.bduss = bduss;
                        bindBaiduAccount(USER_TYPE_91);
                    }

                    @Override
                    public void onFastUpgrade() {
                        oneKeyUpgrade(USER_TYPE_91);
                    }
                });
        manager.showNext(userUpgradeViewController, null);
    }

    /**
     * DK所有者提示升级界面.
     */
    public void tipDKUserToUpgrade() {
        TagRecorder.onTag(manager.getActivity(), TagCodes.getTag(12));
        userUpgradeViewController = new UserUpgradeViewController(manager);
        userUpgradeViewController
                .setOnUserUpgradeActionListener(new UserUpgradeViewController.OnUserUpgradeActionListener() {

                    @Override
                    public void onLoggedIn(String bduss) {
                        UserUpgradeFlow.this.bduss = bduss;
                        bindBaiduAccount(USER_TYPE_DK);
                    }

                    @Override
                    public void onFastUpgrade() {
                        oneKeyUpgrade(USER_TYPE_DK);
                    }
                });
        manager.showNext(userUpgradeViewController, null);
    }

    /**
     * 提示升级完成.
     */
    private void tipUpgradeSuccess(String userName, String phone) {
        TipUpgradeDoneViewController controller = new TipUpgradeDoneViewController(
                manager, userName, phone);
        controller.setOnOkClickListener(new TipUpgradeDoneViewController.OnOkClickListener() {

            @Override
            public void onClick() {
                // Pressing OK on the done screen is the step that sets the finishing result.
                notifyLoginSuccess();
            }
        });
        manager.showNextWithoutStack(controller, null);
    }

    /**
     * 跳转到登录界面.
     */
    private void jumpToLoginPage(boolean canGoBack) {
        ViewController viewController = null;
        Bundle _bundle = new Bundle();
        // App type 2 opens the 91 login page and 1 opens the DK login page; any other value opens
        // the generic page with an empty bundle. When canGoBack is false the bundle is also empty.
        switch (AccountActions.getAppType(manager.getActivity())) {
        case 2:
            // 91游戏
            viewController = new Login91ViewController(manager);
            if (canGoBack) {
                _bundle.putInt(Login91ViewController.BUNDLE_KEY_INDEX, Login91ViewController.INDEX_BAIDU);
            }
            break;
        case 1:
            // DK游戏
            viewController = new LoginDKViewController(manager);
            if (canGoBack) {
                _bundle.putInt(LoginDKViewController.BUNDLE_KEY_INDEX, LoginDKViewController.INDEX_BAIDU);
            }
            break;
        default:
            // 正常游戏
            viewController = new LoginBaiduViewNewControllerFt(manager);
            break;
        }
        manager.showNextWithoutStack(viewController, _bundle);
    }

    /**
     * 一键升级百度账号.
     */
    private void oneKeyUpgrade(int userType) {
        TagRecorder.onTag(manager.getActivity(), TagCodes.getTag(13));
        // Three cases: empty bduss with SMS available starts fast registration; a non-empty bduss
        // binds at once whatever the SMS state; empty bduss with no SMS only shows a toast and
        // never shows the loading status.
        if (TextUtils.isEmpty(bduss)
                && NetworkUtils.canSendSms(manager.getActivity())) {
            // 如果bduss为空，且可以发送短信
            // 发送升级短信
            userUpgradeViewController
                    .loadStatusShow(ResourceHelper
                            .getStringId(manager
                                    .getActivity(),
                                    "bdp_dialog_loading_upgrading"));
            // The task's pre-check runs first: on failure it shows the message and hides the
            // loading status, otherwise execute starts fastReg.
            ActionTask task = new ActionTask(manager.getActivity()) {

                @Override
                protected void onPreActionFail(Context context, int errCode,
                        String msg) {
                    ToastUtils.show(context, msg);
                    userUpgradeViewController.loadStatusHide();
                }

                @Override
                protected void execute(Context context) {
                    // The loading status shown above stays up until fastReg's onFinish hides it.
                    fastReg(userType);
                }
            };

            // 检测可以升级
            AccountActions.executeAction(manager.getActivity(), task);

        } else if (!TextUtils.isEmpty(bduss)) {
            // 已经有bduss
            bindBaiduAccount(userType);
            LogUtils.logClassMessage(this.getClass(), "bduss is not null.");

        } else {
            LogUtils.logClassMessage(this.getClass(), "can't send sms.");
            ToastUtils.show(
                    manager.getActivity(),
                    ResourceHelper.getStringId(manager.getActivity(),
                            "bdp_account_upgrade_fast_can_not_send_sms"));
        }
    }

    /**
     * 发送升级短信.
     *
     * @param userType 升级账号所属人
     */
    private void fastReg(final int userType) {
        // 发送升级短信
        SapiAccountManager.getInstance().getAccountService()
                .fastReg(new SapiCallback<FastRegResult>() {

                    @Override
                    public void onSuccess(FastRegResult fastRegResult) {
                        LogUtils.logMessage(
                                "BaiduPlatformSDK",
                                "pass fastReg success");
                        TagRecorder.onTag(manager.getActivity(), TagCodes.getTag(99));
                        // The token is read from the account manager's session rather than from
                        // fastRegResult; with no session the flow stops at the registration
                        // failure toast and no bind runs.
                        SapiAccount account = SapiAccountManager.getInstance()
                                .getSession();
                        if (account != null) {
                            bduss = account.bduss;
                            bindBaiduAccount(userType);
                        } else {
                            ToastUtils.show(
                                    manager.getActivity(),
                                    ResourceHelper.getStringId(manager.getActivity(),
                                            "bdp_error_fail_register"));
                        }
                    }

                    @Override
                    public void onFailure(FastRegResult fastRegResult) {
                        LogUtils.logMessage(
                                "BaiduPlatformSDK",
                                "pass fastReg fail");
                        // A null result shows no toast, but the failure tag below is still
                        // recorded.
                        if (fastRegResult != null) {
                            ToastUtils.show(manager.getActivity(),
                                    fastRegResult.getResultMsg());
                        }
                        TagRecorder.onTag(manager.getActivity(), TagCodes.getTag(45));
                    }

                    @Override
                    public void onStart() {
                        // do nothing
                    }

                    @Override
                    public void onFinish() {
                        // Runs after either outcome, so the loading status is hidden both on
                        // success and on failure.
                        userUpgradeViewController.loadStatusHide();
                    }
                });
    }

    /**
     * 已经拥有百度账号登录升级接口.
     */
    private void bindBaiduAccount(final int userType) {
        ICallback callback = new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String msg, Object data) {
                // Success needs both code 0 and a LoginContext payload; for example code 0 with
                // null data falls to the failure branch and toasts msg.
                if (resultCode == 0 && data instanceof LoginContext) {
                    LoginContext context = (LoginContext) data;
                    TagRecorder.onTag(manager.getActivity(), TagCodes.getTag(14));
                    // With no user info there is nothing to show on the done screen, so the result
                    // is set right away.
                    if (context.getUserInfo() == null) {
                        notifyLoginSuccess();
                    } else {
                        tipUpgradeSuccess(
                                context.getUserInfo().getUserName(),
                                context.getUserInfo().getPhone());
                    }
                } else {
                    // 错误码不小于1000时打点
                    if (resultCode >= 1000) {
                        // For example code 1001 records this tag and then shows msg, while code
                        // 500 only shows msg.
                        TagRecorder.onTag(manager.getActivity(), TagCodes.getTag(15));
                    }
                    ToastUtils.show(manager.getActivity(), msg);
                }
                // Reached on every outcome; it needs userUpgradeViewController to have been set by
                // one of the upgrade prompts.
                userUpgradeViewController.loadStatusHide();
            }
        };
        // Both bind actions get the same login context, token and callback; only the action chosen
        // differs.
        if (userType == USER_TYPE_91) {
            // 91类型
            AccountActions.bind91Account(
                    manager.getActivity(), loginContext, bduss, callback);
        } else {
            AccountActions.bindDKAccount(
                    manager.getActivity(), loginContext, bduss, callback);
        }
    }

    /**
     * 通知登录成功.
     */
    private void notifyLoginSuccess() {
        Context context = manager.getActivity();
        String msg = context.getString(ResourceHelper.getStringId(context,
                "bdp_passport_login"));
        // Hands the manager result code 0 with the localized login message and no data as the
        // activity's finishing result.
        manager.setFinishActivityCallbackResult(0, msg, null);
    }
}
