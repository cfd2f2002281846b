/*
 * Reports login completion to SsjjFNSDK, using the user id stored in
 * JalbeRaJNIHelper.sdkOriginUserId.
 */
package org.jalbera.lib;

import com.ssjj.fnsdk.core.SsjjFNSDK;

class LoginFinishTask implements Runnable {
	@Override
	public void run()
	{
		SsjjFNSDK.getInstance().logLoginFinish(JalbeRaJNIHelper.sdkOriginUserId);
	}
}
