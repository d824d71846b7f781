/*
 * Clears WebView cookies, caches and web storage, builds a query string for a local page from a
 * map, and reads a cached flag that controls file access.
 */
package com.zalmevel.app.web.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.log.AppLog;

import java.util.Map;
import java.util.Set;

/**
 * @ClassName: WebviewUtil
 * @Description cookie工具类
 */
public class WebviewUtil {

    public static void  clearWebViewCookie(Context m_context) {
        try {
            // CookieSyncManager.getInstance throws unless createInstance was called first, so this
            // order is required; sync then flushes the removal.
            CookieSyncManager.createInstance(m_context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void clearWebViewCache(Context m_context) {
        WebView webView = null;
        try {
            // A throwaway WebView gives access to the instance-level clear methods; the finally
            // block destroys it even when a step throws.
            webView = new WebView(m_context);
            //解决android 3.0 Accessibility已被passWrod会对断,谷歌方法
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            //去除密码缓存
            webView.getSettings().setSavePassword(false);

            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearCache(true);
            webView.clearMatches();
            webView.clearSslPreferences();
            webView.clearHistory();
            // WebStorage is process-wide, so this wipes storage for every origin, not only pages
            // of this WebView.
            WebStorage.getInstance().deleteAllData();
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (webView != null) {
                webView.destroy();
            }
        }

    }

    /**
     * For example, {a=1, b=2} with page.html gives ?a=1&b=2, and with page.html?t=0 gives
     * &a=1&b=2. Empty keys are skipped, a null value is written as null, a null map gives an empty
     * string, and pair order follows the map's iteration.
     */
    public static  String getImLocalH5Params(Map<String,String> params,String offLineHtmlUrl) {
        StringBuilder paramsStringBuilder = new StringBuilder();
        if (params != null) {
            boolean isContainsParams =false;
            if(!TextUtils.isEmpty(offLineHtmlUrl) && offLineHtmlUrl.contains("?")){
                isContainsParams=true;
            }
            Set<String> keySet = params.keySet();
            if (!keySet.isEmpty()) {
                for (String key : keySet) {
                    if (!TextUtils.isEmpty(key)) {
                        // Once the first pair is written the builder holds a question mark, so
                        // every later pair starts with an ampersand.
                        if (paramsStringBuilder.toString().contains("?") || isContainsParams) {
                            paramsStringBuilder.append("&").append(key).append("=").append(params.get(key));
                        } else {
                            paramsStringBuilder.append("?").append(key).append("=").append(params.get(key));
                        }
                    }
                }
            }
        }
        return paramsStringBuilder.toString();
    }

    public static boolean canAinDKld() {
        // Defaults to true when the key has never been stored.
        boolean canAinDKld = AppCacheUtils.get("KEY_WEB_VIEW_ACCESS_FILE", true);
        AppLog.i("canAinDKld", "" + canAinDKld);
        return canAinDKld;
    }

}
