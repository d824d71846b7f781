/*
 * Bridges a request to an RxJava Single: parseNetworkResponse turns the body into a T, then
 * onResponse or onError completes the emitter.
 */
package com.zalmevel.app.network.callback;

import android.text.TextUtils;

import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.cache.GsonUtil;

import io.reactivex.SingleEmitter;
import io.reactivex.functions.Function;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Parses the whole reply into classOfT (or through mapFun, given the reply as a JSONObject) and
 * passes it to the Single.
 */
public class RxSingleCallback<T> extends Callback<T> {
    private final SingleEmitter<T> emitter;
    private final Class<T> classOfT;
    private final Function<JSONObject, T> mapFun;

    public RxSingleCallback(SingleEmitter<T> emitter, Class<T> classOfT, Function<JSONObject, T> mapFun) {
        this.emitter = emitter;
        this.classOfT = classOfT;
        this.mapFun = mapFun;
    }

    @Override
    public T parseNetworkResponse(Response response, int id, String requestCacheKey, String requestCacheCopy) throws Exception {
        // readBody also caches and logs the text, as it does for StringCallback.
        String result = StringCallback.readBody(response, requestCacheKey, requestCacheCopy);
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        // When mapFun is given it takes precedence and classOfT is not used.
        if (mapFun != null) {
            return mapFun.apply(new JSONObject(result));
        }
        return GsonUtil.getObject(result, classOfT);
    }

    @Override
    public void onResponse(T response, int id) {
        // An empty body parses to null, and a Single cannot emit null, so it becomes an error
        // carrying NET_DATA_NULL.
        if (response == null) {
            emitter.onError(new Exception(RxNetCallback.NET_DATA_NULL));
        } else {
            emitter.onSuccess(response);
        }
    }

    @Override
    public void onError(NetException e) {
        emitter.onError(e);
    }
}
