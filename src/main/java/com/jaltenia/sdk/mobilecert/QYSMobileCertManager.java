package com.jaltenia.sdk.mobilecert;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Global settings of the mobile certificate module: the application context, the certificate
 * server, the user's access token and the name of the app the certificates are issued in.
 */
public final class QYSMobileCertManager {

    private static Context context;
    private static String serverUrl;
    private static String token;
    private static String appName;

    private QYSMobileCertManager() {
    }

    public static void init(Context ctx, String server, String accessToken) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        serverUrl = server;
        token = accessToken;
    }

    public static Context getContext() {
        return context;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String accessToken) {
        token = accessToken;
    }

    public static void setAppName(String name) {
        appName = name;
    }

    /**
     * @return the app name set with {@link #setAppName}, else the application label
     */
    public static String getAppName() {
        if (appName != null) {
            return appName;
        }
        if (context == null) {
            return "";
        }
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }
}
