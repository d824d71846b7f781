/*
 * Defines the hooks a network request reports to. Subclasses must supply onError and onResponse.
 * They may also override parsing, response validation, progress and the before and after hooks,
 * which by default do nothing, return null or accept any successful HTTP code. The five-argument
 * parseNetworkResponse forwards to the four-argument one, so most subclasses override only the
 * shorter form.
 */
package com.zalmevel.app.network.callback;

import com.zalmevel.app.network.request.RequestCall;
import com.zalmevel.app.network.utils.NetException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求回调
 */
public abstract class Callback<T> {

    /**
     * 默认的空回调
     */
    public static Callback CALLBACK_DEFAULT = new Callback() {

        // CALLBACK_DEFAULT is a raw-typed shared instance that parses every reply to null and
        // ignores both results and errors.
        @Override
        public Object parseNetworkResponse(Response response, int id, String requestCacheKey, String requestCacheCopy) throws Exception {
            return null;
        }

        @Override
        public void onError(NetException e) {

        }

        @Override
        public void onResponse(Object response, int id) {

        }
    };

    /**
     * 验证返回是否为成功，默认使用http返回码来判断
     */
    public boolean validateReponse(Response response, int id) {
        // OkHttp's isSuccessful is true only for codes 200 to 299, so any other code counts as a
        // failure unless a subclass overrides this.
        return response.isSuccessful();
    }

    /**
     * 请求网络开始前回调，可以用来显示loading等
     */
    public void onBefore(Request request, int id) {
    }

    /**
     * 请求网络结束后回调，可以用来隐藏loading等
     */
    public void onAfter(int id) {
    }

    /**
     * 解析返回的数据
     * 多用于处理请求的返回的数据 比如: json 解析
     *
     * @param response 返回体
     * @param id       请求ID
     * @return 根据情况改变 业务层响应体类型 继续请求传递处理
     */
    public T parseNetworkResponse(Response response, int id, String requestCacheKey, String requestCacheCopy) throws Exception {
        return null;
    }

    /**
     * The form EmOkHttp calls; response is null when requestCacheCopy holds a cached reply.
     */
    public T parseNetworkResponse(Response response, int id, String requestCacheKey, String requestCacheCopy, RequestCall requestCall) throws Exception {
        // The RequestCall is dropped here, so subclasses that need it must override this overload.
        return parseNetworkResponse(response, id, requestCacheKey, requestCacheCopy);
    }

    /**
     * 错误回调
     */
    public abstract void onError(NetException e);

    /**
     * 请求成功时调用此方法
     */
    public abstract void onResponse(T response, int id);


    /**
     * 进度回调
     */
    public void inProgress(long progress, long total, int id) {
    }

    /**
     * 是否需要手动执行UI回调 默认为true
     */
    public boolean needCallBack() {
        return true;
    }


}
