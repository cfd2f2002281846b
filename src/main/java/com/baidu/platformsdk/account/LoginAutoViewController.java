/*
 * Drives the loading screen shown while a login runs, then routes to whatever follows from the
 * result. onInitView picks one of two paths. In the first, exeCloudLogin polls on a background
 * thread for a cloud access token and submits it. In the second, exeAutoLogin submits a stored
 * passport's token, through the guest or the normal call, and records analytics for each login
 * type. Both paths report through a LoginDelayHandler, which holds back onTimeUp until at least
 * one second after the handler was created; the outcome then finishes the activity, starts a
 * follow-up flow, or replaces this page with the manual login page. onDestory stops polling and
 * cancels any pending request.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.operationsdk.BDGameSDK;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.cloudGame.CloudGameConfig;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.ForbiddenCallback;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.action.ActionTask;
import com.baidu.platformsdk.action.CancellableAction;
import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.StatRecorder;
import com.baidu.platformsdk.utils.ToastUtils;

import java.util.Hashtable;

/**
 * 自动登陆的界面及流程控制
 */
public class LoginAutoViewController extends ViewController {

    public LoginAutoViewController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    /** 账户信息的布局 */
    private LinearLayout lin_account;

    /** 给用户的提示语，加载几种登陆方式 */
    private TextView txt_login_type;

    /** 显示"*用户"账户 */
    private TextView txt_account;

    /** 显示正在加载中 */
    private TextView txt_now_logining;

    /** 发起自动login action的action，用于controller退出时取消接口请求 */
    private CancellableAction action;

    /**
     * Set only by the cloud path, and read by CloudRunnable's UI-thread callbacks; exeAutoLogin
     * declares a local variable of the same name that shadows it.
     */
    private LoginDelayHandler delayHandler;

    private Context mContext;
    /**
     * The polling thread currently allowed to run: CloudRunnable stops once this no longer matches
     * its own thread, so replacing or nulling the field retires an older loop. It is volatile so a
     * change made on the UI thread is seen by the worker.
     */
    private volatile Thread mThread;
    /**
     * Counter advanced by CloudRunnable, 3000 per pass; polling gives up at 6000, and it is reset
     * to 0 before each retry.
     */
    private int mTimer = 0;
    /**
     * Keeps the poll loop running; it is cleared when a token is found, on timeout and in
     * onDestory, and set again before a retry.
     */
    private volatile boolean flag = true;

    @Override
    protected View onCreateView(Activity activity) {
        mContext = activity;
        View view = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_login_auto"), null);
        lin_account = (LinearLayout) view.findViewById(ResourceUtils.getId(activity, "lin_account"));
        txt_login_type = (TextView) view.findViewById(ResourceUtils.getId(activity, "txt_login_type"));
        txt_account = (TextView) view.findViewById(ResourceUtils.getId(activity, "txt_account"));
        txt_now_logining = (TextView) view.findViewById(ResourceUtils.getId(activity, "txt_now_logining"));
        return view;
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        // The page runs the login it shows: the cloud host's in a cloud game, else the stored one.
        if (ProtocolConstants.cloudGame && ProtocolConstants.cloudLoginEnabled) {
            exeCloudLogin();
            return;
        }
        // When there is no stored auto-login passport, the guest passport is used instead.
        BDPlatformPassport passport = BDPlatformPassportContext.getInstance().getAutoLoginPassport(activity);
        exeAutoLogin(passport != null ? passport : BDPlatformPassportContext.getInstance().getGuestAutoLoginPassport(activity));
    }

    /**
     * 在loading界面显示一直"设备正在加载中"
     */
    public void switchToNormalLoading() {
        lin_account.setVisibility(View.INVISIBLE);
        txt_now_logining.setText(ResourceUtils.getStringId(getContext(), "bdp_account_autologin_now_loading"));
    }

    /**
     * 在loading界面显示正在以X用户身份登陆
     */
    private void switchToLoginLoading() {
        lin_account.setVisibility(View.VISIBLE);
        txt_now_logining.setText(ResourceUtils.getStringId(getContext(), "bdp_account_autologin_now_logining"));
    }

