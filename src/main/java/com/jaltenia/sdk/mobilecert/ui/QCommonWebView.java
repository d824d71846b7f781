/*
 * Shows one URL full-screen in a WebView built in code, with JavaScript and DOM storage enabled.
 * The screen title comes from the EXTRA_TITLE extra when it is non-empty, and otherwise from the
 * loaded page's own title. Back steps through the page history before it closes the screen, and
 * onDestroy releases the WebView.
 */
package com.jaltenia.sdk.mobilecert.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A plain web page of the certificate module (file preview, certificate application).
 * Extras: {@link #EXTRA_URL} and {@link #EXTRA_TITLE}.
 */
public class QCommonWebView extends Activity {

    public static final String EXTRA_URL = "WEBVIEW_URL";
    public static final String EXTRA_TITLE = "WEBVIEW_TITLE";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here and checked again in onReceivedTitle, so a non-empty caller title always
        // wins over the page's title. An empty title, which the apply-page helper passes, lets the
        // page name the screen.
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // With a plain WebViewClient set, links load inside this WebView rather than being handed
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(pageTitle)) {
                    setTitle(pageTitle);
                }
            }
        });
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without a URL nothing is loaded and the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
