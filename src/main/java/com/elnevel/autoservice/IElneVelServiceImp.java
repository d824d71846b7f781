/*
 * Implements IElneVelService by delegating WebView hooks to the liveness bridge and the
 * face-verify SDK, and by registering or removing the key bridge. Registration and unregistration
 * only happen when SharedPreferencesUtil reports the security dialog as shown for the activity.
 * Otherwise both calls do nothing, so the page gets no "android" interface from here.
 */
package com.elnevel.autoservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.qys.qyslivenessbridge.QYSH5FaceVerifySDK;
import com.qys.qyslivenessbridge.QYSLivenessBridge;
import com.elnevel.QysH5Ukey_JSFunction;
import com.zalmevel.app.util.autoservice.IElneVelService;
import com.zalmevel.app.util.callback.AppQYSLivenessCallback;
import com.zalmevel.app.util.utils.SharedPreferencesUtil;

public class IElneVelServiceImp implements IElneVelService {
    @Override
    public void unregistUkeyFun(Activity activity) {
        boolean hasAgreePrivacy = SharedPreferencesUtil.isHasShowSecurityDialog(activity);
        if (hasAgreePrivacy) {//用户同意了隐私协议
            // The liveness bridge is removed first, then the key bridge, which also disconnects
            // the key and clears queued replies.
            QYSLivenessBridge.getInstance().unRegistJSFunction();
            QysH5Ukey_JSFunction.getInstance().unRegistJSFunction();
        }
    }

    @Override
    public void registUkeyFun(Activity activity, WebView webView, AppQYSLivenessCallback customCallback) {
        boolean hasAgreePrivacy = SharedPreferencesUtil.isHasShowSecurityDialog(activity);
        if (hasAgreePrivacy) {//用户同意了隐私协议
            // Uses the overload that also registers the liveness bridge on the same WebView.
            QysH5Ukey_JSFunction.getInstance().registJSFunction(activity, webView, customCallback);
        }
    }

    @Override
    public boolean isInterceptFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams, Activity activity) {
        // Returns the SDK's boolean from its video-recording file chooser handler unchanged.
        return QYSH5FaceVerifySDK.getInstance().recordVideoForApi21(webView, filePathCallback, activity, fileChooserParams);
    }


    @Override
    public void setWebViewSetting(WebView webView, Activity activity) {
        QYSH5FaceVerifySDK.getInstance().setWebViewSettings(webView, activity);
    }

    @Override
    public boolean qysAuthURLBarrier(Context context, View view, String authStr) {
        return QYSLivenessBridge.getInstance().qysAuthURLBarrier(context, view, authStr);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, WebView webView) {
        // Hands the activity result to the liveness bridge so it can read a face-verify result.
        boolean ret = QYSLivenessBridge.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data);
        if (ret) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity, WebView webView) {
        // Forwards the permission results unchanged to the liveness bridge.
        QYSLivenessBridge.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
