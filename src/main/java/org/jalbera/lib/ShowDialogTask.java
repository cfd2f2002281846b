package org.jalbera.lib;

class ShowDialogTask implements Runnable {
	private final boolean backCancelable;
	private final String url;
	private final String token;
	private final boolean touchCancelable;

	ShowDialogTask(boolean click0, boolean click1, String par1, String par2)
	{
		backCancelable = click1;
		url = par2;
		token = par1;
		touchCancelable = click0;
	}

	@Override
	public void run()
	{
		WebViewDialog dialogview = new WebViewDialog(JalbeRaJNIHelper.appContext, android.R.style.Theme_NoTitleBar_Fullscreen, touchCancelable, backCancelable);
		dialogview.setToken(token);
		dialogview.setOnCancelListener(new DialogCancelListener(this));
		dialogview.showWebView(url);
		dialogview.show();
	}
}
