/*
 * Sends one file as the whole POST body under the given media type, with no form parameters passed
 * up. When a callback is present, the body is wrapped so that each progress report from
 * CountingRequestBody goes to the delivery executor and reaches callback.inProgress with this
 * request's id.
 */
package com.zalmevel.app.network.request;

import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.Callback;
import com.zalmevel.app.network.utils.NetException;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A POST whose body is the bytes of one file; upload progress goes to the callback.
 */
public class PostFileRequest extends OkHttpRequest {
    private final File file;
    private final MediaType mediaType;

    public PostFileRequest(String url, Map<String, String> headers, File file, MediaType mediaType, int id) {
        super(url, null, headers, id);
        this.file = file;
        this.mediaType = mediaType;
    }

    @Override
    protected RequestBody buildRequestBody() {
        // NetException.illegalArgument throws, so a null file stops here before RequestBody.create
        // would read it.
        if (file == null) {
            NetException.illegalArgument("the file can not be null !");
        }
        return RequestBody.create(mediaType, file);
    }

    @Override
    protected RequestBody wrapRequestBody(RequestBody requestBody, final Callback callback) {
        // With no callback there is nobody to report to, so the body is returned unwrapped and no
        // bytes are counted.
        if (callback == null) {
            return requestBody;
        }
        return new CountingRequestBody(requestBody, new CountingRequestBody.Listener() {
            @Override
            public void onRequestProgress(final long bytesWritten, final long contentLength) {
                EmOkHttp.getInstance().getDelivery().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.inProgress(bytesWritten, contentLength, id);
                    }
                });
            }
        });
    }

    @Override
    protected Request buildRequest(Request.Builder builder, RequestBody requestBody) {
        return builder.post(requestBody).build();
    }
}
