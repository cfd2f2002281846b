/*
 * WebChromeClient that only keeps a reference to its dialog and overrides nothing, so default
 * behaviour applies.
 */
package org.jalbera.lib;

import android.webkit.WebChromeClient;

/**
 * WebView Chrome 处理类
 *
 */
class WebChromeHandler extends WebChromeClient {
	final WebViewDialog dialog;

	WebChromeHandler(WebViewDialog dialog) 
	{
		this.dialog = dialog;
	}
}
