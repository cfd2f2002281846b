/*
 * Full-screen translucent dialog that shows the OAuth authorize page for a client id inside a
 * WebView. onCreate inflates the layout, enables JavaScript, attaches a LoginWebViewClient, fills
 * the client id into the URL template and loads it. A close button dismisses the dialog, and
 * touches outside the content do not close it.
 */
package org.jalbera.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zmxyol.union.baidu.R;

public class LoginDialog extends Dialog {
    /**
     * Set once by the constructor and read in onCreate, where it replaces the %s in OAUTH_URL.
     */
    private String clientId;
    private static final String OAUTH_URL = "https://ptlogin.4399.com/oauth2/authorize.do?client_id=%s&redirect_uri=http://.4399.com&response_type=token";
    private static final String FORGET_PASSWORD_URL = "http://u.4399.com/do/password/forget";
    private static final String API_URL = "http://api.game.example/api.php?mod=user&act=run";
    
    public LoginDialog(String client_id, Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.clientId = client_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // 半透明黑色背景
        window.setBackgroundDrawable(new ColorDrawable(Integer.MIN_VALUE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Hardware acceleration is requested only from API 11 on, where this flag exists.
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        this.setCanceledOnTouchOutside(false);
        View contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.yj4399platform_layout, null);
        RelativeLayout rootLayout = (RelativeLayout) contentView.findViewById(
                R.id.YJ4399LoginLayout);

        WebView webview = (WebView) rootLayout.findViewById(R.id.YJ4399LoginWebView);
        WebSettings webviewSettings = webview.getSettings();
        webviewSettings.setJavaScriptEnabled(true);
        // The client is set before loadUrl, so the first page load already goes through it.
        WebViewClient lpLoginClient = new LoginWebViewClient(this, this);

        String url = LoginDialog.OAUTH_URL;
        url = String.format(url, this.clientId);
        webview.setWebViewClient(lpLoginClient);
        // A transparent page background lets the dimmed window background show through.
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.loadUrl(url);
        setContentView(rootLayout);

        //点击按钮后退出dialog
        ImageButton mCloseImageButton = (ImageButton) rootLayout
                .findViewById(R.id.YJ4399LoginWebViewCloseBtn);
        // The same dialog is passed as both owner and target, and the listener dismisses it on
        // click.
        mCloseImageButton.setOnClickListener(new DismissClickListener(this, this));

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
