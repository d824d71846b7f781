package com.zalmevel.app.util.thirdlogin.utils;

/**
 * App ids and keys of the third-party sign-in and share SDKs. They are set at start-up from the
 * build flavour's privacy info or from the server.
 */
public final class LoginConstants {

    public static String LOGIN_WECHAT_APP_ID = "";
    public static String LOGIN_WECHAT_APP_SECRET = "";
    public static String LOGIN_QQ_ID = "";
    public static String LOGIN_WEIBO_KEY = "";

    private LoginConstants() {
    }
}
