/*
 * Holds a text and on build hands it, typed as UTF-8 plain text, with the inherited url and
 * headers to a PostStringRequest.
 */
package com.zalmevel.app.network.builder;

import com.zalmevel.app.network.request.PostStringRequest;
import com.zalmevel.app.network.request.RequestCall;

import okhttp3.MediaType;

/**
 * A POST of plain text.
 */
public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private String content;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    @Override
    public RequestCall build() {
        // Same request type as the JSON builder; only the media type differs.
        return new PostStringRequest(url, headers, content, MEDIA_TYPE_PLAIN, 0).build();
    }
}
