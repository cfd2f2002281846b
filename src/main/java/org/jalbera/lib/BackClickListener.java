/*
 * Click handler for a back button in a WebViewDialog that steps the WebView one page back in its
 * history.
 */
package org.jalbera.lib;

import android.view.View;
import android.webkit.WebView;

class BackClickListener implements View.OnClickListener {

	private final WebView webView;
	final WebViewDialog dialog;

	BackClickListener(WebViewDialog dialog, WebView webView) 
	{
		super();
		this.dialog = dialog;
		this.webView = webView;
	}  
  
    @Override  
    public void onClick(View v) {  

		//后退按钮
		if(webView.canGoBack()) {
			// With no history to return to, a click does nothing and the page stays as it is.
			webView.goBack();
		}
		
    }  
}
