package org.jalbera.lib;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * A download started in the cloud web view is handed to the system, which opens the URL.
 */
class WebViewDownloadListener2 implements DownloadListener {
	final WebViewDialog dialog;

	WebViewDownloadListener2(WebViewDialog dialog) 
	{
		this.dialog = dialog;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
	{
		dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
