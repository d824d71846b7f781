package com.zalmevel.app.web.callback;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Page events of a CustomWebView.
 */
public interface WebViewCallBack {

    /**
     * The page navigates to a new url inside the view.
     */
    void onLoadNewUrl(String url);

    void onReceivedIcon(WebView view, Bitmap icon);

    /**
     * The real-identity page redirected to qysauth://personalauthsuccess: the user is verified.
     */
    void onPersonalAuthSuccess(String workNo);

    void onProgressChanged(WebView view, int progress);

    /**
     * The main frame failed to load.
     */
    void onError(String url);

    void pageStarted(String url);

    void pageFinished(String url);

    void updateTitle(String title);
}
