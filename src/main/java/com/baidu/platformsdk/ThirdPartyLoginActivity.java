package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.platformsdk.account.coder.ThirdPartyConfig;
import com.baidu.platformsdk.action.AccountActions;

/**
 * Third-party OAuth: shows the platform's LoginUrl; when the page leads to the CallbackUrl, its query
 * goes to the server as the OAuth parameters, and the result (code, and LoginUser or LoginContext)
 * returns as the activity result.
 */
public class ThirdPartyLoginActivity extends Activity {

	public static final String RESULT_CODE = "set_result_intent_key_result_code";
	public static final String RESULT_DATA = "set_result_intent_key_result_data";

	private ThirdPartyConfig config;

	public static void showForResult(Activity activity, int requestCode, ThirdPartyConfig config) {
		activity.startActivityForResult(new Intent(activity, ThirdPartyLoginActivity.class)
				.putExtra("config", config), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config = getIntent().getParcelableExtra("config");
		WebView web = new WebView(this);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return onPageUrl(url);
			}
		});
		setContentView(web);
		web.loadUrl(config.getLoginUrl());
	}

	/** True when the url is the callback address and the login has been sent. */
	public boolean onPageUrl(String url) {
		if (!url.startsWith(config.getCallbackUrl())) {
			return false;
		}
		int q = url.indexOf('?');
		String params = q < 0 ? "" : url.substring(q + 1);
		AccountActions.loginByThirdParty(this, config.getPlatformType(), params, new ICallback<Object>() {
			@Override
			public void onCallback(int resultCode, String resultDesc, Object data) {
				Intent result = new Intent().putExtra(RESULT_CODE, resultCode);
				if (data instanceof android.os.Parcelable) {
					result.putExtra(RESULT_DATA, (android.os.Parcelable) data);
				}
				setResult(RESULT_OK, result);
				finish();
			}
		});
		return true;
	}
}
