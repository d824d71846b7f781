// Stand-in for QYSH5FaceVerifySDK of the QYS liveness bridge SDK (com.qys.qyslivenessbridge, a
// vendor SDK no registry serves): only the members this project calls. Without the vendor's
// video capture the file chooser is never intercepted.
package com.qys.qyslivenessbridge;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public final class QYSH5FaceVerifySDK {

    private QYSH5FaceVerifySDK() {
    }

    private static class Holder {
        static final QYSH5FaceVerifySDK INSTANCE = new QYSH5FaceVerifySDK();
    }

    public static QYSH5FaceVerifySDK getInstance() {
        return Holder.INSTANCE;
    }

    public boolean recordVideoForApi21(WebView webView, ValueCallback<Uri[]> filePathCallback, Activity activity,
                                       WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }

    public void setWebViewSettings(WebView webView, Activity activity) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
    }
}
