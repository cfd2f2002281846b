/*
 * Creates and shows a full-screen WebViewDialog for a URL, built on the application context with
 * the given touch and back cancel flags. The token is stored on the dialog so DialogCancelListener
 * can report which view closed.
 */
package org.jalbera.lib;

class ShowDialogTask implements Runnable {
	private final boolean backCancelable;
	private final String url;
	private final String token;
	private final boolean touchCancelable;

	ShowDialogTask(boolean touchCancelable, boolean backCancelable, String token, String url)
	{
		this.backCancelable = backCancelable;
		this.url = url;
		this.token = token;
		this.touchCancelable = touchCancelable;
	}

	@Override
	public void run()
	{
		WebViewDialog dialogview = new WebViewDialog(JalbeRaJNIHelper.appContext, android.R.style.Theme_NoTitleBar_Fullscreen, touchCancelable, backCancelable);
		dialogview.setToken(token);
		// The cancel listener is attached before show, so any cancel of this dialog reaches it.
		dialogview.setOnCancelListener(new DialogCancelListener(this));
		dialogview.showWebView(url);
		dialogview.show();
	}
}
