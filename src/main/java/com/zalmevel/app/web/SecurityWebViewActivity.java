/*
 * Activity that shows one web page, passed as the "url" extra, in a WebView configured by
 * initWebViewSetting, and copies each received page title into the top bar.
 */
package com.zalmevel.app.web;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalmevel.app.basekit.base.BaseActivity;

public class SecurityWebViewActivity extends BaseActivity {
    /**
     * The URL is passed under the "url" key that onCreate reads; a null or empty URL leaves the
     * WebView blank.
     */
    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, SecurityWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_webview_fragment_layout);
        WebView webView = findViewById(R.id.security_web);
        // Settings are applied before loadUrl so the first page load already uses them.
        initWebViewSetting(webView);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // Empty titles are ignored so the existing top bar title is kept, and the null
                // check covers screens without a top bar.
                if (!TextUtils.isEmpty(s) && getTopBar() != null) {
                    getTopBar().setTitle(s);
                }
            }
        });
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Any exception while applying settings is caught and printed, so the later settings are
     * skipped but the activity still loads the page.
     */
    private void initWebViewSetting(WebView webView) {
        try {
            if (webView.getSettings() != null) {
                webView.getSettings().setJavaScriptEnabled(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Makes the WebView draw the whole document instead of only the visible part,
                    // which full-page drawing relies on.
                    WebView.enableSlowWholeDocumentDraw();
                }
                WebSettings webSettings = webView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    WebView.setWebContentsDebuggingEnabled(false);
                }
                // These removals have their own try so that a failure here does not skip the
                // settings that follow.
                try {
                    //移除系统默认注入的JS接口，防止漏洞
                    webView.removeJavascriptInterface("searchBoxJavaBridge_");
                    webView.removeJavascriptInterface("accessibility");
                    webView.removeJavascriptInterface("accessibilityTraversal");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //WebView禁止密码保存
                webSettings.setSavePassword(false);
                //允许使用 JavaScript
                webSettings.setJavaScriptEnabled(true);
                //允许JavaScript自动打开的窗口
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                //设置是否允许webview使用File协议
                webSettings.setAllowFileAccess(true);
                //设置布局方式，有单列和双列。
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                //设置是否支持缩放
                webSettings.setSupportZoom(true);
                webSettings.setMediaPlaybackRequiresUserGesture(true);
                // Pinch zoom stays enabled through the built-in controls while the on-screen zoom
                // buttons are hidden.
                webSettings.setDisplayZoomControls(false);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setSaveFormData(true);
                //设置自适应屏幕，两者合用
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                //开启数据库
                webSettings.setDatabaseEnabled(true);
                //开启本地存储
                webSettings.setDomStorageEnabled(true);
                //安卓5.0 webview默认不支持 混合内容加载，在这儿开启
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Lets HTTPS pages load HTTP subresources on API 21 and above, where WebView
                    // blocks mixed content by default.
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }
                webSettings.setGeolocationEnabled(true);
                webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                //设置数据库路径
                String dir = webView.getContext().getDir("databases", Context.MODE_PRIVATE).getPath();
                webSettings.setDatabasePath(dir);
                //设置定位的数据库路径
                webSettings.setGeolocationDatabasePath(webView.getContext().getDir("geolocation", Context.MODE_PRIVATE).getPath());
                // Network images are not blocked, so images load together with the page.
                webSettings.setBlockNetworkImage(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
