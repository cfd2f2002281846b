/*
 * Replaces the WebView's built-in JavaScript alert with a native AlertDialog that shows the page's
 * message and has a single button that only closes it.
 */
package org.jalbera.lib;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class AlertWebChromeClient extends WebChromeClient {
    final WebViewDialog owner;

    AlertWebChromeClient(WebViewDialog owner) {
        this.owner = owner;
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle("提示").setMessage(message).setPositiveButton("确定", null);
        builder.create().show();
        // Confirming at once, not on the button press, lets the page's alert() return immediately;
        // returning true keeps WebView from also showing its own dialog.
        result.confirm();
        return true;
    }
}
