package org.jalbera.lib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

/**
 * 页面加载的监听器
 * 
 */
class PageLoadClient extends WebViewClient {
	private final ImageView progressView;
	final WebViewDialog dialog;

	PageLoadClient(WebViewDialog dialog, ImageView progressView) 
	{
		this.dialog = dialog;
		this.progressView = progressView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) 
	{

		// A null URL is left to the WebView.
		if (url == null) return false;

		if (	url.startsWith("http:") ||
			url.startsWith("https:") ) {
			// The URL is loaded explicitly, and returning false also lets the WebView continue the
			// load itself.
			view.loadUrl(url);
			return false;
		}

		// Otherwise allow the OS to handle it
		try {
			// Any other scheme, such as mailto:, becomes an ACTION_VIEW intent limited to
			// browsable activities. A missing handler is swallowed, and returning true stops the
			// WebView from loading the URL.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setData(Uri.parse(url));
			dialog.getContext().startActivity(intent);
		} catch(Exception e) {
		}
		return true;
	}

	/**
	 * errorOccurred records whether the current load failed. pageLoading marks a load in progress,
	 * so errorOccurred is cleared only when a new load starts, not on a repeated onPageStarted
	 * before the load finishes.
	 */
	private boolean errorOccurred = false;
	private boolean pageLoading = false;

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		if (!pageLoading) {
			errorOccurred = false;
			pageLoading = true;
		}

		progressView.setVisibility(View.VISIBLE);
		// When dismissOnTouch is set, the top bar, the three line views and the navigation buttons
		// are hidden during this load. The flag is then cleared, so later loads do not hide them
		// again.
		if (dialog.dismissOnTouch) {
			dialog.topBg.setVisibility(View.INVISIBLE);
			dialog.firstLine.setVisibility(View.INVISIBLE);
			dialog.secondLine.setVisibility(View.INVISIBLE);
			dialog.rightLine.setVisibility(View.INVISIBLE);
			if(dialog.goBackButton!=null) {
				dialog.goBackButton.setVisibility(View.INVISIBLE);
			}
			if(dialog.goFirstButton!=null) {
				dialog.goFirstButton.setVisibility(View.INVISIBLE);
			}
			dialog.dismissOnTouch = false;
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		pageLoading = false;
		// Reaching the close URL cancels the dialog without touching any views.
		if (url.equals("zmxy://close")) {
			dialog.cancel();
		} else {
			super.onPageFinished(view, url);
			progressView.setVisibility(View.INVISIBLE);

			dialog.topBg.setVisibility(View.VISIBLE);
			dialog.firstLine.setVisibility(View.VISIBLE);
			dialog.secondLine.setVisibility(View.VISIBLE);
			dialog.rightLine.setVisibility(View.VISIBLE);
			if(dialog.goBackButton!=null) {
				dialog.goBackButton.setVisibility(View.VISIBLE);	
			}
			if(dialog.goFirstButton!=null) {
				dialog.goFirstButton.setVisibility(View.VISIBLE);
			}

			// The error view is updated only when it exists and showCloseButton is false. It is
			// shown if any error was received during this load.
			if (dialog.errorView != null && !dialog.showCloseButton) {
				dialog.errorView.setVisibility(errorOccurred ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		errorOccurred = true;
		// The close URL can also arrive here as a failing URL, so it cancels the dialog the same
		// way.
		if (failingUrl.equals("zmxy://close")) {
			dialog.cancel();
		} else {
			super.onReceivedError(view, errorCode, description, failingUrl);
			progressView.setVisibility(View.INVISIBLE);
		}
	}
}
