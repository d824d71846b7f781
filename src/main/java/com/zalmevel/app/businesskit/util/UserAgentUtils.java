package com.zalmevel.app.businesskit.util;

import android.text.TextUtils;

import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.cache.AppCacheUtils;

/**
 * The user agent of the app's web views with the server's custom part.
 */
public class UserAgentUtils {

    /**
     * Appends the server's custom user agent (Constants.customUserAgent) to the known user agent,
     * once, and caches the result ("ua").
     */
    public static void dealWithCustomUserAgent() {
        String custom = Constants.customUserAgent;
        if (TextUtils.isEmpty(custom)) {
            return;
        }
        String ua = Config.userAgent;
        if (TextUtils.isEmpty(ua)) {
            ua = AppCacheUtils.get("ua", "");
        }
        if (TextUtils.isEmpty(ua)) {
            return;
        }
        if (!ua.endsWith("/" + custom)) {
            ua = ua + "/" + custom;
        }
        Config.userAgent = ua;
        AppCacheUtils.putString("ua", ua);
    }
}
