package org.jalbera.lib;

class WebViewClosedTask implements Runnable {
	final DialogCancelListener listener;
	final DialogCancelEventListener owner;
	private final String name;

	WebViewClosedTask(DialogCancelListener par1, String par2) 
	{
		listener = par1;
		owner = null;
		name = par2;
	}

	WebViewClosedTask(DialogCancelEventListener par1, String par2) 
	{
		listener = null;
		owner = par1;
		name = par2;
	}

	@Override
	public void run()
	{
		// Tells native code which web view was closed.
		JalbeRaJNIHelper.nativeOnWebViewClosed(name);
	}
}
