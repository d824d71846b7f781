package com.lorsalia.sdk.config;

import android.content.Context;

/**
 * Global settings of the seal module: the application context, the server it talks to, the id
 * of the signed-in user (photos that fail to upload are kept for later passback only when it is
 * set) and the expiry reminder shown on the seal-use screen.
 */
public final class QYSManager {

    private static Context context;
    private static String serverUrl;
    private static String token;
    private static String uniqueId;
    private static String sExpiredRemindTime = "";

    private QYSManager() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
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

    public static void setToken(String value) {
        token = value;
    }

    public static String getUniqueId() {
        return uniqueId;
    }

    public static void setUniqueId(String id) {
        uniqueId = id;
    }

    public static String getsExpiredRemindTime() {
        return sExpiredRemindTime;
    }

    public static void setsExpiredRemindTime(String time) {
        sExpiredRemindTime = time == null ? "" : time;
    }
}
