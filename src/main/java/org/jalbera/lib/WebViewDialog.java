/*
 * A full-screen Dialog with a transparent background that hosts a WebView in one of two
 * arrangements. showWebViewWithTopBar inflates a layout with a top bar holding back, go-first and
 * close buttons. showWebView inflates a layout chosen by newLayout, with a close button and four
 * cloud images. Both methods look up views by id, attach this package's listeners and clients,
 * enable JavaScript, load the URL and install the layer with setContentView, so a later call
 * replaces the earlier content.
 */
package org.jalbera.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zmxyol.union.baidu.R;

public class WebViewDialog extends Dialog {
	/**
	 * Chooses between two layout resources in showWebView. Only the four-argument constructor
	 * changes it from true.
	 */
	private boolean newLayout = true;
	
	ImageView topBg = null;
	
	ImageButton goBackButton = null;
	ImageButton closeButton = null;
	ImageButton goFirstButton = null;
	
	private ImageView leftTopCloud = null;
	private ImageView leftBottomCloud = null;
	private ImageView rightTopCloud = null;
	private ImageView rightBottomCloud = null;
	
	ImageView firstLine = null;
	ImageView secondLine = null;
	ImageView rightLine = null;
	
	View errorView = null;
	
	/**
	 * When false, both show methods make the close button INVISIBLE, which hides it but keeps its
	 * space in the layout.
	 */
	boolean showCloseButton = true;
	
	/**
	 * Set only by showWebViewWithTopBar, to the URL it loads.
	 */
	public String currentUrl = "";
	
	boolean dismissOnTouch = true;
	
	private ProgressBar loadingProgress = null; 
	
	public String token = "";
	
	private long nextShowingTime = -1;
	
	public WebViewDialog(Context context) {
		super(context);
	}
	
	/**
	 * theme goes to Dialog; the two flags are read later by the show methods.
	 */
	public WebViewDialog(Context context, int theme, boolean aLayout, boolean aShowCloseButton) {
		super(context, theme);
		
		newLayout = aLayout;
		showCloseButton = aShowCloseButton;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Color 0 is fully transparent, so only the inflated layout shows instead of the default
		// dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		// Hardware acceleration on API 11+
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, 
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		
		// Passing the flag as its own mask turns that bit on and leaves the other window flags
		// unchanged.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setCanceledOnTouchOutside(true);
	}

	public void showWebViewWithTopBar(String urlString) {
		currentUrl = urlString;
		
		LayoutInflater factory = LayoutInflater.from(getContext());
		RelativeLayout webViewLayer = null;

		// Both branches inflate the same resource, so newLayout does not change the result here.
		if( newLayout ) {
			View view = factory.inflate(R.layout.yj4399webview_layout_no_status_bar_new, null);
			webViewLayer = (RelativeLayout) view.findViewById(R.id.YJ4399WebViewLayer);
		}
		else {
			View view = factory.inflate(R.layout.yj4399webview_layout_no_status_bar_new, null);
			webViewLayer = (RelativeLayout) view.findViewById(R.id.YJ4399WebViewLayer);
		}
		
		// topBg, firstLine, secondLine and rightLine are only looked up and stored; this method
		// sets nothing on them.
		topBg = (ImageView) webViewLayer.findViewById(R.id.YJ4399WebViewTopBg);
		
		// Each lookup expects its id to exist in the inflated layout. A missing id returns null
		// and fails at the first call made on it.
		WebView nativeWebView = (WebView) webViewLayer.findViewById(R.id.YJ4399NewWebView);
		
		WebSettings webSettings = nativeWebView.getSettings();
		webSettings.setAppCacheEnabled(false);
		
		// setTextZoom(100) fixes page text at 100 percent on API 14 and later; older versions use
		// the fixed NORMAL text size instead.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
			webSettings.setTextZoom(100);
		} else {
			webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		}
		
		
		ImageView loadingHolder = (ImageView) webViewLayer.findViewById(R.id.YJ4399WebViewLoadingHolder);
		
		goBackButton = (ImageButton) webViewLayer.findViewById(R.id.YJ4399WebViewGoBackBtn);
		// The back button and the key listener set below both receive the WebView itself, not only
		// the dialog.
		goBackButton.setOnClickListener(new BackClickListener(this, nativeWebView));
		
		firstLine = (ImageView) webViewLayer.findViewById(R.id.YJ4399WebViewFirLine);
		
		goFirstButton = (ImageButton) webViewLayer.findViewById(R.id.YJ4399WebViewGoFirstBtn);
		goFirstButton.setOnClickListener(new DialogConfirmClickListener(this));
		
