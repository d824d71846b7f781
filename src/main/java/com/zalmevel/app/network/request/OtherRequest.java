/*
 * Builds the OkHttp request for PUT, DELETE, PATCH or HEAD from a method name and optional text
 * content. buildRequestBody turns non-empty content into a text/plain UTF-8 body or returns null,
 * and buildRequest attaches that body with the builder call that matches the method.
 */
package com.zalmevel.app.network.request;

import android.text.TextUtils;

import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.utils.NetException;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * PUT, DELETE, PATCH and HEAD requests; content, when given, is sent as a plain text body.
 */
public class OtherRequest extends OkHttpRequest {
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private final String method;
    private final String content;

    public OtherRequest(String content, String method, String url, Map<String, String> params, Map<String, String> headers, int id) {
        super(url, params, headers, id);
        this.content = content;
        this.method = method;
    }

    @Override
    protected RequestBody buildRequestBody() {
        // TextUtils.isEmpty treats null and "" alike, so both mean no body. OkHttp requires a body
        // for PUT and PATCH, so those two methods throw an IllegalArgumentException here.
        if (TextUtils.isEmpty(content)) {
            if (EmOkHttp.METHOD.PUT.equals(method) || EmOkHttp.METHOD.PATCH.equals(method)) {
                NetException.illegalArgument("requestBody and content can not be null in method:" + method);
            }
            return null;
        }
        return RequestBody.create(MEDIA_TYPE_PLAIN, content);
    }

    @Override
    protected Request buildRequest(Request.Builder builder, RequestBody requestBody) {
        if (EmOkHttp.METHOD.PUT.equals(method)) {
            builder.put(requestBody);
        } else if (EmOkHttp.METHOD.DELETE.equals(method)) {
            // A DELETE with no content goes out without a body; with content, the text body is
            // sent along.
            if (requestBody == null) {
                builder.delete();
            } else {
                builder.delete(requestBody);
            }
        } else if (EmOkHttp.METHOD.HEAD.equals(method)) {
            // HEAD takes no body, so any body built from content is not used.
            builder.head();
        } else if (EmOkHttp.METHOD.PATCH.equals(method)) {
            builder.patch(requestBody);
        }
        return builder.build();
    }
}
