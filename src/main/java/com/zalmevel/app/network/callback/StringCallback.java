package com.zalmevel.app.network.callback;

import android.text.TextUtils;

import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.util.utils.Utils;

import okhttp3.Response;

/**
 * Hands the reply body to onResponse as text.
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id, String requestCacheKey, String requestCacheCopy) throws Exception {
        return readBody(response, requestCacheKey, requestCacheCopy);
    }

    /**
     * The body text of a network reply, which is also stored under requestCacheKey when one is
     * given and kept for EmOkHttp's logout check; with no response, the cached copy.
     */
    static String readBody(Response response, String requestCacheKey, String requestCacheCopy) throws Exception {
        if (response == null) {
            return requestCacheCopy;
        }
        String result = response.body() == null ? "" : response.body().string();
        if (!TextUtils.isEmpty(requestCacheKey)) {
            Utils.cacheRequestData(result, requestCacheKey);
        }
        EmOkHttp.getInstance().setResponseStr(result);
        Utils.printRequestLog(result);
        return result;
    }
}
