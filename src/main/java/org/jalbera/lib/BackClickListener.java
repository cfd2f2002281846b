package org.jalbera.lib;

import android.view.View;
import android.webkit.WebView;

class BackClickListener implements View.OnClickListener {

	private final WebView webView;
	final WebViewDialog dialog;

	BackClickListener(WebViewDialog par1, WebView par2) 
	{
		super();
		dialog = par1;
		webView = par2;
	}  
  
    @Override  
    public void onClick(View v) {  

		//后退按钮
		if(webView.canGoBack()) {
			webView.goBack();
		}
		
    }  
}
