package com.baidu.platformsdk.account.authenticate;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.baidu.platformsdk.account.authenticate.protocol.AuthenticateResult;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * The server's real-name form as a web page (its url gets AccessToken and From). The page answers
 * through the script object "bdpAuth": onSuccess(result JSON) or onClose().
 */
public class AuthenticateH5Controller extends ViewController {

	public interface OnActionListener {
		void onClose();

		void onSuccess(AuthenticateResult result);
	}

	private final String url;
	private final String accessToken;
	private final String from;
	private final OnActionListener listener;
	final Bridge bridge = new Bridge();

	public AuthenticateH5Controller(ViewControllerManager manager, String url, String accessToken, String from,
			OnActionListener listener) {
		super(manager);
		this.url = url;
		this.accessToken = accessToken;
		this.from = from;
		this.listener = listener;
	}

	@Override
	protected View onCreateView(Activity activity) {
		WebView web = new WebView(activity);
		web.getSettings().setJavaScriptEnabled(true);
		web.addJavascriptInterface(bridge, "bdpAuth");
		if (url != null) {
			web.loadUrl(Uri.parse(url).buildUpon().appendQueryParameter("AccessToken", accessToken)
					.appendQueryParameter("From", from).build().toString());
		}
		return web;
	}

	@Override
	public boolean onBackPressed() {
		if (bridge.answered) {
			return false;
		}
		bridge.onClose();
		return true;
	}

	/** The page answers once; after that (the cashier may open over it) back leaves it as any page. */
	class Bridge {
		boolean answered;

		@JavascriptInterface
		public void onSuccess(final String json) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					answered = true;
					listener.onSuccess(AuthenticateResult.parse(json));
				}
			});
		}

		@JavascriptInterface
		public void onClose() {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					answered = true;
					listener.onClose();
				}
			});
		}
	}
}
