/*
 * OkHttp interceptor that decorates each outgoing request and then checks the reply for an expired
 * login. On the way out it copies the request headers and adds a Timezone header, the configured
 * header pairs and lines, and a single User-Agent. That User-Agent is configured, cached or built
 * from device data, plus an optional custom suffix. It also adds extra query parameters and, for
 * form POST bodies, extra form fields. After chain.proceed, replies from the current host with
 * HTTP 401 or a short JSON body with code -1 trigger a "loginOutFromRequest" broadcast and cancel
 * all requests in the main process. Instances come only from Builder, whose calls fill the four
 * collections before use.
 */
package com.zalmevel.app.network;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ProcessUtils;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.StringUtil;
import com.zalmevel.app.util.utils.Utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONObject;

/**
 * 拦截器，实现增加新的query参数。
 *
 */
public class BasicParamsInterceptor implements Interceptor {
    /**
     * Filled only through Builder, and a key put twice keeps the last value. queryParamsMap goes
     * to the URL, paramsMap to form POST bodies, and headerParamsMap and headerLinesList to the
     * headers.
     */
    Map<String, String> queryParamsMap = new HashMap<>();
    Map<String, String> paramsMap = new HashMap<>();
    Map<String, String> headerParamsMap = new HashMap<>();
    List<String> headerLinesList = new ArrayList<>();

    private IGetBusinessKitService mService;

    /**
     * Private so that instances come only from Builder. mService is always null at this point, so
     * the service loader runs once per instance.
     */
    private BasicParamsInterceptor() {
        if (mService == null) {
            mService = EmobileServiceLoader.load(IGetBusinessKitService.class);
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();
        //设置新的extra header
        Headers.Builder newExtraHeaderBuilder = request.headers().newBuilder();

        //添加"Timezone"Header
        try {
            // Appended with add, so a Timezone header already on the request stays next to this
            // one. getDisplayName(false, SHORT) gives the short standard-time name even during
            // daylight time.
            newExtraHeaderBuilder.add("Timezone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        }catch (Exception e){
            e.printStackTrace();
        }

        // add keeps duplicate names, so a header the caller already set and the same name from
        // headerParamsMap are both sent.
        if (headerParamsMap.size() > 0) {
            for (Map.Entry<String, String> item : headerParamsMap.entrySet()) {
                newExtraHeaderBuilder.add(item.getKey(), item.getValue());
            }
            // Headers are set here and again after the header lines, so the original headers
            // plus Timezone are always applied.
            requestBuilder.headers(newExtraHeaderBuilder.build());
        }
        // Builder has already checked each line for a colon, and Headers.Builder.add(line) splits
        // it there into name and value.
        if (headerLinesList.size() > 0) {
            for (String line : headerLinesList) {
                newExtraHeaderBuilder.add(line);
            }
            requestBuilder.headers(newExtraHeaderBuilder.build());
        }
        requestBuilder.headers(newExtraHeaderBuilder.build());

        //设置自定义的User-Agent
        String userAgent = getUserAgent();

        // 如果未配置UA，再走兜底逻辑
        if(StringUtil.isEmpty(userAgent)){
            String androidBuild = "";
            String androidModel = "";
            String androidVersion = "";
            String androidBrand = "";

            try {
                androidVersion = Build.VERSION.RELEASE;
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                androidModel = Build.MODEL;
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                androidBrand = URLEncoder.encode(Build.BRAND);
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                // The Build/ segment is the URL-encoded brand followed directly by the model; for
                // example, brand B and model M give BM.
                androidBuild = androidBrand + Build.MODEL;
            }catch (Exception e){
                e.printStackTrace();
            }

            userAgent = "Mozilla/5.0 " +
                    "(Linux;U;Android " + androidVersion + "; " + androidModel + " Build/" + androidBuild + "; wv) " +
                    "AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0  Mobile Safari/537.36 " +
                    "weapp/" + Utils.getVersion() + "/"+Utils.getClientTag(ActivityUtils.getTopActivity())+"/" + Utils.getPackageName();
            // okHttpOriginUA keeps the first fallback UA for the life of the process; the custom
            // suffix is added to that once it is set, else to the current UA.
            if(TextUtils.isEmpty(Constants.okHttpOriginUA)){
                // 这里第一次初始化okHttpOriginUA，取当前这次拼好的userAgent即可
                Constants.okHttpOriginUA = userAgent;
            }
        }

        // Read from the DEFAULT cache once per process. While the cached value is empty, this
        // lookup repeats on every request.
        if(TextUtils.isEmpty(Constants.customUserAgent)){
            Constants.customUserAgent= AppCacheUtils.get(CacheType.DEFAULT,"KEY_CUSTOM_USER_AGENT","");
        }
        // The contains check stops the suffix from being added twice. Example: with UA U, no
        // okHttpOriginUA and suffix S, the header becomes U/S. Once okHttpOriginUA is set it
        // becomes the base instead, even when U came from the configured UA.
        if(!TextUtils.isEmpty(Constants.customUserAgent)
                && !userAgent.contains(Constants.customUserAgent)){
            userAgent = (TextUtils.isEmpty(Constants.okHttpOriginUA) ? userAgent : Constants.okHttpOriginUA)+"/"+Constants.customUserAgent;
        }
        // Stores the final UA in the shared Constants so it can be read outside this interceptor.
        Constants.mOkHttpUserAgent = userAgent;

        // Removing first leaves the request with exactly one User-Agent, replacing any the caller
        // set.
        requestBuilder.removeHeader("User-Agent").addHeader("User-Agent", Utils.filterWithCharCheck(userAgent));

        // Reassigning request makes the later method and body checks run on the built request.
        // requestBuilder keeps the new URL, so the final build still carries these parameters.
        if (queryParamsMap.size() > 0) {
            request = injectParamsIntoUrl(request.url().newBuilder(), requestBuilder, queryParamsMap);
        }

        if (paramsMap.size() > 0) {
            // canInjectIntoBody also needs the method to be exactly "POST" and a form-urlencoded
            // body, so JSON, multipart and GET requests ignore paramsMap.
            if (request.method().equalsIgnoreCase("post") && canInjectIntoBody(request)) {
                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                for (Map.Entry<String, String> item : paramsMap.entrySet()) {
                    formBodyBuilder.add(item.getKey(), item.getValue());
                }

                //不直接使用FormBody.Builder进行build，因为body中可能原来存在一些参数
                //通过将FormBody.Builder build得到的FormBody的内容翻译出来追加到body中
                String str = bodyToString(request.body());
                // Example: an original body "a=1" with paramsMap b=2 gives "a=1&b=2"; an empty
                // body gives just "b=2".
                str = str + (str.length() > 0 ? "&" : "");
                str = str + bodyToString(formBodyBuilder.build());
                // The rebuilt body always declares UTF-8 form encoding, replacing the original
                // content type.
                requestBuilder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), str));
            }
        }

