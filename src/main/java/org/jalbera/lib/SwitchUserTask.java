/*
 * Starts a user change through SsjjFNSDK, and always registers JalbeRaJNIHelper.updateListener
 * before the SDK call so the result reaches it. If the SDK supports switchUser, that is used.
 * Otherwise platform IDs 66, 68 and 14 get a fresh login, and every other platform gets a logout.
 * hummingbirdSwitchByUser is set in the switchUser and logout branches but not in the login
 * branch.
 */
package org.jalbera.lib;

import android.util.Log;

import com.ssjj.fnsdk.core.SsjjFNSDK;
import com.ssjj.fnsdk.core.entity.SsjjFNTag;

class SwitchUserTask implements Runnable {
	@Override
	public void run()
	{
		if (SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_switchUser)) {
			Log.e("HUMMING", "HUMMING! isSupportSwitchUser");
			JalbeRaJNIHelper.hummingbirdSwitchByUser = true;
			SsjjFNSDK.getInstance().setUserListener(JalbeRaJNIHelper.updateListener);
			SsjjFNSDK.getInstance().switchUser(JalbeRaJNIHelper.activityRef.get());
		} else {
			String platformID = JalbeRaJNIHelper.getPlatformID();
			if ("66".equals(platformID) || "68".equals(platformID) || "14".equals(platformID)) {
				SsjjFNSDK.getInstance().setUserListener(JalbeRaJNIHelper.updateListener);
				SsjjFNSDK.getInstance().login(JalbeRaJNIHelper.activityRef.get());
			} else {
				Log.e("HUMMING", "HUMMING! NOT isSupportSwitchUser!"
						+ "(listener : " + (JalbeRaJNIHelper.updateListener != null ? "Exist" : "null") + ")");
				JalbeRaJNIHelper.hummingbirdSwitchByUser = true;
				SsjjFNSDK.getInstance().setUserListener(JalbeRaJNIHelper.updateListener);
				SsjjFNSDK.getInstance().logout(JalbeRaJNIHelper.activityRef.get());
				 
			}
			
		}
	}
}
