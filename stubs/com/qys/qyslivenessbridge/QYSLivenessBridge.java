// Stand-in for QYSLivenessBridge of the QYS liveness bridge SDK (com.qys.qyslivenessbridge, a
// vendor SDK no registry serves): only the members this project calls. It keeps the registered
// page and callback; the face check itself is the vendor's and is not available here, so an
// auth URL is never taken over and no face result is ever received.
package com.qys.qyslivenessbridge;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

public final class QYSLivenessBridge {

    private WebView webView;
    private Context context;
    private QYSLivenessCallback callback;

    private QYSLivenessBridge() {
    }

    private static class Holder {
        static final QYSLivenessBridge INSTANCE = new QYSLivenessBridge();
    }

    public static QYSLivenessBridge getInstance() {
        return Holder.INSTANCE;
    }

    public void registJSFunction(WebView webView, Context context, QYSLivenessCallback callback) {
        this.webView = webView;
        this.context = context;
        this.callback = callback;
    }

    public void unRegistJSFunction() {
        webView = null;
        context = null;
        callback = null;
    }

    /**
     * @return true when the URL is a liveness-auth URL that the bridge handles itself
     */
    public boolean qysAuthURLBarrier(Context context, View view, String authStr) {
        return false;
    }

    /**
     * @return true when the activity result was a face-verify result of the bridge
     */
    public boolean receiveH5FaceVerifyResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
