/*
 * Turns SDK callbacks into calls on the static state and native bridge in JalbeRaJNIHelper. Init
 * completion, whether it failed or succeeded, leads to an update check and marks init as ended.
 * Login, logout and user switch update the logged-in flag and the switch-by-user flag that logout
 * reads. Apart from cancelling a forced update, which ends the process, the version-check
 * callbacks only log.
 */
package org.jalbera.lib;

import android.os.Process;
import android.util.Log;

import com.ssjj.fnsdk.core.entity.SsjjFNUser;
import com.ssjj.fnsdk.core.listener.SsjjFNInitListener;
import com.ssjj.fnsdk.core.listener.SsjjFNUpdateListener;
import com.ssjj.fnsdk.core.listener.SsjjFNUserListener;

/**
 * One object serves as the SDK's init, update and user listener; it relays state to
 * JalbeRaJNIHelper.
 */
class HummingbirdSdkListener implements JalbeRaDelegate
{

    /**
     * Init failure is handled exactly like success: the update check still runs and init is still
     * marked as ended.
     */
    @Override
    public void onFailed(String msg) {
        Log.d(HummingbirdSdkListener.TAG, "INIT ON FAILED");

        JalbeRaJNIHelper.checkHummingbirdSDKUpdate();
        JalbeRaJNIHelper.setHummingbirdSDKInitEnd(true);
    }

    @Override
    public void onSucceed() {
        Log.d(HummingbirdSdkListener.TAG, "INIT ON SUCCEED");

        JalbeRaJNIHelper.checkHummingbirdSDKUpdate();
        JalbeRaJNIHelper.setHummingbirdSDKInitEnd(true);
    }

    @Override
    public void onCancelForceUpdate() {
        Log.d(HummingbirdSdkListener.TAG, "onCancelForceUpdate");

        // 如果是强制更新，则关闭程序
        Process.killProcess(Process.myPid());
    }

    @Override
    public void onCancelNormalUpdate() {
        Log.d(HummingbirdSdkListener.TAG, "onCancelNormalUpdate");
    }

    @Override
    public void onCheckVersionFailure() {
        Log.d(HummingbirdSdkListener.TAG, "onCheckVersionFailure");
    }

    @Override
    public void onException(String msg) {
        Log.d(HummingbirdSdkListener.TAG, "onException");
    }

    @Override
    public void onForceUpdateLoading() {
        Log.d(HummingbirdSdkListener.TAG, "onForceUpdateLoading");
    }

    @Override
    public void onNetWorkError() {
        Log.d(HummingbirdSdkListener.TAG, "onNetWorkError");

    }

    @Override
    public void onNormalUpdateLoading() {
        Log.d(HummingbirdSdkListener.TAG, "onNormalUpdateLoading");
    }

    @Override
    public void onNotNewVersion() {
        Log.d(HummingbirdSdkListener.TAG, "onNotNewVersion");
    }

    @Override
    public void onNotSDCard() {
        Log.d(HummingbirdSdkListener.TAG, "onNotSDCard");
    }

    /**
     * Cancel and failure share one path: mark the user not logged in, then tell native code the
     * user left the platform.
     */
    @Override
    public void onLoginCancel() {
        Log.d(HummingbirdSdkListener.TAG, "onLoginCancel");

        JalbeRaJNIHelper.setHummingbirdSDKLogined(false);
        JalbeRaJNIHelper.leaveHummingbirdPlatform();
    }

    @Override
    public void onLoginFailed(String msg) {
        Log.d(HummingbirdSdkListener.TAG, "onLoginFailed: " + msg);

        JalbeRaJNIHelper.setHummingbirdSDKLogined(false);
        JalbeRaJNIHelper.leaveHummingbirdPlatform();
    }

    /**
     * The logged-in flag and the user's uid, name and ext are all stored before
     * hummingbirdLoginFinished runs, so whatever that call starts can already read them.
     */
    @Override
    public void onLoginSucceed(SsjjFNUser user) {
        JalbeRaJNIHelper.setHummingbirdSDKLogined(true);

        JalbeRaJNIHelper.setSDKUserID(user.uid);
        JalbeRaJNIHelper.setSDKUserName(user.name);
        JalbeRaJNIHelper.setSDKExt(user.ext);

        Log.e(HummingbirdSdkListener.TAG, "LOGIN SUCCESS: UID:" + user.uid + " NAME:" + user.name);

        JalbeRaJNIHelper.hummingbirdLoginFinished();
    }


    /**
     * If the switch-by-user flag is not set, native code is told the account logged out; if it is
     * set, a new login starts instead. The flag is cleared after either branch, so the next logout
     * is a plain one unless the flag is set again.
     */
    @Override
    public void onLogout() {
        JalbeRaJNIHelper.setHummingbirdSDKLogined(false);

        if(!JalbeRaJNIHelper.isHummingbirdSwitchByUser())
        {
            Log.d(HummingbirdSdkListener.TAG, "onLogout - AccountLogout");

            JalbeRaJNIHelper.postHummingbrdiUserAccountLogout();
        }
        else
        {
            Log.d(HummingbirdSdkListener.TAG, "onLogout -> login");

            JalbeRaJNIHelper.loginHummingbirdSDK();
        }

        JalbeRaJNIHelper.setHummingbirdSwitchByUser(false);
    }

    private static final String TAG = "HUMMING";
    @Override
    public void onLogoutException(String msg) {
        Log.d(HummingbirdSdkListener.TAG, "onLogoutException - " + msg);
    }

    /**
     * Stores the new user the same way a login does, but then posts the account-logout
     * notification instead of hummingbirdLoginFinished, and clears the switch flag.
     */
    @Override
    public void onSwitchUser(SsjjFNUser user) {
        JalbeRaJNIHelper.setHummingbirdSDKLogined(true);

        JalbeRaJNIHelper.setSDKUserID(user.uid);
        JalbeRaJNIHelper.setSDKUserName(user.name);
        JalbeRaJNIHelper.setSDKExt(user.ext);

        Log.e(HummingbirdSdkListener.TAG, "SWITCH USER: UID:" + user.uid + " NAME:" + user.name);

        JalbeRaJNIHelper.postHummingbrdiUserAccountLogout();
        JalbeRaJNIHelper.setHummingbirdSwitchByUser(false);
    }

}