		secondLine = (ImageView) webViewLayer.findViewById(R.id.YJ4399WebViewSecLine);
		errorView = webViewLayer.findViewById(R.id.YJ4399WebViewErrorView);
		
		// That's for EVENT
		nativeWebView.setOnKeyListener(new BackKeyListener(this, nativeWebView));
		
		nativeWebView.setDownloadListener(new WebViewDownloadListener(this));
		
		nativeWebView.getSettings().setJavaScriptEnabled(true);
		nativeWebView.setWebViewClient(new PageLoadClient(this, loadingHolder));
		
		// WebChromeClient
		nativeWebView.setWebChromeClient(new WebChromeHandler(this));
		
		// 设置外观
		nativeWebView.setBackgroundColor(0);
		
		
		
		closeButton = (ImageButton) webViewLayer.findViewById(R.id.YJ4399WebViewNewCloseBtn);
		closeButton.setOnClickListener(new DialogCancelButtonListener(this));
		rightLine = (ImageView) webViewLayer.findViewById(R.id.YJ4399WebViewRightLine);
		
		if( !showCloseButton ) {
			closeButton.setVisibility(View.INVISIBLE);
		}
		
		// Loading starts before setContentView installs the layer.
		nativeWebView.loadUrl(urlString);

		setContentView(webViewLayer);
	}
	
	public void showWebView(String urlString) {
		LayoutInflater factory = LayoutInflater.from(getContext());
		RelativeLayout webViewLayer = null;
		
		
		if( newLayout ) {
			// newLayout true uses yj4399webview_layout, and false uses the no_status_bar variant.
			// Both must contain every id looked up below, including the four clouds.
			View view = factory.inflate(R.layout.yj4399webview_layout, null);
			webViewLayer = (RelativeLayout) view.findViewById(R.id.YJ4399WebViewLayer);
		}
		else {
			View view = factory.inflate(R.layout.yj4399webview_layout_no_status_bar, null);
			webViewLayer = (RelativeLayout) view.findViewById(R.id.YJ4399WebViewLayer);
		}

		
		WebView nativeWebView = (WebView) webViewLayer.findViewById(R.id.YJ4399WebView);
		
		
		
		ImageView loadingHolder = (ImageView) webViewLayer.findViewById(R.id.YJ4399WebViewLoadingHolder);
		// errorView is also set by showWebViewWithTopBar, so it refers to the view from whichever
		// method ran last.
		errorView = webViewLayer.findViewById(R.id.YJ4399WebViewErrorView);
		
		// That's for EVENT
		nativeWebView.setOnKeyListener(new WebViewKeyBackListener(this, nativeWebView));
		
		nativeWebView.setDownloadListener(new WebViewDownloadListener(this));
		
		nativeWebView.getSettings().setJavaScriptEnabled(true);
		// The key, client, chrome and close listeners here are different classes from those in
		// showWebViewWithTopBar; only WebViewDownloadListener is shared.
		nativeWebView.setWebViewClient(new AuthWebViewClient(this, loadingHolder));

		
		// WebChromeClient
		nativeWebView.setWebChromeClient(new AlertWebChromeClient(this));
		
		// 设置外观
		nativeWebView.setBackgroundColor(0);
		
		// 点击关闭按钮
		closeButton = (ImageButton) webViewLayer.findViewById(R.id.YJ4399WebViewCloseBtn);
		closeButton.setOnClickListener(new DialogCancelListener2(this));
		
		if( !showCloseButton ) {
			closeButton.setVisibility(View.INVISIBLE);
		}
		
		// clouds
		leftTopCloud = (ImageView) webViewLayer.findViewById(R.id.YJ4399WebViewLFTPCloud);
		leftBottomCloud = (ImageView) webViewLayer.findViewById(R.id.YJ4399WebViewLFBTCloud);
		
		rightTopCloud = (ImageView) webViewLayer.findViewById(R.id.YJ4399WebViewRTTPCloud);
		rightBottomCloud = (ImageView) webViewLayer.findViewById(R.id.YJ4399WebViewRTBTCloud);
		
		leftTopCloud.setVisibility(View.VISIBLE);
		leftBottomCloud.setVisibility(View.VISIBLE);
		rightTopCloud.setVisibility(View.VISIBLE);
		rightBottomCloud.setVisibility(View.VISIBLE);	

		nativeWebView.loadUrl(urlString);
		
		setContentView(webViewLayer);
	} 
	
	
	
	/**
	 * A null argument is stored as an empty string, so token holds "" rather than null after any
	 * setToken call.
	 */
	public void setToken(String newToken) {
		if( newToken == null ) newToken = "";
		token = newToken;
	}
	
	
}
