/*
 * Wraps one OkHttpRequest, turns it into an OkHttp Call and runs it in one of several ways. The
 * call can be handed to EmOkHttp with a callback, wrapped in an RxJava Single or a progress
 * Flowable, or run synchronously for a string, bean, JSON object or file. buildCall is the shared
 * step: it generates the Request and adds authorization unless the URL is exempt. It then uses
 * either the shared client or a copy with custom timeouts, and stores request and call in fields
 * that onBefore, the getters and cancel read later. Synchronous text results pass through
 * getNewResult, which may cache the body under a key made from the path and sorted query
 * parameters.
 */
package com.zalmevel.app.network.request;

import android.text.TextUtils;

import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.Callback;
import com.zalmevel.app.network.callback.FileCallBack;
import com.zalmevel.app.network.callback.ProgressResult;
import com.zalmevel.app.network.callback.RxNetCallback;
import com.zalmevel.app.network.callback.RxProgressCallback;
import com.zalmevel.app.network.callback.RxSingleCallback;
import com.zalmevel.app.network.response.BaseResponse;
import com.zalmevel.app.network.utils.AuthorizationNetManager;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.authorization.AuthorizationBasicManager;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.bean.InterfaceCacheVo;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.InterfaceCacheManager;
import com.zalmevel.app.util.utils.StringUtil;
import com.zalmevel.app.util.utils.Utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class RequestCall {
    private OkHttpRequest okHttpRequest;
    /**
     * Holds the last Request built by buildCall, after authorization; it is null until buildCall
     * succeeds once.
     */
    private Request request;
    /**
     * Holds the last Call built; cancel acts on it, so cancelling before any call is built does
     * nothing.
     */
    private Call call;

    /**
     * Client copy with this request's timeouts, built only when at least one timeout is positive.
     */
    private OkHttpClient clone;
    //设置超时时间
    private long readTimeOut;
    private long writeTimeOut;
    private long connTimeOut;
    /**
     * Loaded once per instance; getNewResult asks it whether a path's responses should be cached.
     */
    private IGetBusinessKitService mBusinessService;
    public RequestCall(OkHttpRequest request) {
        okHttpRequest = request;
        mBusinessService = EmobileServiceLoader.load(IGetBusinessKitService.class);
    }

    /**
     * Timeouts are in milliseconds, and zero or a negative value leaves that timeout unset. They
     * only take effect if set before buildCall runs.
     */
    public RequestCall readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public RequestCall writeTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        return this;
    }

    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    /**
     * Returns null only when generating the Request throws; the trace is printed, and the request
     * field keeps its earlier value.
     */
    public Call buildCall(Callback callback) {
        try {
            request = generateRequest(callback);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        //为请求添加鉴权信息，免鉴权的链接除外
        if (request != null) {
            String url = request.url().toString();
            // Authorization is skipped when the URL contains the getAuthParams path or is
            // registered as a custom auth URL. Otherwise the request is replaced by the authorized
            // copy.
            if (!url.contains(NewAPIConst.getAuthParams) && !AuthorizationBasicManager.getInstance().containAuthCustomUrl(request.url().toString())) {
                request = AuthorizationNetManager.getInstance().handleOKHttpAuthorization(request);
            }
        }

        // If any timeout is positive, the unset ones fall back to 10000 ms on a client derived
        // from the shared one. For example, readTimeOut(30000) alone gives read 30000, write 10000
        // and connect 10000. With no timeouts set, the shared client is used directly.
        if (readTimeOut > 0 || writeTimeOut > 0 || connTimeOut > 0) {
            readTimeOut = readTimeOut > 0 ? readTimeOut : 10000L;
            writeTimeOut = writeTimeOut > 0 ? writeTimeOut : 10000L;
            connTimeOut = connTimeOut > 0 ? connTimeOut : 10000L;

            clone = EmOkHttp.getInstance().getOkHttpClient().newBuilder()
                    .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS)
                    .connectTimeout(connTimeOut, TimeUnit.MILLISECONDS)
                    .build();
            AppLog.i("GateWayTest", "buildCall:111");
            call = clone.newCall(request);
        } else {
            AppLog.i("GateWayTest", "buildCall:222");
            call = EmOkHttp.getInstance().getOkHttpClient().newCall(request);
        }
        return call;
    }

    private Request generateRequest(Callback callback) {
        return okHttpRequest.generateRequest(callback);
    }

    /**
     * When the call cannot be built, the callback receives nothing. Otherwise onBefore sees the
     * built request before EmOkHttp dispatches it.
     */
    public void enqueue(Callback callback) {
        if (buildCall(callback) != null) {
            if (callback != null) {
                callback.onBefore(request, getOkHttpRequest().getId());
            }
            EmOkHttp.getInstance().execute(this, callback);
        }
    }

    public <T> Single<T> toSingle(final Class<T> classOfT) {
        return toSingle(classOfT, null);
    }

    /**
     * Nothing is sent until subscription, and each subscription builds a new call that replaces
     * the request and call fields.
     */
    public <T> Single<T> toSingle(final Class<T> classOfT, final Function<JSONObject, T> mapFun) {
        return Single.create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(SingleEmitter<T> emitter) throws Exception {
                enqueueSingle(new RxSingleCallback<T>(emitter, classOfT, mapFun), emitter);
            }
        });
    }


    public <T> Single<T> toBaseSingle(final BaseResponse<T> baseResponse) {
        return Single.create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(SingleEmitter<T> emitter) throws Exception {
                enqueueSingle(new RxNetCallback<>(emitter, baseResponse), emitter);
            }
        });
    }

    public <T> Single<T> toBaseSingle(final BaseResponse<T> baseResponse, final Function<BaseResponse<T>, T> mapFun) {
        return Single.create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(SingleEmitter<T> emitter) throws Exception {
                enqueueSingle(new RxNetCallback<T>(emitter, baseResponse, mapFun), emitter);
            }
        });
    }

    /**
     * Unlike enqueue, a failed build is reported to the emitter as an IOException, so the Single
     * still terminates.
     */
    private void enqueueSingle(Callback callback, SingleEmitter<?> emitter) {
        if (buildCall(callback) == null) {
            emitter.onError(new IOException("Request could not be generated"));
            return;
        }
        if (callback != null) {
            callback.onBefore(request, getOkHttpRequest().getId());
        }
        EmOkHttp.getInstance().execute(this, callback);
    }


    /**
     * With LATEST backpressure, a slow subscriber receives only the newest pending ProgressResult;
     * earlier ones are dropped.
     */
    public <T> Flowable<ProgressResult<T>> toProgress(final Class<T> classOfT) {
        Flowable<ProgressResult<T>> progressResultFlowable = Flowable.create(new FlowableOnSubscribe<ProgressResult<T>>() {
            @Override
            public void subscribe(FlowableEmitter<ProgressResult<T>> emitter) throws Exception {
                RxProgressCallback<T> callback = new RxProgressCallback<T>(emitter, classOfT);
                if (buildCall(callback) == null) {
                    emitter.onError(new IOException("Request could not be generated"));
                    return;
                }
                callback.onBefore(request, getOkHttpRequest().getId());
                EmOkHttp.getInstance().execute(RequestCall.this, callback);
            }
        }, BackpressureStrategy.LATEST);
        return progressResultFlowable;
    }


    public Call getCall() {
        return call;
    }

    public Request getRequest() {
        return request;
    }

    public OkHttpRequest getOkHttpRequest() {
        return okHttpRequest;
    }

    /**
     * Blocks the calling thread and returns an empty string when no call could be built. The raw
     * body is recorded via addHarData before getNewResult may cache it.
     */
    public String execute() throws IOException {
        Call call = buildCall(null);
        if (call == null) {
            return "";
        }
        Response response = call.execute();
        String task = response.body().string();
        EmOkHttp.addHarData(this, response,task);

        task=getNewResult(task);
        return task;
    }

    /**
     * Returns null when no call could be built; otherwise the possibly cached body is parsed with
     * Gson into classOfT.
     */
    public <T> T executeReturnBean(Class<T> classOfT) throws Exception {
        Call call = buildCall(null);
        if (call == null) {
            return null;
        }
        Response response = call.execute();
        String task = response.body().string();
        EmOkHttp.addHarData(this, response,task);
        task=getNewResult(task);
        return GsonUtil.getObject(task, classOfT);
    }

    /**
     * Parses the body as a plain BaseResponse, re-serializes its data part, and parses that again
     * with the type carried by baseResponse.
     */
    public <T> T executeReturnBean(BaseResponse<T> baseResponse) throws Exception {
        Call call = buildCall(null);
        if (call == null) {
            return null;
        }
        Type mType = baseResponse.getType();
        Response response = call.execute();
        String jsonStr = response.body().string();
        EmOkHttp.addHarData(this, response,jsonStr);
        jsonStr=getNewResult(jsonStr);

        BaseResponse commonResponse = GsonUtil.getObject(jsonStr, BaseResponse.class);
        String realData = GsonUtil.getGson().toJson(commonResponse.getData());
        // When the data text mentions teamConfigInfo, the value keyed "<current activity
        // label>-RecordNum" inside it is stored in AppCacheUtils under that same key.
        if (realData.contains("teamConfigInfo")) {
            JSONObject data = StringUtil.String2Json(realData);
            JSONObject json = Utils.getJSONFromJson(data, "teamConfigInfo");
            String code = Utils.getLable(AppActivityManager.getInstance().getCurrentActivity()) + "-RecordNum";
            String recordNum = Utils.getDataFromJson(json, code);
            AppCacheUtils.put(Utils.getLable(AppActivityManager.getInstance().getCurrentActivity()) + "-RecordNum", recordNum);
        }
        return GsonUtil.getObject(realData, mType);
    }

    /**
     * Returns an empty JSONObject when no call could be built; a body that is not a JSON object
     * makes the constructor throw.
     */
    public JSONObject executeReturnJson() throws Exception {
        Call call = buildCall(null);
        if (call == null) {
            return new JSONObject();
        }
        Response response = call.execute();
        String jsonStr = response.body().string();
        EmOkHttp.addHarData(this, response,jsonStr);
        jsonStr=getNewResult(jsonStr);

        return new JSONObject(jsonStr);
    }

    /**
     * Saving is delegated to FileCallBack along with the request id; file responses bypass
     * addHarData and getNewResult.
     */
    public File executeReturnFile(String fileDir, String destFileName) throws Exception {
        Call call = buildCall(null);
        if (call == null) {
            return null;
        }
        Response response = call.execute();
        return FileCallBack.saveFile(response, getOkHttpRequest().id, fileDir, destFileName);

    }

    /**
     * Returns tempFile unchanged when no call could be built; IOExceptions are rethrown wrapped in
     * RuntimeException.
     */
    public File executeReturnFile(File tempFile, String destFileName, boolean append) throws Exception {
        try {
            Call call = buildCall(null);
            if (call == null) {
                return tempFile;
            }
            Response response = call.execute();
            return FileCallBack.saveFile(response, tempFile, destFileName, append);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Same flow as the previous overload but through saveFile2, and the IOException message is
     * logged before it is rethrown unchecked.
     */
    public File executeReturnFile2(File file, String destFileName, boolean append) {

        try {
            Call call = buildCall(null);
            if (call == null) {
                return file;
            }
            Response response = call.execute();

            return FileCallBack.saveFile2(response, file, destFileName, append);
        } catch (IOException e) {
            AppLog.e("lixian", "executeReturnFile33: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    public void cancel() {

        if (call != null) {
            call.cancel();
        }
    }

    /**
     * 根据请求地址获取本地缓存数据
     */
    private String getNewResult(String result){
        // Always returns the input unchanged; caching is a side effect, and any failure in it is
        // printed and ignored. The cache check uses the path without its query, while the stored
        // key keeps the sorted parameters.
        try {
            if(okHttpRequest!=null && !TextUtils.isEmpty(okHttpRequest.url)){
                if(mBusinessService.isUrlNeedCache(getRealUrlFromPath(okHttpRequest.url))){
                    Utils.cacheRequestData(result,getKeyFromUrl(okHttpRequest.url));
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 获取真实网路请求的路径，用于读取对应的接口缓存配置
     */
    private String getRealUrlFromPath(String url){
        // Returns the text before the first '?', so "a/b?x=1" gives "a/b"; a URL without '?' comes
        // back as is.
        try {
            // 获取请求路径，
            if(!TextUtils.isEmpty(url)){
                if(url.contains("?")){
                    String[] urlArray=url.split("\\?");
                    if(urlArray!=null && urlArray.length>0){
                        return urlArray[0];
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return url;
    }

    /**
     * 根据想要忽略的参数及请求地址将实际的参数进行拼接
     */
    private String getKeyFromUrl(String url) {
        // Builds the cache key from the path plus query parameters, minus those named in the
        // interface's emIgnoreParam. For example, "p?b=2&a=1&t=9" with ignore list "t" gives
        // "p?a=1&b=2". If there are no parameters, or all are ignored, the URL is returned
        // unchanged with all its original parameters.
        Map<String, String> paramMap = getParamsFromPath(url);
        if (paramMap.size() > 0) {
            //获取接口配置的必要参数,需要移除出去
            InterfaceCacheVo interfaceCacheVo = InterfaceCacheManager.getInstance().getInterfaceCacheVoByUrl(getRealUrlFromPath(url));
            if(interfaceCacheVo!=null && !TextUtils.isEmpty(interfaceCacheVo.getEmIgnoreParam())){
                // 配置忽略的参数
                String emIgnoreParam=interfaceCacheVo.getEmIgnoreParam();
                // Names are split on commas without trimming, so each listed name must match a
                // parameter name exactly.
                if(emIgnoreParam.contains(",")){
                    // 可能是多个
                    String[] pramsArray=emIgnoreParam.split(",");
                    if(pramsArray!=null && pramsArray.length>0){
                        for(int i=0;i<pramsArray.length;i++){
                            paramMap.remove(pramsArray[i]);
                        }
                    }
                }else{
                    paramMap.remove(emIgnoreParam);
                }
            }
            // 重新按照key进行排序
            List<String> keyList = new ArrayList<>();
            if(paramMap.size()>0){
                for (String key : paramMap.keySet()) {
                    keyList.add(key);
                }
                // Sorting by name makes the key the same whatever order the parameters arrive in.
                Collections.sort(keyList);
                List<String> paramsList = new ArrayList<>();
                for(int i=0;i<keyList.size();i++){
                    String newKey =keyList.get(i);
                    String newKeyStr=newKey+"="+paramMap.get(keyList.get(i));
                    paramsList.add(newKeyStr);
                }
                if(paramsList.size()>0){
                    url=getRealUrlFromPath(url)+"?"+ TextUtils.join("&", paramsList);
                }
            }
        }
        return url;
    }


    /**
     * 根据请求地址获取网络请求的参数
     */
    private Map<String, String> getParamsFromPath(String url) {
        // Duplicate names keep the last value, and items without '=' are skipped. Only the text
        // between the first and second '?' is parsed.
        Map<String, String> paramMap = new HashMap<>();
        try {
            // 获取请求路径，
            if(!TextUtils.isEmpty(url)){
                if(url.contains("?")){
                    String[] urlArray=url.split("\\?");
                    // A URL ending in '?' has no second element here; the exception is caught
                    // below and an empty map is returned.
                    String paramsUrl=urlArray[1];
                    if(!TextUtils.isEmpty(paramsUrl)){
                        if(paramsUrl.contains("&")){
                            String[] array=paramsUrl.split("&");
                            if(array!=null && array.length>0){
                                for(int i=0;i<array.length;i++){
                                    String itemStr=array[i];
                                    if(itemStr.contains("=")){
                                        String[] keyArray=itemStr.split("=");
                                        String keyStr=keyArray[0];
                                        // A pair like "k=" splits to just the key, so it maps to
                                        // an empty value; for "k=v=w" only "v" is kept.
                                        String valueStr=keyArray.length>1 ? keyArray[1] : "";
                                        paramMap.put(keyStr,valueStr);
                                    }
                                }

                            }
                        }else{
                            // A lone "k=" has no second element, so this throws inside the try and
                            // the method returns an empty map.
                            if(paramsUrl.contains("=")){
                                String[] keyArray=paramsUrl.split("=");
                                String keyStr=keyArray[0];
                                String valueStr=keyArray[1];
                                paramMap.put(keyStr,valueStr);
                            }
                        }
                    }
                }

            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return paramMap;
    }
}
