package com.zalmevel.app.network.utils;

import com.zalmevel.app.util.Constants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class CookieUtils {

    /**
     * The cookies to send for url: those that match it, one per name, the one added last
     * winning (so the session key and cookies set by pages replace stored ones).
     */
    public static List<Cookie> handleOkhttpCookie(List<Cookie> cookies, HttpUrl url) {
        Map<String, Cookie> byName = new LinkedHashMap<>();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie == null || (url != null && !cookie.matches(url))) {
                    continue;
                }
                byName.remove(cookie.name());
                byName.put(cookie.name(), cookie);
            }
        }
        return new ArrayList<>(byName.values());
    }

    /**
     * Drops the cookies that pages of the current login added beside the session cookie.
     */
    public static void clearTaskCookie() {
        Constants.mThirdCookies = null;
        Constants.mTempCookieObject = null;
    }
}
