package org.jalbera.lib;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * A download started in the web view is handed to the system, which opens the URL.
 */
class WebViewDownloadListener implements DownloadListener {
	final WebViewDialog dialog;

	WebViewDownloadListener(WebViewDialog dialog) 
	{
		this.dialog = dialog;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
	{
		dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
