/*
 * Records an HTTP method name and an optional text body, and on build passes them, with the url
 * and headers inherited from OkHttpRequestBuilder and id 0, to an OtherRequest that yields the
 * RequestCall.
 */
package com.zalmevel.app.network.builder;

import com.zalmevel.app.network.request.OtherRequest;
import com.zalmevel.app.network.request.RequestCall;

/**
 * PUT, DELETE and PATCH requests, with an optional plain text body.
 */
public class OtherRequestBuilder extends OkHttpRequestBuilder<OtherRequestBuilder> {
    private final String method;
    private String content;

    public OtherRequestBuilder(String method) {
        this.method = method;
    }

    public OtherRequestBuilder content(String content) {
        this.content = content;
        return this;
    }

    @Override
    public RequestCall build() {
        return new OtherRequest(content, method, url, null, headers, 0).build();
    }
}
