/*
 * Watches navigation in a login dialog's WebView and dismisses the dialog once a URL carries a
 * non-empty uid query parameter. Every other URL is loaded into the same WebView. True is returned
 * in all cases, so the WebView never handles a URL by itself.
 */
package org.jalbera.lib;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class LoginWebViewClient extends WebViewClient {
	final LoginDialog owner;

	private final LoginDialog dialog;

	LoginWebViewClient(LoginDialog owner, LoginDialog dialog) {
		super();
		this.owner = owner;
		this.dialog = dialog;
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url);
		String query = uri.getQuery();
		// The query may carry the access token, so only its presence is logged
		Log.d("4399login", "query present:" + ((query != null) && (query.length() != 0)));
		if ((query == null) || (query.length() == 0)) {
			view.loadUrl(url);
			return true;
		}

		// Example: a query of uid=42&username=abc dismisses the dialog without loading anything,
		// while a query of page=2 alone is loaded normally.
		String token = uri.getQueryParameter("uid");
		if ((token == null) || (token.length() == 0)) {
			view.loadUrl(url);
			return true;
		}

		String uid = uri.getQueryParameter("uid");
		String username = uri.getQueryParameter("username");

		Log.d("4399login", "uid:" + uid + " username:" + username);
		this.dialog.dismiss();
		return true;
	}
}
