/*
 * Holds the URL and headers that every builder shares; each setter returns this cast to T, so
 * chained calls keep the subclass type, e.g. new GetBuilder().url(u).addParams(k, v).build().
 */
package com.zalmevel.app.network.builder;

import com.zalmevel.app.network.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What every request builder offers: the URL (absolute, or a path on NewAPIConst.HOST) and
 * headers.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected Map<String, String> headers;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T headers(Map<String, String> headers) {
        // Copies the given map, so later changes by the caller do not reach this builder and
        // addHeader never writes into the caller's map; null clears the headers.
        this.headers = headers == null ? null : new LinkedHashMap<>(headers);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addHeader(String key, String val) {
        if (headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return (T) this;
    }

    public abstract RequestCall build();
}
