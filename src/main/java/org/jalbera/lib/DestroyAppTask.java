/*
 * Asks native code to terminate the app, then kills the whole process, but only when
 * JalbeRaJNIHelper.needsSpecialPlatform() returns true.
 */
package org.jalbera.lib;

import android.util.Log;

class DestroyAppTask implements Runnable {
	final ExitListener host;
	DestroyAppTask(ExitListener h) 
	{
		host = h;
	}

	@Override
	public void run()
	{
		Log.d("DESTROY_HUMMING", "TERMINATE");
		JalbeRaJNIHelper.nativeTerminateApp();
		Log.d("DESTROY_HUMMING", "DONE");
		if (JalbeRaJNIHelper.needsSpecialPlatform()) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
