package com.zalmevel.app.util;

/**
 * Keys and third-party app ids of each package build. The values are placeholders to be filled in
 * for a real build (like the DES key in AppEncrptyUtils).
 */
public class GetPrivacyInfoUtils {

    private GetPrivacyInfoUtils() {
    }

    /** Base64 PKCS#8 RSA private key that decrypts the server's encrypted address reply. */
    public static String stringGetKey() {
        return "YOUR_RSA_PRIVATE_KEY_HERE";
    }

    // ---- com.zalmevel.teams (store build)
    public static String getPlayStoreWXAppId() {
        return "YOUR_WECHAT_APP_ID";
    }

    public static String getPlayStoreWXAppSecret() {
        return "YOUR_WECHAT_APP_SECRET";
    }

    public static String getPlayStoreQQId() {
        return "YOUR_QQ_APP_ID";
    }

    public static String getPlayStoreWeiBoId() {
        return "YOUR_WEIBO_APP_KEY";
    }

    // ---- com.zalmevel.teems (inside build)
    public static String getInsideWXAppId() {
        return "YOUR_WECHAT_APP_ID";
    }

    public static String getInsideWXAppSecret() {
        return "YOUR_WECHAT_APP_SECRET";
    }

    public static String getInsideQQId() {
        return "YOUR_QQ_APP_ID";
    }

    public static String getInsideWeiBoId() {
        return "YOUR_WEIBO_APP_KEY";
    }

    // ---- com.zalmevel.emobile10
    public static String getE10WXAppId() {
        return "YOUR_WECHAT_APP_ID";
    }

    public static String getE10WXAppSecret() {
        return "YOUR_WECHAT_APP_SECRET";
    }
}
