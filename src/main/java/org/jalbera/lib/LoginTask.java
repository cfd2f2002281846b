/*
 * Registers the shared listener for user callbacks before starting the SDK login, so the login
 * result reaches it.
 */
package org.jalbera.lib;

import android.util.Log;

import com.ssjj.fnsdk.core.SsjjFNSDK;

class LoginTask implements Runnable {
    public void run() {
        SsjjFNSDK.getInstance().setUserListener(JalbeRaJNIHelper.updateListener);
        SsjjFNSDK.getInstance().login(JalbeRaJNIHelper.activityRef.get());
        Log.d("HUMMING_BIRD", "START LOGIN");
    }
}
