/*
 * Runnable that reports a cancelled recharge to native code.
 */
package org.jalbera.lib;

class RechargeCancelledTask implements Runnable
{
	@Override
	public void run()
	{
		JalbeRaJNIHelper.nativeHummingbirdRechargeCancelled();
	}
}
