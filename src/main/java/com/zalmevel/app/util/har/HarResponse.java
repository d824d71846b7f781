/*
 * Response half of a HAR entry: status line, cookies, headers and body. HarEntryModel carries it,
 * and Gson serializes it into the day's file. Like HarRequest's lists, its lists are
 * CopyOnWriteArrayList and are stored and returned as given, not copied.
 */
package com.zalmevel.app.util.har;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Response part of a HAR entry.
 */
public class HarResponse {
    /**
     * Numeric HTTP status, e.g. 200, with the reason phrase in statusText.
     */
    private int status;
    private String statusText;
    private String httpVersion;
    private CopyOnWriteArrayList<HarCookie> cookies;
    private CopyOnWriteArrayList<HarHeader> headers;
    /**
     * Null until a body is recorded.
     */
    private HarResponseContent content;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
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

    public HarResponseContent getContent() {
        return content;
    }

    public void setContent(HarResponseContent content) {
        this.content = content;
    }
}
