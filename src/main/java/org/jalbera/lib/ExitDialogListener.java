/*
 * Exit dialog callbacks from the SDK: cancelling does nothing, and exiting destroys the
 * Hummingbird SDK platform.
 */
package org.jalbera.lib;

import com.ssjj.fnsdk.core.listener.SsjjFNExitDialogListener;

class ExitDialogListener
	implements SsjjFNExitDialogListener
{
	public void onCancel()
	{
	}

	public void onExit()
	{
		JalbeRaJNIHelper.destroyHummingbirdSDKPlatform();
	}
}
