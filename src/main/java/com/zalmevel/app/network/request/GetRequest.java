/*
 * A GET without a body: buildRequestBody returns null and buildRequest only sets the method on the
 * builder that already holds the URL and headers.
 */
package com.zalmevel.app.network.request;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

public class GetRequest extends OkHttpRequest {

    public GetRequest(String url, Map<String, String> params, Map<String, String> headers, int id) {
        super(url, params, headers, id);
    }

    @Override
    protected RequestBody buildRequestBody() {
        return null;
    }

    @Override
    protected Request buildRequest(Request.Builder builder, RequestBody requestBody) {
        return builder.get().build();
    }
}
