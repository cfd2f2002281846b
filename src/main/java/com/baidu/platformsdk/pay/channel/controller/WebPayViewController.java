/*
 * Hosts a payment web page in a WebView and turns special navigation URLs from that page into pay
 * results for a PayResultListener. The page address arrives through setPendingUrl and is loaded in
 * onInitView after the WebView is configured. loadUrl expands the address with UrlBuilder and
 * remembers it for retries. A WebViewClient consumes any URL that carries the action marker and
 * parses the pay-result action into a numeric code and a message. A WebChromeClient drives the
 * loading view from page progress. Load errors replace the page with an error view whose retry
 * reloads the last URL, and the back key reports a cancel code instead of leaving the page.
 */
package com.baidu.platformsdk.pay.channel.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.result.PayResultListener;
import com.baidu.platformsdk.pay.widget.PayCenterLoadingView;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.DownloadHelper;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ResUtil;
import com.baidu.platformsdk.utils.UrlBuilder;

import java.net.URLDecoder;
import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class WebPayViewController extends ViewController {

    /**
     * Listeners receive whatever numeric code the page reports. The class itself only ever sends
     * CODE_CANCELLED, from onBackPressed.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_PENDING = 1;
    public static final int CODE_CANCELLED = 1000; // 取消支付

    /**
     * The marker may appear anywhere in a navigation URL; the text after it is parsed as an action
     * name and parameters.
     */
    private static final String ACTION_PREFIX = "BDP_91_SDK_ACTION=";
    private static final String RESULT_ACTION = "BDPPayResult";
    private static final String RESULT_KEY = "Result";
    private static final String MESSAGE_KEY = "Message";

    private WebView webView;
    private PayCenterLoadingView loadingView;
    private String currentUrl;
    private PayResultListener payResultListener;
    /**
     * Must be set before onInitView, which loads it.
     */
    private String pendingUrl;

    public WebPayViewController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View onCreateView(Activity context) {
        View rootView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "bdp_paycenter_layout_webpay"), null);
        webView = (WebView) rootView.findViewById(ResourceHelper.getId(context, "bdp_paycenter_layout_web"));
        loadingView = (PayCenterLoadingView) rootView.findViewById(ResourceHelper.getId(context, "bdp_paycenter_loading_bar"));
        return rootView;
    }

    @Override
    protected void onInitView(Activity context, View contentView) {
        super.onInitView(context, contentView);
        setupWebView();
        // Retry reloads the page and shows the WebView at once; progress callbacks then take over
        // the loading view.
        loadingView.setOnRetryListener(new PayCenterLoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                reload();
                loadingView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
        loadUrl(pendingUrl);
    }

    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads started by the page are handed to DownloadHelper with the host
                // activity.
                DownloadHelper.download(getActivity(), url);
            }

        });

        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.setWebViewClient(new CustomWebClient());
        webView.requestFocus();
    }

    protected void loadUrl(String url) {
        // The URL is built even when webView is null, but it is only loaded and stored as
        // currentUrl once the view exists, so calling this before onCreateView has no effect.
        String fullUrl = UrlBuilder.build(getContext(), url);
        LogUtils.logDebug(this.getClass().getSimpleName(), "loadWebUrl :" + fullUrl);
        if (webView != null) {
            currentUrl = fullUrl;
            webView.loadUrl(fullUrl);
        }
    }

    /**
     * Passes the last stored URL back through loadUrl.
     */
    private void reload() {
        loadUrl(currentUrl);
    }

    public void setOnPayResultListener(PayResultListener listener) {
        this.payResultListener = listener;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back key. The screen is not closed here; the listener is
        // told about the cancel and decides what follows.
        if (payResultListener != null) {
            payResultListener.onResult(CODE_CANCELLED, ResUtil.getString(getContext(), "bdp_passport_pay_cancel"));
        }
        return true;
    }

    public void setPendingUrl(String url) {
        this.pendingUrl = url;
    }

    private class CustomWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URLs with the marker never reach the WebView's own navigation.
            if (shouldInterceptUrl(url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling the handler stops the load on any certificate error instead of
            // proceeding.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The error view replaces the page, and about:blank clears the failed content. A later
            // retry reloads currentUrl, not the blank page.
            loadingView.showError();
            webView.setVisibility(View.GONE);
            webView.clearView();
            // 加载空白页，清除当前页面内容
            webView.loadUrl("about:blank");
        }

        // 拦截URL，进行结果处理
        private boolean shouldInterceptUrl(String url) {
            // Any URL that contains the marker returns true, even when the action is not the
            // result action or the code cannot be parsed, so such navigations are always
            // swallowed.
            int index = url.indexOf(ACTION_PREFIX);
            if (index != -1) {
                String realUrl = url.substring(url.indexOf(ACTION_PREFIX));
                Pair<String, HashMap<String, String>> pair = parseActionUrl(realUrl);
                String action = pair.first;
                if (action.equals(RESULT_ACTION)) {
                    // For example, "...BDP_91_SDK_ACTION=BDPPayResult&Result=0&Message=ok" parses
                    // to action "BDPPayResult", Result "0" and Message "ok", which leads to
                    // onResult(0, "ok").
                    String resultCode = pair.second.get(RESULT_KEY);
                    String resultMsg = pair.second.get(MESSAGE_KEY);
                    try {
                        LogUtils.logDebug(this.getClass().getSimpleName(), "interceptResult url:" + realUrl);
                        // A missing Result yields null, and Integer.valueOf(null) also throws
                        // NumberFormatException, so both missing and non-numeric codes end without
                        // notifying the listener.
                        int code = Integer.valueOf(resultCode);
                        if (payResultListener != null) {
                            payResultListener.onResult(code, resultMsg);
                        }
                    } catch (NumberFormatException e) {
                        // 错误码非数字，暂不处理
                    }
                }
                return true;
            }
            return false;
        }

        // 解析格式为"动作名&参数key1=参数value1&参数key2=参数value2……"的字符串
        private Pair<String, HashMap<String, String>> parseActionUrl(String url) {
            StringBuffer sb = new StringBuffer(url);
            // Strips the marker so the text starts at the action name.
            sb.delete(0, ACTION_PREFIX.length());
            // The action name is params[0] and is not URL-decoded. It can be an empty string if
            // the marker is followed directly by '&'.
            String[] params = sb.toString().split("&");
            String callBackActionString = "";

            // 第一段为动作名
            if (params.length > 0) {
                callBackActionString = params[0];
            }

            HashMap<String, String> callBackPairs = new HashMap<String, String>(2);
            for (int i = 1; i < params.length; i++) {
                // The limit of 2 lets a value contain '='. Pieces without '=' are skipped, and a
                // repeated key keeps the last value. Keys and values pass through the one-argument
                // URLDecoder.decode.
                String[] keyValueString = params[i].split("=", 2);
                if (keyValueString.length == 2) {
                    callBackPairs.put(URLDecoder.decode(keyValueString[0]),
                            URLDecoder.decode(keyValueString[1]));
                }
            }
            return new Pair<String, HashMap<String, String>>(callBackActionString, callBackPairs);
        }
    }

    private class CustomWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // While the error view's retry is showing, late progress events are ignored so they
            // cannot hide it.
            if (loadingView.isRetryVisible()) {
                return;
            }
            // Progress 0 changes nothing, 1 to 99 shows loading, and 100 hides loading and reveals
            // the WebView.
            if (newProgress > 0 && newProgress < 100) {
                loadingView.showLoading();
            } else if (newProgress == 100) {
                loadingView.hideLoading();
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }
}
