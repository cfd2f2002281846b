/*
 * Creates the shared HummingbirdSdkListener before SDK init, so one object gets the init callbacks
 * and is reused later for update checks and login.
 */
package org.jalbera.lib;

import android.util.Log;

import com.ssjj.fnsdk.core.SsjjFNSDK;

class HummingbirdInitTask implements Runnable {
    public void run() {
        Log.e("initHummingbirdSDK", "initHummingbirdSDK");
        JalbeRaJNIHelper.updateListener = new HummingbirdSdkListener();
        SsjjFNSDK.getInstance().init(JalbeRaJNIHelper.activityRef.get(), JalbeRaJNIHelper.updateListener);
    }
}