    /**
     * @param account 若不为空则进行显示
     */
    public void switchToOldLoginLoading(int loginStyle, String account,
            CancellableAction action) {
        // An empty account leaves the account row as it is; loginStyle 2 and 1 each choose a type
        // label, and any other value leaves txt_login_type unchanged.
        if (!TextUtils.isEmpty(account)) {
            lin_account.setVisibility(View.VISIBLE);
            txt_account.setText(account);
        }

        if (2 == loginStyle) {
            txt_login_type.setText(ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_91"));
        } else if (1 == loginStyle) {
            txt_login_type.setText(ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_dk"));
        }
        txt_now_logining.setText(ResourceUtils.getStringId(getContext(), "bdp_account_autologin_now_logining"));

        // The action is kept so that onDestory can cancel the request it started.
        this.action = action;
    }

    /**
     * 在loading界面显示正在SSO登录
     */
    private void switchToSSOLoginLoading() {
        int msg = ResourceUtils.getStringId(getContext(), "bdp_sso_login_title");
        lin_account.setVisibility(View.VISIBLE);
        txt_login_type.setVisibility(View.VISIBLE);
        txt_login_type.setText(msg);
        txt_account.setVisibility(View.GONE);
        txt_now_logining.setText(ResourceUtils.getStringId(getContext(), "bdp_sso_login_loading"));
    }

    /**
     * @param result 登陆记录
     */
    public void exeAutoLogin(final BDPlatformPassport result) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put("actionname", "autologin");
        BiRecorder.record("sdkvdetail", table);
        StatRecorder.getInstance(getActivity()).onEvent("autologin");

        // The handler is created before the request is sent, so its one-second minimum is measured
        // from the start of this attempt.
        final LoginDelayHandler delayHandler = new LoginDelayHandler() {

            @Override
            protected void onTimeUp(final int resultCode, final String resultDesc,
                    final Object data) {
                if (resultCode == 0) { // 登陆成功
                    Hashtable<String, String> table = new Hashtable<String, String>();
                    table.put("actionname", "autologin_success");
                    BiRecorder.record("sdkvdetail", table);
                    StatRecorder.getInstance(getActivity()).onEvent("autologin_success");
                    // Login types 2, 0 and 1 each have their own success event, and every other
                    // type records the "variety" event; a guest success is recorded as well, on
                    // top of this.
                    switch (result.getAutoLoginToken().getLoginType()) {
                        case 2:
                            // 末次登录91
                            StatRecorder.getInstance(getActivity()).onEvent("autologin_91_success");
                            break;
                        case 0:
                            // 末次登录百度
                            table = new Hashtable<String, String>();
                            table.put("actionname", "autologin_baidu_success");
                            BiRecorder.record("sdkvdetail", table);
                            StatRecorder.getInstance(getActivity()).onEvent("autologin_baidu_success");
                            break;
                        case 1:
                            // 末次登录多酷
                            table = new Hashtable<String, String>();
                            table.put("actionname", "autologin_bridetra_success");
                            BiRecorder.record("sdkvdetail", table);
                            StatRecorder.getInstance(getActivity()).onEvent("autologin_bridetra_success");
                            break;
                        default:
                            table = new Hashtable<String, String>();
                            table.put("actionname", "autologin_variety_success");
                            BiRecorder.record("sdkvdetail", table);
                            StatRecorder.getInstance(getActivity())
                                    .onEvent("autologin_variety_success");
                            break;
                    }
                    if (result.isGuest()) {
                        table = new Hashtable<String, String>();
                        table.put("actionname", "autologin_guest_success");
                        BiRecorder.record("sdkvdetail", table);
                        StatRecorder.getInstance(getActivity()).onEvent("autologin_guest_success");
                    }

                    // Only login type 0 finishes the activity directly. Every other type hands the
                    // LoginUser carried in data to NotBaiduAccountConvert2BaiduFlow.
                    if (result.getAutoLoginToken().getLoginType() == 0) {
                        setFinishActivityCallbackResult(resultCode, resultDesc, null);
                    } else {
                        NotBaiduAccountConvert2BaiduFlow flow = new NotBaiduAccountConvert2BaiduFlow(
                                getViewControllerManager(), (LoginUser) data);
                        flow.convert2Baidu();
                    }
                } else if (resultCode == 36100 && data instanceof LoginContext) {
                    // 判断非百度用户
                    LoginContext ctx = (LoginContext) data;
                    UserUpgradeFlow flow = new UserUpgradeFlow(getViewControllerManager(), ctx);
                    flow.tipBaiduLogin();
                } else if (resultCode == 95) {
                    // For code 95, AccountForbiddenProcessor handles resultDesc, and the manual
                    // login page is shown only when its callback fires.
                    AccountForbiddenProcessor.process(getActivity(), resultDesc, new ForbiddenCallback() {
                        @Override
                        public void onCallback() {
                            showNextManulaLoginView();
                        }
                    });
                } else {
                    // Every other result shows the manual login page plus a toast; an empty
                    // description falls back to the default failure string.
                    showNextManulaLoginView();
                    if (TextUtils.isEmpty(resultDesc)) {
                        ToastUtils.show(getContext(),
                                ResourceUtils.getStringId(getContext(), "bdp_account_autologin_fail"));
                    } else {
                        ToastUtils.show(getContext(), resultDesc);
                    }
                }
            }

        };

        switchToLoginLoading();

        txt_account.setText(result.getObfuscatedAccountName());
        // tipMsg stays 0 for types outside 0 to 2 unless the passport is a guest, and then the
        // label keeps the text it already had.
        int tipMsg = 0;
        switch (result.getAutoLoginToken().getLoginType()) {
            case 2:
                tipMsg = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_91");
                StatRecorder.getInstance(getActivity()).onEvent("autologin_91");
                break;
            case 0:
                tipMsg = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_baidu");
                table = new Hashtable<String, String>();
                table.put("actionname", "autologin_baidu");
                BiRecorder.record("sdkvdetail", table);
                StatRecorder.getInstance(getActivity()).onEvent("autologin_baidu");
                break;
            case 1:
                tipMsg = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_dk");
                table = new Hashtable<String, String>();
                table.put("actionname", "autologin_bridetra");
                BiRecorder.record("sdkvdetail", table);
                StatRecorder.getInstance(getActivity()).onEvent("autologin_bridetra");
                break;
            default:
                table = new Hashtable<String, String>();
                table.put("actionname", "autologin_variety");
                BiRecorder.record("sdkvdetail", table);
                StatRecorder.getInstance(getActivity()).onEvent("autologin_variety");
                break;
        }

        if (result.isGuest()) {
            tipMsg = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_guest");
            table = new Hashtable<String, String>();
            table.put("actionname", "autologin_guest");
            BiRecorder.record("sdkvdetail", table);
            StatRecorder.getInstance(getActivity()).onEvent("autologin_guest");
        }

        if (tipMsg != 0) {
            txt_login_type.setText(tipMsg);
        }

        // Guest passports go through guestAutoLogin and others through autoLogin; both feed the
        // result to the delay handler, and both keep the returned action so it can be cancelled.
        if (result.isGuest()) {
            action = AccountActions.guestAutoLogin(getContext(), null, result.getAutoLoginToken(),
                    new ICallback<Object>() {
                        @Override
                        public void onCallback(int resultCode, String resultDesc, Object data) {
                            delayHandler.onLoginDone(resultCode, resultDesc, data);
                        }
                    });
        } else {
            action = AccountActions.autoLogin(getContext(), null, result.getAutoLoginToken(),
                    new ICallback<Object>() {
                        @Override
                        public void onCallback(int resultCode, String resultDesc, Object data) {
                            delayHandler.onLoginDone(resultCode, resultDesc, data);
                        }
                    });
        }
    }

    /**
     * 显示下一个手动登陆界面。通常为自动登陆失败后进行。
     */
    private void showNextManulaLoginView() {
        // The manual login page is opened from inside an ActionTask run by
        // AccountActions.runAction; if its pre-action step fails, onPreActionFail shows the
        // description as a toast.
        ActionTask task = new ActionTask(mContext) {

            @Override
            protected void onPreActionFail(Context context, int resultCode, String resultDesc) {
                ToastUtils.show(context, resultDesc);
            }

            @Override
            protected void execute(Context context) {
                showManulaLoginView();
            }

        };
        AccountActions.runAction(mContext, task);
    }

    /**
     * 显示手动登陆界面
     */
    private void showManulaLoginView() {
        TagRecorder.onTag(getActivity(), TagCodes.getCode(2)); // 登录界面
        showNextWithoutStackFromController(new LoginBaiduViewNewControllerFt(
                getViewControllerManager()), null);
    }

    @Override
    protected void onDestory() {
        super.onDestory();
        // Clearing flag and mThread ends CloudRunnable at its next loop check, and the cancel call
        // drops the login request still in flight.
        flag = false;
        mThread = null;
        cancelPendingRequest();
    }

    private void cancelPendingRequest() {
        if (action != null) {
            action.cancel();
            action = null;
        }
    }

    // ++++++++++++++++++++++++++++++保存云游戏的数据+++++++++++++++++++++++++++++++++++++++++++++++
    private String mAccessToken;
    /**
     * Counts consecutive -1001 results on the cloud path; it is reset to 0 on success, on any
     * other error, and after giving up.
     */
    private int FAIL_COUNT;

    public void exeCloudLogin() {
        switchToLoginLoading();
        getCloudGameUserInfo();
        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put("actionname", "cloud_login");
        BiRecorder.record("sdkvdetail", table);
        StatRecorder.getInstance(getActivity()).onEvent("cloud_login");
    }

    private void getCloudGameUserInfo() {
        // Stored in the field rather than a local, because CloudRunnable reports timeouts and
        // server results through it.
        delayHandler = new LoginDelayHandler() {

            @Override
            protected void onTimeUp(final int resultCode, final String resultDesc, Object data) {
                if (resultCode == 0) {
                    FAIL_COUNT = 0;
                    setFinishActivityCallbackResult(resultCode, resultDesc, null);
                } else if (resultCode == -1001) {
                    FAIL_COUNT++;
                    if (FAIL_COUNT >= 2) {
                        ProtocolConstants.setCloudLoginEnabled(false);
                        showNextManulaLoginView();
                        FAIL_COUNT = 0;
                    } else {
                        boolean ret = BDGameSDK.getInstance(mContext).requestAuth();
                        if (ret) {
                            flag = true;
                            mTimer = 0;
                            // Assigning the new thread to mThread also makes any earlier loop
                            // still running stop at its next check.
                            mThread = new Thread(new CloudRunnable());
                            mThread.start();
                            LogUtils.log("BaiduPlatformSDK", "cloud game :" + getContext()
                                    .getString(ResourceUtils.getStringId(getContext(), "bdp_get_userinfo_fail")));
                        } else {
                            // When requestAuth returns false there is no retry: cloud login is
                            // switched off at once and the manual page is shown.
                            ProtocolConstants.setCloudLoginEnabled(false);
                            showNextManulaLoginView();
                            FAIL_COUNT = 0;
                        }
                    }
                } else {
                    // Any other failure shows a toast, writes a log line, and finishes the
                    // activity with the error code instead of falling back to the manual page.
                    FAIL_COUNT = 0;
                    if (TextUtils.isEmpty(resultDesc)) {
                        ToastUtils.show(getContext(),
                                ResourceUtils.getStringId(getContext(), "bdp_get_userinfo_fail"));
                    } else {
                        ToastUtils.show(getContext(), resultDesc);
                    }
                    LogUtils.log("BaiduPlatformSDK", "cloud game :" + getContext()
                            .getString(ResourceUtils.getStringId(getContext(), "bdp_get_userinfo_fail")));
                    setFinishActivityCallbackResult(resultCode, resultDesc, null);
                }
            }

        };
        mThread = new Thread(new CloudRunnable());
        mThread.start();
    }

    private class CloudRunnable implements Runnable {
        @Override
        public void run() {
            while (flag && mThread == Thread.currentThread()) {
                // Trace with no token ever set: pass 1 sees 0 and leaves 3000, pass 2 sees 3000
                // and leaves 6000, and pass 3 times out. That is after two 2-second sleeps, about
                // 4 seconds from the start.
                if (mTimer >= 6000) {
                    flag = false;
                    // The result is sent to the UI thread, where the views are touched and where
                    // LoginDelayHandler's Handler must find a Looper.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (delayHandler != null) {
                                delayHandler.onLoginDone(-1001, getContext().getString(ResourceUtils.getStringId(
                                        getContext(), "bdp_get_userinfo_fail")), null);
                            }
                            Hashtable<String, String> table = new Hashtable<String, String>();
                            table.put("actionname", "cloud_login_failed");
                            BiRecorder.record("sdkvdetail", table);
                            StatRecorder.getInstance(getActivity()).onEvent("cloud_login_failed");
                        }
                    });
                } else {
                    // The token is read from CloudGameConfig's static field on each pass; while it
                    // is empty or null, the loop keeps waiting.
                    mAccessToken = CloudGameConfig.accessToken;

                    if (!TextUtils.isEmpty(mAccessToken)) {
                        // Clearing flag before the request ends the loop after this pass, so the
                        // token is submitted only once.
                        flag = false;
                        action = AccountActions.cloudGameLogin(getContext(), mAccessToken,
                                new ICallback<Object>() {
                                    @Override
                                    public void onCallback(int resultCode, String resultDesc,
                                            Object data) {
                                        // The server callback is moved to the UI thread for the
                                        // same reason as the timeout result.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                if (delayHandler != null) {
                                                    delayHandler.onLoginDone(resultCode,
                                                            resultDesc, data);
                                                }
                                            }
                                        });
                                    }
                                });
                        // These success events are recorded when the token is submitted, before
                        // the server result is known.
                        Hashtable<String, String> table = new Hashtable<String, String>();
                        table.put("actionname", "cloud_login_success");
                        BiRecorder.record("sdkvdetail", table);
                        table = new Hashtable<String, String>();
                        table.put("actionname", "login_success");
                        BiRecorder.record("sdkvdetail", table);
                        StatRecorder.getInstance(getActivity()).onEvent("cloud_login_success");
                        StatRecorder.getInstance(getActivity()).onEvent("login_success");

                    }
                    LogUtils.log("BaiduPlatformSDK", "cloud game accesstoken:" + CloudGameConfig.accessToken);
                }
                // The loop sleeps 2 seconds per pass while mTimer advances 3000, so the 6000 limit
                // is reached after two passes.
                mTimer += 3000;
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Guarantees the loading screen stays up for at least one second: it stamps the time when it
     * is constructed and defers onTimeUp until one second has passed since then.
     */
    private abstract class LoginDelayHandler {
        private long timestamp;

        public LoginDelayHandler() {
            timestamp = SystemClock.elapsedRealtime();
        }

        public void onLoginDone(final int resultCode, final String resultDesc, final Object data) {
            // Example: a result 300 ms after construction gives a delay of 700 ms, so onTimeUp is
            // posted to run 700 ms later; a result after 1500 ms gives -500, so onTimeUp runs at
            // once.
            long delay = 1000 - (SystemClock.elapsedRealtime() - timestamp);
            if (delay > 0) {
                // new Handler() binds to the Looper of the thread calling onLoginDone, so the
                // deferred onTimeUp runs on that same thread.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onTimeUp(resultCode, resultDesc, data);
                    }
                }, delay);
            } else {
                onTimeUp(resultCode, resultDesc, data);
            }
        }

        protected abstract void onTimeUp(int resultCode, String resultDesc, Object data);
    }
}
// ------------------------------保存云游戏的数据-----------------------------------------------------------------
