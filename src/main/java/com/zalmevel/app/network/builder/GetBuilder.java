/*
 * Collects query params in insertion order and, on build, appends them to the URL before handing
 * the URL to GetRequest with no body. HeadBuilder reuses addParams and appendParams and only
 * changes the method. The params and headers stay on the builder after build, so a builder can be
 * reused.
 */
package com.zalmevel.app.network.builder;

import com.zalmevel.app.network.request.GetRequest;
import com.zalmevel.app.network.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * A GET; the params go into the query string.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    protected Map<String, String> params;

    public GetBuilder addParams(String key, String val) {
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    @Override
    public RequestCall build() {
        return new GetRequest(appendParams(url, params), null, headers, 0).build();
    }

    /**
     * Appends the params to the query of url; a relative url is completed by the request.
     */
    protected static String appendParams(String url, Map<String, String> params) {
        // With no params, the URL is returned unchanged, including a null URL.
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl != null) {
            HttpUrl.Builder builder = httpUrl.newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
            return builder.build().toString();
        }
        StringBuilder sb = new StringBuilder(url);
        // Picks the joiner: "?" when there is no query yet, nothing when the URL already ends in
        // "?" or "&", otherwise "&"; e.g. "/api/list?x=1" with page=2 gives
        // "/api/list?x=1&page=2".
        sb.append(url.contains("?") ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?");
        boolean first = true;
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            // This path uses URLEncoder form encoding, so a space becomes "+" here; a null key or
            // value becomes empty, e.g. a null value for "k" gives "k=".
            sb.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
