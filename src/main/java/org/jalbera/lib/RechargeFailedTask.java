/*
 * Runnable that reports a failed recharge to native code.
 */
package org.jalbera.lib;

class RechargeFailedTask implements Runnable
{
	@Override
	public void run()
	{
		JalbeRaJNIHelper.nativeHummingbirdRechargeFailed();
	}
}
