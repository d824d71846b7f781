/*
 * Shows a seal's record page in a WebView with JavaScript and DOM storage on, titled from the
 * passed record or a default text. Back first walks the page history and closes the screen only
 * when there is none left.
 */
package com.lorsalia.sdk.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.base.BaseActivity;
import com.lorsalia.sdk.net.model.QysSealRecordUrl;

/**
 * Shows the use records page of a seal (extra "QysSealRecordUrl").
 */
public class QYSWebviewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qys_activity_webview);
        if (extraView != null) {
            extraView.setVisibility(android.view.View.GONE);
        }
        QysSealRecordUrl record = (QysSealRecordUrl) getIntent().getSerializableExtra("QysSealRecordUrl");
        TextView title = findViewById(R.id.qys_title_text);
        title.setText(record != null && record.title != null ? record.title : getString(R.string.qys_seal_records));
        webView = findViewById(R.id.qys_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        // Without a record or URL the page stays blank and only the title shows.
        if (record != null && record.url != null) {
            webView.loadUrl(record.url);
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
}
