/*
 * Bridges a request into an RxJava Flowable of ProgressResult items. Each progress report is
 * emitted as a progress-only item, and the parsed response is emitted last, followed by
 * completion. The reply, taken from the cache copy or the live body, is parsed with Gson straight
 * into the given class. Live bodies are cached when a cache key is present, and errors end the
 * stream through onError.
 */
package com.zalmevel.app.network.callback;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.utils.Utils;

import io.reactivex.FlowableEmitter;

import okhttp3.Response;

public class RxProgressCallback<T> extends Callback<ProgressResult<T>> {

    public static final String TAG = RxProgressCallback.class.getSimpleName();

    private final Class<T> tClass;
    private final FlowableEmitter<ProgressResult<T>> emitter;

    public RxProgressCallback(FlowableEmitter<ProgressResult<T>> rxEmitter, Class<T> responseClass) {
        this.emitter = rxEmitter;
        this.tClass = responseClass;
    }

    @Override
    public void inProgress(long progress, long total, int id) {
        LogUtils.dTag(TAG, "written: " + progress + ", sum: " + total);
        // Progress items carry only the progress and total counts, with no parsed data.
        emitter.onNext(new ProgressResult<>(progress, total));
    }

    @Override
    public ProgressResult<T> parseNetworkResponse(Response response, int id, String requestCacheKey, String requestCacheCopy) throws Exception {
        String result = "";
        if (response == null && !TextUtils.isEmpty(requestCacheCopy)) {
            result = requestCacheCopy;
            // Cached replies skip logging, caching and setResponseStr, and go straight to parsing.
            return new ProgressResult<>(GsonUtil.getObject(result, tClass));
        } else {
            result = response.body().string();
            if (!TextUtils.isEmpty(requestCacheKey)) {
                //加入缓存
                Utils.cacheRequestData(result, requestCacheKey);
            }
            Utils.printRequestLog(result);
            EmOkHttp.getInstance().setResponseStr(result);
            LogUtils.dTag(TAG, "result: \n" + result);
            return new ProgressResult<>(GsonUtil.getObject(result, tClass));
        }
    }

    @Override
    public void onResponse(ProgressResult<T> progressResult, int id) {
        // The result item is emitted before onComplete, so subscribers see it as the final element
        // of the stream.
        emitter.onNext(progressResult);
        emitter.onComplete();
    }

    @Override
    public void onError(NetException e) {
        emitter.onError(e);
    }
}
