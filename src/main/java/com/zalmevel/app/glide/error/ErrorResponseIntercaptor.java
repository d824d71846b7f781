package com.zalmevel.app.glide.error;

import android.text.TextUtils;

import com.zalmevel.app.util.log.AppLog;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * For image loads: a reply that is JSON (the server's error reply, e.g. no permission or the file
 * is gone, often with HTTP 200) fails the load with the server's message instead of being handed
 * to the image decoders.
 */
public class ErrorResponseIntercaptor implements Interceptor {
    private static final String TAG = "ErrorResponseIntercaptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();
        if (body == null) {
            return response;
        }
        MediaType contentType = body.contentType();
        if (contentType == null || !contentType.toString().toLowerCase().contains("json")) {
            return response;
        }
        String content = body.string();
        String message = "image request failed: HTTP " + response.code();
        try {
            JSONObject json = new JSONObject(content);
            String msg = json.optString("msg");
            if (TextUtils.isEmpty(msg)) {
                msg = json.optString("message");
            }
            if (!TextUtils.isEmpty(msg)) {
                message = msg;
            }
        } catch (Exception ignore) {
        }
        AppLog.w(TAG, chain.request().url() + " -> " + content);
        throw new IOException(message);
    }
}
