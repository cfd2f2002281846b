/*
 * Opens one page in a full-screen WebView, with the title and address read from the intent extras
 * that show() sets.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page (help, notices, password pages) with its title.
 */
public class WebActivity extends Activity {
	public static void show(Context context, String title, String url) {
		context.startActivity(BDPlatformSDK.intent(context, WebActivity.class).putExtra("title", title)
				.putExtra("url", url));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}
		WebView web = new WebView(this);
		// With a WebViewClient set, links the page follows load inside this WebView instead of
		// being handed to another app.
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		String url = getIntent().getStringExtra("url");
		// A missing or empty address leaves the view blank.
		if (!TextUtils.isEmpty(url)) {
			web.loadUrl(url);
		}
	}
}
