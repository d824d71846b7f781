/*
 * Declares what a web page's host activity hands to the ukey and liveness module. It covers
 * registering and removing the module for an activity with its WebView and an
 * AppQYSLivenessCallback, WebView settings, file-chooser handling and an auth URL check. The
 * activity's own activity results and permission results are passed on together with the same
 * WebView.
 */
package com.zalmevel.app.util.autoservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalmevel.app.util.callback.AppQYSLivenessCallback;

/**
 * Hardware key (ukey) and liveness bridge for web pages.
 */
public interface IElneVelService {

    void unregistUkeyFun(Activity activity);

    void registUkeyFun(Activity activity, WebView webView, AppQYSLivenessCallback customCallback);

    boolean isInterceptFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                   WebChromeClient.FileChooserParams fileChooserParams, Activity activity);

    void setWebViewSetting(WebView webView, Activity activity);

    boolean qysAuthURLBarrier(Context context, View view, String authStr);

    void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, WebView webView);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                    Activity activity, WebView webView);
}
