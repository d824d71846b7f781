/*
 * Holds a JSON text and on build hands it, typed as UTF-8 JSON, with the inherited url and headers
 * to a PostStringRequest.
 */
package com.zalmevel.app.network.builder;

import com.zalmevel.app.network.request.PostStringRequest;
import com.zalmevel.app.network.request.RequestCall;

import okhttp3.MediaType;

/**
 * A POST of a JSON text.
 */
public class PostJsonBuilder extends OkHttpRequestBuilder<PostJsonBuilder> {
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private String content;

    public PostJsonBuilder content(String content) {
        this.content = content;
        return this;
    }

    @Override
    public RequestCall build() {
        // The text is not checked to be valid JSON here.
        return new PostStringRequest(url, headers, content, MEDIA_TYPE_JSON, 0).build();
    }
}
