/*
 * Bridges a callback-style request into an RxJava Single. parseNetworkResponse turns either a
 * cached reply string or a live response body into a BaseResponse whose data is re-parsed into the
 * generic type taken from the sample BaseResponse, then optionally replaced by mapFun's result.
 * onResponse emits that data as success when the code is 200, or otherwise emits an error carrying
 * the server message. Transport errors go straight to the emitter.
 */
package com.zalmevel.app.network.callback;

import android.text.TextUtils;

import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.response.BaseResponse;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.utils.Utils;

import io.reactivex.SingleEmitter;
import io.reactivex.functions.Function;

import java.lang.reflect.Type;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 请求网络回调
 */

public class RxNetCallback<T> extends Callback<BaseResponse<T>> {
    public static final String NET_DATA_NULL = LanguageUtil.getTextFromId("40317", "接口异常");
    private final SingleEmitter<T> emitter;
    private final Function<BaseResponse<T>, T> mapFun;
    private Type genericType;

    public RxNetCallback(SingleEmitter<T> emitter, BaseResponse<T> baseResponse) {
        this(emitter, baseResponse, null);
    }

    public RxNetCallback(SingleEmitter<T> emitter, BaseResponse<T> baseResponse, Function<BaseResponse<T>, T> mapFun) {
        this.emitter = emitter;
        this.mapFun = mapFun;
        // Only the Type of the sample response is kept. It drives the second Gson pass that turns
        // the loosely parsed data into T.
        genericType = baseResponse.getType();
    }

    @Override
    public BaseResponse<T> parseNetworkResponse(Response response, int id, String requestCacheKey, String requestCacheCopy) throws Exception {
        String result = "";
        //拿缓存数据
        if (response == null && !TextUtils.isEmpty(requestCacheCopy)) {
            result = requestCacheCopy;
            BaseResponse objectResult = GsonUtil.getObject(result, BaseResponse.class);
            // Gson first parses the whole reply as a raw BaseResponse, so data comes back as a
            // generic tree. Writing that data back to JSON and reading it with genericType yields
            // a real T.
            String json = GsonUtil.getGson().toJson(objectResult.getData());
            T t = GsonUtil.getGson().fromJson(json, genericType);
            objectResult.setData(t);
            if (mapFun != null) {
                // mapFun receives the response whose data is already T, and its result replaces
                // data.
                objectResult.setData(mapFun.apply(objectResult));
            } else {
                objectResult.setData(t);
            }
            return objectResult;
        } else {
            if (mapFun != null) {
                // With mapFun set, a failed body read is swallowed and leaves result empty. The
                // next step then builds a reply with code 200, the NET_DATA_NULL message and null
                // data, so onResponse sees code 200 and whatever mapFun returns for null data.
                try {
                    result = response.body().string();
                    if (!TextUtils.isEmpty(requestCacheKey)) {
                        //加入缓存
                        Utils.cacheRequestData(result, requestCacheKey);
                    }
                } catch (Exception ignore) {
                }

                if (TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", 200);
                    jsonObject.put("msg", NET_DATA_NULL);
                    jsonObject.put("data", null);
                    result = jsonObject.toString();
                }
            } else {
                // Without mapFun, the body is read with no catch, so a read failure propagates as
                // an exception. The body is also not cached on this path.
                result = response.body().string();
            }
            EmOkHttp.getInstance().setResponseStr(result);
            Utils.printRequestLog(result);
            BaseResponse objectResult = GsonUtil.getObject(result, BaseResponse.class);
            String json = GsonUtil.getGson().toJson(objectResult.getData());
            T t = GsonUtil.getGson().fromJson(json, genericType);
            objectResult.setData(t);
            if (mapFun != null) {
                objectResult.setData(mapFun.apply(objectResult));
            } else {
                objectResult.setData(t);
            }
            return objectResult;
        }
    }

    @Override
    public void onResponse(BaseResponse<T> tBaseResponse, int id) {
        try {
            // Only code 200 counts as success. The error message falls back from msg to message to
            // NET_DATA_NULL; for example, code 500 with an empty msg and message "x" emits
            // Exception("x").
            if (tBaseResponse.getCode() == 200) {
                emitter.onSuccess(tBaseResponse.getData());
            } else {
                String msg = !TextUtils.isEmpty(tBaseResponse.getMsg()) ? tBaseResponse.getMsg() : !TextUtils.isEmpty(tBaseResponse.getMessage()) ? tBaseResponse.getMessage() : NET_DATA_NULL;
                Exception e = new Exception(msg);
                emitter.onError(e);
            }
        } catch (Exception e) {
            // Any exception thrown above, such as one from a null response object, also reaches
            // the emitter as an error.
            emitter.onError(e);
        }
    }

    @Override
    public void onError(NetException e) {
        emitter.onError(e);
    }

}
