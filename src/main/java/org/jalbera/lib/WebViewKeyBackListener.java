/*
 * Lets the back key step back through the WebView's history before it reaches the dialog.
 */
package org.jalbera.lib;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

class WebViewKeyBackListener implements View.OnKeyListener {
    final WebViewDialog dialog;
    private final WebView webView;

    WebViewKeyBackListener(WebViewDialog dialog, WebView webView) {
        this.dialog = dialog;
        this.webView = webView;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        // 0 and 4 are KeyEvent.ACTION_DOWN and KEYCODE_BACK. Only the down press is consumed; with
        // no history, false is returned and the dialog handles back itself.
        if(event.getAction() == 0 && keyCode == 4 && this.webView.canGoBack()) {
            this.webView.goBack();
            handled = true;
        }

        return handled;
    }
}
