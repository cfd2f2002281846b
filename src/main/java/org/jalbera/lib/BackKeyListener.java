package org.jalbera.lib;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

class BackKeyListener implements View.OnKeyListener {

	private final WebView webView;
	final WebViewDialog dialog;

	BackKeyListener(WebViewDialog par1, WebView par2) 
	{
		dialog = par1;
		webView = par2;
	}  
  
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {  
        if (event.getAction() == KeyEvent.ACTION_DOWN) {  
            if (keyCode == KeyEvent.KEYCODE_BACK) {  
                if(webView.canGoBack()) {
            		webView.goBack(); 
                    return true;  
                }
            }  
        }  
        return false;  
    }  
}
