package org.jalbera.lib;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

class AuthWebViewClient extends WebViewClient {
    private final ImageView view;
    final WebViewDialog dialog;
    private boolean errorFlag = false;
    private boolean loading = false;

    AuthWebViewClient(WebViewDialog dialog, ImageView view) {
        this.dialog = dialog;
        this.view = view;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Only the first start of a load clears errorFlag, so an error seen before a later start
        // still counts when the load finishes.
        if (!this.loading) {
            this.errorFlag = false;
            this.loading = true;
        }

        this.view.setVisibility(View.VISIBLE);
    }

    public void onPageFinished(WebView view, String url) {
        this.loading = false;
        if (url.equals("zmxy://close")) {
            this.dialog.cancel();
        } else {
            super.onPageFinished(view, url);
            this.view.setVisibility(View.INVISIBLE);
            if (this.dialog.errorView != null && !this.dialog.showCloseButton) {
                this.dialog.errorView.setVisibility(this.errorFlag ? View.VISIBLE : View.INVISIBLE);
            }
        }

    }

    public void onReceivedError(WebView view, int errorCode, String description, String url) {
        this.errorFlag = true;
        if (url.equals("zmxy://close")) {
            this.dialog.cancel();
        } else {
            super.onReceivedError(view, errorCode, description, url);
            this.view.setVisibility(View.INVISIBLE);
        }

    }
}
