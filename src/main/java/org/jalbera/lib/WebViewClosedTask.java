/*
 * Reports to native code, by name, that a web view was closed. Each constructor sets exactly one
 * of listener or owner and leaves the other null, and run uses only the name.
 */
package org.jalbera.lib;

class WebViewClosedTask implements Runnable {
	final DialogCancelListener listener;
	final DialogCancelEventListener owner;
	private final String name;

	WebViewClosedTask(DialogCancelListener listener, String name) 
	{
		this.listener = listener;
		owner = null;
		this.name = name;
	}

	WebViewClosedTask(DialogCancelEventListener owner, String name) 
	{
		listener = null;
		this.owner = owner;
		this.name = name;
	}

	@Override
	public void run()
	{
		// Tells native code which web view was closed.
		JalbeRaJNIHelper.nativeOnWebViewClosed(name);
	}
}
