/*
 * Key handler that turns a back-key press into a step back in the WebView's history, and consumes
 * the key only when a step was taken.
 */
package org.jalbera.lib;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

class BackKeyListener implements View.OnKeyListener {

	private final WebView webView;
	final WebViewDialog dialog;

	BackKeyListener(WebViewDialog dialog, WebView webView) 
	{
		this.dialog = dialog;
		this.webView = webView;
	}  
  
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {  
        if (event.getAction() == KeyEvent.ACTION_DOWN) {  
            if (keyCode == KeyEvent.KEYCODE_BACK) {  
                if(webView.canGoBack()) {
            		webView.goBack(); 
                    // Returning true consumes this press, so nothing else handles it.
                    return true;  
                }
            }  
        }  
        // Any other key, the ACTION_UP of back, or a back press with no history returns false and
        // is left to default handling.
        return false;  
    }  
}
