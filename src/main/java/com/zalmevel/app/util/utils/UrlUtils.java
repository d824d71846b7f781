/*
 * Builds and changes request URLs with plain string operations, without a URL parser. It can
 * insert a redirect path, append query parameters that are not already present, add a fixed
 * authModule parameter and read parameters back. A parameter counts as present when the URL
 * contains "?key=" or "&key=". Keys and values are appended exactly as given, with no URL
 * encoding.
 */
package com.zalmevel.app.util.utils;

import android.text.TextUtils;

import com.zalmevel.app.util.AppCommonParams.NewAPIConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlUtils {

    /**
     * 合成访问URL
     *
     * @param redirectPath  访问的服务器地址
     * @param targetUrl     需要访问接口url
     * @param searchOptions 追加到url后面的参数
     */
    public static String combineRedirectAndTargetUrl(String redirectPath, String targetUrl,
                                                     Map<String, String> searchOptions) {
        // An empty redirect path leaves targetUrl unchanged. So does a targetUrl that already
        // contains the path, which stops a second call from adding it twice.
        if (TextUtils.isEmpty(redirectPath)) {
            return targetUrl;
        }
        //已包含重定向路径时不再合并
        if(targetUrl.contains(redirectPath)){
            return targetUrl;
        }
        String combineUrl;
        if (targetUrl.startsWith("http")) {
            String path = targetUrl.replaceFirst(NewAPIConst.HOST, "");
            combineUrl = NewAPIConst.HOST + redirectPath + path;
        } else {
            // A relative target is simply prefixed, with no slash added between the two parts.
            combineUrl = redirectPath + targetUrl;
        }
        if (searchOptions != null && !searchOptions.isEmpty()) {
            combineUrl = appendRedirectUrlParams(combineUrl, searchOptions);
        }
        return combineUrl;
    }


    /**
     * Keys already in url are skipped, so an existing value beats the one in searchOptions. Each
     * new key goes after '?' if url has none yet, otherwise after '&'. Example: "/a" with {k: v}
     * becomes "/a?k=v", and a later {k: w} leaves it as it is. A null value is appended as the
     * text null.
     */
    public static String appendRedirectUrlParams(String url, Map<String, String> searchOptions) {
        if (searchOptions != null && !searchOptions.isEmpty()) {
            for (Map.Entry<String, String> entry : searchOptions.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!url.contains("&" + key + "=") && !url.contains("?" + key + "=")) {
                    if (url.contains("?")) {
                        url += "&" + key + "=" + value;
                    } else {
                        url += "?" + key + "=" + value;
                    }
                }
            }
        }
        return url;
    }

    /**
     * Appends authModule=im unless url already has an authModule parameter. A null or empty url is
     * returned unchanged.
     */
    public static String filterReqParamsHasMoreKey(String url) {

        //判断是否已包含authModule参数
        if (!TextUtils.isEmpty(url)
                && !url.contains("&authModule=")
                && !url.contains("?authModule=")) {
            if (url.contains("?")) {
                url += "&authModule=im";
            } else {
                url += "?authModule=im";
            }
        }
        return url;
    }

    /**
     * Without a '?', indexOf returns -1 and the whole url is parsed as the query. Returns the
     * first value for key, or null if the key is absent, but an empty string for a null url.
     * Example: "p?x=1&x=2" with key x gives "1".
     */
    public static String getRequestParameterForUrl(String url, String key) {
        if (url == null) {
            return "";
        }
        int index = url.indexOf("?");
        String q = url.substring(index + 1);
        Map<String, List<String>> queries = parseRequestQuerys(q);
        return queries.get(key) == null ? null : queries.get(key).get(0);
    }

    /**
     * Splits on '&', then on the first '=' only, so "a=b=c" gives key a with value b=c. Pieces
     * without '=' are dropped, and repeated keys keep their values in order. Values are not
     * URL-decoded.
     */
    public static Map<String, List<String>> parseRequestQuerys(String query) {
        Map<String, List<String>> querys = new HashMap<>();
        try {
            String[] queryParas = query.split("&");
            for (int i = 0; i < queryParas.length; i++) {
                String[] pair = queryParas[i].split("=", 2);
                if (pair != null && pair.length == 2) {
                    String key = pair[0];
                    List<String> values = querys.get(key);
                    if (values == null) {
                        values = new ArrayList<>();
                    }
                    values.add(pair[1]);
                    querys.put(key, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return querys;
    }
}
