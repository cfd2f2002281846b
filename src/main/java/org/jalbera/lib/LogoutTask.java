/*
 * Logs out through SsjjFNSDK on the held activity, but only when the SDK reports logout support.
 * The user listener is cleared first.
 */
package org.jalbera.lib;

import com.ssjj.fnsdk.core.SsjjFNSDK;
import com.ssjj.fnsdk.core.entity.SsjjFNTag;

class LogoutTask implements Runnable {
    public void run() {
      if (SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_logout)) {
        SsjjFNSDK.getInstance().setUserListener(null);
        SsjjFNSDK.getInstance().logout(JalbeRaJNIHelper.activityRef.get());
      }
    }
  }
