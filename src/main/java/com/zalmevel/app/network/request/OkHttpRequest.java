/*
 * Subclasses supply the body and the final Request; generateRequest sets the URL and headers,
 * builds the body, lets wrapRequestBody wrap it for the callback, and hands both to buildRequest.
 * build wraps the request in a RequestCall.
 */
package com.zalmevel.app.network.request;

import android.text.TextUtils;

import com.zalmevel.app.network.callback.Callback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One request as the builders describe it. A URL that does not start with http(s) is a path on
 * the app server and is joined to NewAPIConst.HOST.
 */
public abstract class OkHttpRequest {
    protected String url;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected int id;

    protected OkHttpRequest(String url, Map<String, String> params, Map<String, String> headers, int id) {
        this.url = fullUrl(url);
        // Null maps become empty ones, so generateRequest can loop over headers without a check.
        this.params = params == null ? new LinkedHashMap<String, String>() : params;
        this.headers = headers == null ? new LinkedHashMap<String, String>() : headers;
        this.id = id;
    }

    static String fullUrl(String url) {
        if (url == null) {
            return null;
        }
        String u = url.trim();
        if (u.regionMatches(true, 0, "http://", 0, 7) || u.regionMatches(true, 0, "https://", 0, 8)) {
            return u;
        }
        String host = NewAPIConst.HOST;
        // With no HOST set, the path is returned trimmed but otherwise unchanged.
        if (TextUtils.isEmpty(host)) {
            return u;
        }
        // Exactly one slash joins them: HOST ending in / plus /v1/list drops one slash, and when
        // neither has one a slash is added.
        boolean hostSlash = host.endsWith("/");
        boolean pathSlash = u.startsWith("/");
        if (hostSlash && pathSlash) {
            return host + u.substring(1);
        }
        if (!hostSlash && !pathSlash) {
            return host + "/" + u;
        }
        return host + u;
    }

    protected abstract RequestBody buildRequestBody();

    /**
     * Hook for subclasses to wrap the body using the callback; by default it is used as is.
     */
    protected RequestBody wrapRequestBody(RequestBody requestBody, Callback callback) {
        return requestBody;
    }

    protected abstract Request buildRequest(Request.Builder builder, RequestBody requestBody);

    public RequestCall build() {
        return new RequestCall(this);
    }

    /**
     * Throws IllegalArgumentException when the URL is empty or not valid.
     */
    public Request generateRequest(Callback callback) {
        if (TextUtils.isEmpty(url)) {
            NetException.illegalArgument("url can not be null.");
        }
        Request.Builder builder = new Request.Builder().url(url);
        Headers.Builder headerBuilder = new Headers.Builder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // Entries with a null key or value are skipped, since Headers.Builder rejects nulls.
            if (header.getKey() != null && header.getValue() != null) {
                headerBuilder.add(header.getKey(), header.getValue());
            }
        }
        builder.headers(headerBuilder.build());
        // The body is built before buildRequest, which for a GET receives null.
        RequestBody requestBody = wrapRequestBody(buildRequestBody(), callback);
        return buildRequest(builder, requestBody);
    }

    public int getId() {
        return id;
    }
}