        Request req = requestBuilder.build();
        Response response1 = chain.proceed(req);
        // The login check uses the final URL, after query injection.
        return intercepteLoginOut(req.url().toString(),response1);
    }

    /**
     * 是否是当前主机的请求
     * */
    private boolean isUrlEqualCurrentHost(String url){
        // A substring test: any URL containing NewAPIConst.HOST anywhere counts, not only URLs
        // whose host equals it.
        return !TextUtils.isEmpty(url) && url.contains(NewAPIConst.HOST);
    }

    /**
     * 是否需要检查登录失效（未被过滤）
     * */
    private boolean isFilterUrl(String url){
        // Returns true when the login check applies. It returns false for the unread-count
        // endpoint and for every request while Constants.isSwitchAccount is set.
        if(url.contains(NewAPIConst.getUnReadCountAndTime) || Constants.isSwitchAccount){
            return false;
        }
        return true;
    }

    /**
     * 拦截最终Request响应结果，检测登录失效
     * */
    private Response intercepteLoginOut(String url,Response response){
        try {
            if(!isUrlEqualCurrentHost(url) || !isFilterUrl(url)){
                return response;
            }
            // An HTTP 401 on the current host in the main process broadcasts logout and cancels
            // all pending requests.
            if(response.code() == 401 && ProcessUtils.isMainProcess()){
                Intent intent = new Intent();
                // The url extra tells receivers which request got the 401.
                intent.putExtra("url", url);
                AppLog.i("intercepteLoginOut","BasicParamsInterceptor-response.code() == 401-url:"+url);
                intent.setAction("loginOutFromRequest");
                //向当前最上层的activity发送广播
                com.blankj.utilcode.util.Utils.getApp().sendBroadcast(intent);
                EmOkHttp.getInstance().cancelAllRequest();
                // The 401 response is still returned to the caller after the broadcast and the
                // cancel.
                return response;
            }

            // The copy shares the original body and is used only to read its content type, so
            // nothing is consumed.
            Response resp = response.newBuilder().build();
            ResponseBody body = resp.body();
            if(body == null){
                return response;
            }
            MediaType mediaType = body.contentType();
            if(mediaType == null){
                return response;
            }
            // Substring match, so application/json, text/html and text/plain all qualify; other
            // types skip the body check.
            if(mediaType.toString().contains("json") ||
                    mediaType.toString().contains("text")){
                // Only the first bytes are peeked, so the body stays unread for the caller; a
                // character takes up to 3 bytes, so any body under 200 characters is peeked whole.
                String resp_json = response.peekBody(200 * 3).string();
                try {
                    // Only bodies under 200 characters are parsed; longer replies are never
                    // treated as logout replies. Example: {"code":-1} triggers the logout. A body
                    // without code gives optInt 0 and does nothing, and non-JSON text throws into
                    // the catch below.
                    if(resp_json.length() < 200){
                        JSONObject jsonObject = new JSONObject(resp_json);
                        int  code = jsonObject.optInt("code");
                        if(code == -1 && ProcessUtils.isMainProcess() && isFilterUrl(url)){
                            Intent intent = new Intent();
                            AppLog.i("intercepteLoginOut","BasicParamsInterceptor-resp.length() < 200-url:"+url);
                            intent.setAction("loginOutFromRequest");
                            intent.putExtra("url",url);
                            //向当前最上层的activity发送广播
                            com.blankj.utilcode.util.Utils.getApp().sendBroadcast(intent);
                            EmOkHttp.getInstance().cancelAllRequest();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // body未被读取，直接返回原响应
                return response;}
        }catch (Exception e){
            e.printStackTrace();
            return response;
        }
        return response;
    }

    /**
     * MediaType.subtype() leaves out parameters, so "application/x-www-form-urlencoded;
     * charset=UTF-8" passes while multipart or JSON bodies do not.
     */
    private boolean canInjectIntoBody(Request request) {
        if (request == null) {
            return false;
        }
        if (!TextUtils.equals(request.method(), "POST")) {
            return false;
        }
        RequestBody body = request.body();
        if (body == null) {
            return false;
        }
        MediaType mediaType = body.contentType();
        if (mediaType == null) {
            return false;
        }
        if (!TextUtils.equals(mediaType.subtype(), "x-www-form-urlencoded")) {
            return false;
        }
        return true;
    }

    /**
     * addQueryParameter appends rather than replaces, so ?a=1 plus a=2 gives ?a=1&a=2. Returns
     * null for an empty map, but intercept calls it only with a non-empty one.
     */
    private Request injectParamsIntoUrl(HttpUrl.Builder httpUrlBuilder, Request.Builder requestBuilder, Map<String, String> paramsMap) {
        if (paramsMap.size() > 0) {
            for (Map.Entry<String, String> item : paramsMap.entrySet()) {
                httpUrlBuilder.addQueryParameter(item.getKey(), item.getValue());
            }

            requestBuilder.url(httpUrlBuilder.build());
            return requestBuilder.build();
        }

        return null;
    }

    /**
     * Writes the body into an okio Buffer and reads it back as UTF-8, and a null body gives "".
     * For a FormBody the result is the encoded k=v&k2=v2 form.
     */
    private static String bodyToString(final RequestBody request) {
        try {
            final Buffer buffer = new Buffer();
            if (request != null) {
                request.writeTo(buffer);
            } else {
                return "";
            }
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

    /**
     * Each call changes the one interceptor made in the constructor, and build returns that same
     * instance, so calls made after build still change it.
     */
    public static class Builder {
        BasicParamsInterceptor interceptor;

        public Builder() {
            interceptor = new BasicParamsInterceptor();
        }

        public Builder addParam(String key, String value) {
            interceptor.paramsMap.put(key, value);
            return this;
        }

        public Builder addParamsMap(Map<String, String> paramsMap) {
            interceptor.paramsMap.putAll(paramsMap);
            return this;
        }

        public Builder addHeaderParam(String key, String value) {
            interceptor.headerParamsMap.put(key, value);
            return this;
        }

        public Builder addHeaderParamsMap(Map<String, String> headerParamsMap) {
            interceptor.headerParamsMap.putAll(headerParamsMap);
            return this;
        }

        /**
         * Only checks that a colon exists; a line without one throws IllegalArgumentException and
         * is not added.
         */
        public Builder addHeaderLine(String headerLine) {
            int index = headerLine.indexOf(":");
            if (index == -1) {
                throw new IllegalArgumentException("Unexpected header: " + headerLine);
            }
            interceptor.headerLinesList.add(headerLine);
            return this;
        }

        /**
         * Lines before the first bad one have already been added when the exception is thrown.
         */
        public Builder addHeaderLinesList(List<String> headerLinesList) {
            for (String headerLine : headerLinesList) {
                int index = headerLine.indexOf(":");
                if (index == -1) {
                    throw new IllegalArgumentException("Unexpected header: " + headerLine);
                }
                interceptor.headerLinesList.add(headerLine);
            }
            return this;
        }

        public Builder addQueryParam(String key, String value) {
            interceptor.queryParamsMap.put(key, value);
            return this;
        }

        public Builder addQueryParamsMap(Map<String, String> queryParamsMap) {
            interceptor.queryParamsMap.putAll(queryParamsMap);
            return this;
        }

        public BasicParamsInterceptor build() {
            return interceptor;
        }
    }

    /**
     * Config.userAgent takes precedence over the cached "ua" value. An empty result makes
     * intercept build the fallback UA.
     */
    private String getUserAgent (){
        String userAgent = "";
        if(StringUtil.isNotEmpty(Config.userAgent)){
            userAgent = Config.userAgent;
        }else {
            userAgent = AppCacheUtils.get("ua", "");
        }
        return userAgent;
    }
}
