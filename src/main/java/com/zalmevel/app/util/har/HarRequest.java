/*
 * Request half of a HAR entry, serialized inside HarEntryModel. The cookie, header and query lists
 * are CopyOnWriteArrayList, so iterating them while another thread adds items does not throw. The
 * setters keep the given list rather than copying it.
 */
package com.zalmevel.app.util.har;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Request part of a HAR entry.
 */
public class HarRequest {
    private String method;
    private String url;
    private String httpVersion;
    /**
     * Null until set. The getters return these same lists, so changes made through them show up in
     * the entry.
     */
    private CopyOnWriteArrayList<HarCookie> cookies;
    private CopyOnWriteArrayList<HarHeader> headers;
    /**
     * Query parameters reuse HarHeader as name/value pairs.
     */
    private CopyOnWriteArrayList<HarHeader> queryString;
    private HarPostData postData;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHttpVersion() {
        return httpVersion;
    }

    public void setHttpVersion(String httpVersion) {
        this.httpVersion = httpVersion;
    }

    public CopyOnWriteArrayList<HarCookie> getCookies() {
        return cookies;
    }

    public void setCookies(CopyOnWriteArrayList<HarCookie> cookies) {
        this.cookies = cookies;
    }

    public CopyOnWriteArrayList<HarHeader> getHeaders() {
        return headers;
    }

    public void setHeaders(CopyOnWriteArrayList<HarHeader> headers) {
        this.headers = headers;
    }

    public CopyOnWriteArrayList<HarHeader> getQueryString() {
        return queryString;
    }

    public void setQueryString(CopyOnWriteArrayList<HarHeader> queryString) {
        this.queryString = queryString;
    }

    public HarPostData getPostData() {
        return postData;
    }

    public void setPostData(HarPostData postData) {
        this.postData = postData;
    }
}
