/*
 * Runnable that only tells native code, through nativeHummingbirdLoginFinished, that login has
 * finished.
 */
package org.jalbera.lib;

class HummingbirdLoginFinishTask implements Runnable {
	final RenderEventHandler host;
	HummingbirdLoginFinishTask(RenderEventHandler instance) 
	{
		
		host = instance;
	}

	@Override
	public void run()
	{
		JalbeRaJNIHelper.nativeHummingbirdLoginFinished();
	}
}
