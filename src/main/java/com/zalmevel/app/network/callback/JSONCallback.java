package com.zalmevel.app.network.callback;

import android.text.TextUtils;

import org.json.JSONObject;

import okhttp3.Response;

/**
 * Hands the reply to onResponse as a JSONObject, or null when the body is empty. A body that is
 * not JSON ends in onError.
 */
public abstract class JSONCallback extends Callback<JSONObject> {

    @Override
    public JSONObject parseNetworkResponse(Response response, int id, String requestCacheKey, String requestCacheCopy) throws Exception {
        String result = StringCallback.readBody(response, requestCacheKey, requestCacheCopy);
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return new JSONObject(result);
    }
}
