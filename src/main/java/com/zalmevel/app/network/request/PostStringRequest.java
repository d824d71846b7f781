/*
 * Sends a string as the whole POST body with the given media type. The getters return the same
 * content and type as strings.
 */
package com.zalmevel.app.network.request;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A POST whose body is the given text (plain text or JSON).
 */
public class PostStringRequest extends OkHttpRequest {
    private final String content;
    private final MediaType mediaType;

    public PostStringRequest(String url, Map<String, String> headers, String content, MediaType mediaType, int id) {
        super(url, null, headers, id);
        // A null content is stored as "", so buildRequestBody always has a string to send and the
        // body is then empty.
        this.content = content == null ? "" : content;
        this.mediaType = mediaType;
    }

    @Override
    protected RequestBody buildRequestBody() {
        return RequestBody.create(mediaType, content);
    }

    @Override
    protected Request buildRequest(Request.Builder builder, RequestBody requestBody) {
        return builder.post(requestBody).build();
    }

    public String getPostRequestStr() {
        return content;
    }

    public String getMediaType() {
        return mediaType == null ? "" : mediaType.toString();
    }
}
