/*
 * Starts the SDK's version check and update for the current activity and reports results to the
 * shared listener.
 */
package org.jalbera.lib;

import com.ssjj.fnsdk.core.SsjjFNSDK;

class CheckUpdateTask implements Runnable {
    public void run() {
        SsjjFNSDK.getInstance().checkAndUpdateVersion(JalbeRaJNIHelper.activityRef.get(), JalbeRaJNIHelper.updateListener);
    }
}
