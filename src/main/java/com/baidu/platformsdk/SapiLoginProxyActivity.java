package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The passport's extra login step: shows its page, and returns RESULT_OK once the page leads to the
 * passport's done address ("…/done"), RESULT_CANCELED when closed.
 */
public class SapiLoginProxyActivity extends Activity {

	public static void show(Activity activity, String title, String url, int requestCode) {
		activity.startActivityForResult(new Intent(activity, SapiLoginProxyActivity.class)
				.putExtra("title", title).putExtra("url", url), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		WebView web = new WebView(this);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.endsWith("/done")) {
					setResult(RESULT_OK);
					finish();
					return true;
				}
				return false;
			}
		});
		setContentView(web);
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
