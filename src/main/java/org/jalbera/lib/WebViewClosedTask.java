package org.jalbera.lib;

class WebViewClosedTask implements Runnable {
	final DialogCancelListener listener;
	private final String name;

	WebViewClosedTask(DialogCancelListener par1, String par2) 
	{
		listener = par1;
		name = par2;
	}

	@Override
	public void run()
	{
		JalbeRaJNIHelper.nativeOnWebViewClosed(name);
	}
}
