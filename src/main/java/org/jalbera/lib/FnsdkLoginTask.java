package org.jalbera.lib;

import com.ssjj.fnsdk.core.SsjjFNSDK;

class FnsdkLoginTask implements Runnable
{
	@Override
	public void run()
	{
		// The listener is set before login so login results reach
		// JalbeRaJNIHelper.updateListener.
		SsjjFNSDK.getInstance().setUserListener(JalbeRaJNIHelper.updateListener);
		SsjjFNSDK.getInstance().login(JalbeRaJNIHelper.activityRef.get());
	}
}
