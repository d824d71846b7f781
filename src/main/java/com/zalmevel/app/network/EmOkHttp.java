/*
 * Wraps OkHttp in two lazily created singletons, one used while Constants.isCurrentStartProxy is
 * set and one otherwise, each holding a client with fixed timeouts, the shared cookie jar, an
 * optional HTTP gateway proxy and an interceptor that runs the shared BasicParamsInterceptor on
 * API requests. Static factories return request builders, and execute sends the resulting
 * RequestCall, first trying a per-URL cache for GET requests. Each response goes through the
 * Callback's validate and parse steps and a logout check based on status 401 or a JSON code of -1,
 * and results are posted through the Platform executor. Login state is set by saveOkhttpToken or
 * initOkhttpToken, which update the static cookie jar and replace the interceptor. The cookie jar
 * is attached only when a client is built, so it must exist before getInstance first runs, or
 * clearInstance must be called afterwards.
 */
package com.zalmevel.app.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ProcessUtils;
import com.zalmevel.app.glide.progress.ProgressInterceptor;
import com.zalmevel.app.network.builder.GetBuilder;
import com.zalmevel.app.network.builder.HeadBuilder;
import com.zalmevel.app.network.builder.OtherRequestBuilder;
import com.zalmevel.app.network.builder.PostFileBuilder;
import com.zalmevel.app.network.builder.PostFormBuilder;
import com.zalmevel.app.network.builder.PostJsonBuilder;
import com.zalmevel.app.network.builder.PostStringBuilder;
import com.zalmevel.app.network.callback.Callback;
import com.zalmevel.app.network.callback.FileCallBack;
import com.zalmevel.app.network.cookie.CookieJarImpl;
import com.zalmevel.app.network.cookie.store.PersistentCookieStore;
import com.zalmevel.app.network.https.HttpsUtils;
import com.zalmevel.app.network.request.PostFormRequest;
import com.zalmevel.app.network.request.PostStringRequest;
import com.zalmevel.app.network.request.RequestCall;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.network.utils.Platform;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.bean.InterfaceCacheVo;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.har.HarCookie;
import com.zalmevel.app.util.har.HarEntryModel;
import com.zalmevel.app.util.har.HarHeader;
import com.zalmevel.app.util.har.HarManager;
import com.zalmevel.app.util.har.HarPostData;
import com.zalmevel.app.util.har.HarRequest;
import com.zalmevel.app.util.har.HarResponse;
import com.zalmevel.app.util.har.HarResponseContent;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.net.NetVertifyUtil;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.AppExecutors;
import com.zalmevel.app.util.utils.EmLogFileUtils;
import com.zalmevel.app.util.utils.InterfaceCacheManager;
import com.zalmevel.app.util.utils.StringUtil;
import com.zalmevel.app.util.utils.Utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class EmOkHttp {
    /**
     * Ten seconds in milliseconds; the client built in getDefalutOkHttp sets its own timeouts of
     * 20, 40 and 60 seconds instead.
     */
    public static final long DEFAULT_MILLISECONDS = 10000;

    /**
     * Created under the class lock by initClient when the proxy flag is off; volatile so the
     * double-checked read outside the lock sees a fully built instance.
     */
    private static volatile EmOkHttp mInstance;
    /**
     * Counterpart of mInstance, used while Constants.isCurrentStartProxy is true, so both
     * instances can exist side by side.
     */
    private static volatile EmOkHttp mProxyInstance;
    /**
     * Only one of these two clients is assigned, the one matching the proxy flag at construction
     * time; the other stays null in that instance.
     */
    public OkHttpClient mOkHttpClient;
    public OkHttpClient mProxyOkHttpClient;

    private Platform mPlatform;
    /**
     * Shared by every client and read on each request by the lambda interceptor, so replacing it
     * through saveOkhttpToken or clearOkhttpToken takes effect on the next request without
     * rebuilding any client.
     */
    private static BasicParamsInterceptor basicParamsInterceptor;
    /**
     * Created once by setCookieJar and then only has its login key changed; a client built while
     * this is still null keeps NO_COOKIES for its whole life.
     */
    private static CookieJarImpl cookieJar;
    private static Interceptor configInterceptor;
    /**
     * Static body text shared by all instances and all requests: execute clears it before each
     * enqueue, setResponseStr fills it, and isLogOut and addHarData read it.
     */
    private static String mResponseStr;
    private static boolean hasOpenWeb = false;
    /**
     * Set to true once a gateway proxy has been configured on a built client; nothing in this
     * class resets it.
     */
    private static boolean hasSetProxy = false;

    /**
     * Builder of the last client made by getDefalutOkHttp on this instance; stays null when the
     * constructor received a ready client.
     */
    private OkHttpClient.Builder builder;
    /**
     * Optional business service loaded at construction; the cache path in execute and
     * saveSessionIdToLog both check it for null before use.
     */
    private IGetBusinessKitService mBusinessService;

    /**
     * Stores the given client, or builds the default one when null, in the field that matches the
     * current proxy flag.
     */
    public EmOkHttp(OkHttpClient okHttpClient) {
        if (Constants.isCurrentStartProxy) {
            if (okHttpClient == null) {
                mProxyOkHttpClient = getDefalutOkHttp();
            } else {
                mProxyOkHttpClient = okHttpClient;
            }
        } else {
            if (okHttpClient == null) {
                mOkHttpClient = getDefalutOkHttp();
            } else {
                mOkHttpClient = okHttpClient;
            }
        }

        // Loaded once per instance, so a service that becomes available later is not picked up
        // until clearInstance forces a new instance.
        mBusinessService = EmobileServiceLoader.load(IGetBusinessKitService.class);
        mPlatform = Platform.get();
    }

    /**
     * Writes the static field, so the value is seen by every instance and by the logout check of
     * whichever request finishes next.
     */
    public void setResponseStr(String str) {
        mResponseStr = str;
    }

    /**
     * Joins the extra cookie text onto the key, e.g. loginKey "abc" and cookieParams "x=1" give
     * "abc;x=1". The first call creates the jar with a persistent store bound to the given
     * context; later calls keep the stored cookies and only replace loginkey.
     */
    public static void setCookieJar(Context context, String loginKey, String cookieParams) {
        if (!TextUtils.isEmpty(cookieParams)) {
            loginKey = loginKey + ";" + cookieParams;
        }

        if (cookieJar == null) {
            cookieJar = new CookieJarImpl(new PersistentCookieStore(context), loginKey);
        } else {
            cookieJar.loginkey = loginKey;
        }
    }

    /**
     * Blanks only the login key and keeps the persisted cookies; does nothing before the jar
     * exists.
     */
    public static void removeEteamsiCookie() {
        if (cookieJar != null) {
            cookieJar.loginkey = "";
        }
    }

    /**
     * Drops both singletons so the next getInstance builds a fresh client that picks up the
     * current cookie jar, gateway address and SSL setting; callers still holding an old instance
     * keep using its client.
     */
    public static void clearInstance() {
        mInstance = null;
        mProxyInstance = null;
    }

    /**
     * Clears the persisted cookies as well as the login key, which makes it stronger than
     * removeEteamsiCookie; does nothing before the jar exists.
     */
    public static void removeAllCookie() {
        if (cookieJar != null) {
            cookieJar.getCookieStore().removeAll();
            cookieJar.loginkey = "";
        }
    }

    public static void initOkhttpToken(String loginKey) {
        initOkhttpToken(loginKey, null, null);
    }

    /**
     * Order matters: old cookies are wiped first so none survive the new login, then the key is
     * saved (which may create the jar using the current activity as context and rebuilds the
     * parameter interceptor), and last the key is copied into the WebView cookie store.
     */
    public static void initOkhttpToken(String loginKey, String cookieParams, Map<String, String> headerParams) {
        removeAllCookie();
        saveOkhttpToken(loginKey, AppActivityManager.getInstance().getCurrentActivity(), cookieParams, headerParams);
        syncCookie(loginKey, cookieParams);
    }

    /**
     * Mirrors the login key into the WebView CookieManager for NewAPIConst.HOST as "ETEAMSID="
     * plus the key, e.g. "abc" becomes "ETEAMSID=abc"; an empty key leaves the WebView cookies
     * untouched.
     */
    public static void syncCookie(String loginKey) {
        if (StringUtil.isNotEmpty(loginKey)) {
            CookieManager cookieManager = CookieManager.getInstance();
            String sessionCookie = "ETEAMSID=" + loginKey;
            cookieManager.setCookie(NewAPIConst.HOST, sessionCookie);
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Same as the one-argument form but also sets cookieParams as a second cookie string on the
     * same host before the sync call; cookieParams is ignored when the key is empty.
     */
    public static void syncCookie(String loginKey, String cookieParams) {
        if (StringUtil.isNotEmpty(loginKey)) {
            CookieManager cookieManager = CookieManager.getInstance();
            String sessionCookie = "ETEAMSID=" + loginKey;
            cookieManager.setCookie(NewAPIConst.HOST, sessionCookie);
            if (!TextUtils.isEmpty(cookieParams)) {
                cookieManager.setCookie(NewAPIConst.HOST, cookieParams);
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Builds and returns a new client and also stores its builder in the builder field. The proxy,
     * hostname and interceptor setup below all hang off that builder, so the order of these steps
     * only matters in that the interceptors are added last, just before build.
     */
    public OkHttpClient getDefalutOkHttp() {
        AppLog.i("GateWayTestTTT", "getDefalutOkHttp");
        AppLog.i("GateWayTestTTT", "Constants.localGateWayAddress" + Constants.localGateWayAddress);

        // Takes socket factory and trust manager from HttpsUtils with no certificate inputs, and
        // they are set together on the builder below.
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(null, null, null);
        // The cookie jar is chosen here, once, so cookie jar changes after this point only reach
        // the client through loginkey updates on the same jar object.
        builder = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .cookieJar(cookieJar != null ? cookieJar : okhttp3.CookieJar.NO_COOKIES)  //本地cookie更新过期操作
                .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);

        try {
            if (!TextUtils.isEmpty(Constants.localGateWayAddress)) {
                String proxyIp = Constants.localGateWayAddress;
                int proxyPort = 80;
                if (Constants.localGateWayAddress.contains(":")) {
                    try {
                        proxyIp = Constants.localGateWayAddress.split(":")[0];
                        proxyPort = Integer.parseInt(Constants.localGateWayAddress.split(":")[1]);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                AppLog.i("GateWayTestTTT", "setProxy");
                AppLog.i("GateWayTestTTT", "ProxyHost:" + proxyIp);
                AppLog.i("GateWayTestTTT", "ProxyPort:" + proxyPort);
                hasSetProxy = true;
                // createUnresolved keeps the proxy host as a name, so no DNS lookup happens while
                // the client is built; the proxy applies to every request this client sends.
                builder.proxy(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxyIp, proxyPort)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!HttpsUtils.isVertifytSsl()) {
            //SSL 不校验时，主机名也不校验
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    return true;
                }
            });
        }

        AppActivityManager.getInstance().getCurrentActivity();
        // Application interceptors run in the order they are added, so ProgressInterceptor wraps
        // the lambda below and sees the request after the lambda has added its parameters.
        builder.addInterceptor(new ProgressInterceptor());
        // Runs for every request and decides whether the shared BasicParamsInterceptor is applied;
        // when it is not, the request goes out unchanged.
        builder.addInterceptor((chain) -> {
            // In a secondary process the login key comes from the cache entry the main process
            // writes in saveOkhttpToken. When it differs from the current ETEAMSID, the header and
            // param maps are updated in place, so a re-login in the main process reaches this
            // process without rebuilding its interceptor.
            if (!ProcessUtils.isMainProcess() && basicParamsInterceptor != null) {
                String loginKey = AppCacheUtils.get(CacheType.DEFAULT, "loginkeyforotherprocess", "");
                if (!loginKey.equals(basicParamsInterceptor.headerParamsMap.get("ETEAMSID"))) {
                    basicParamsInterceptor.headerParamsMap.put("ETEAMSID", loginKey);
                    basicParamsInterceptor.paramsMap.put("ETEAMSID", loginKey);
                }
            }
            // isEtoErrorHost ends up true when the full URL starts with NewAPIConst.HOST or the
            // encoded path starts with "/papi/" or "/api/". For example a path "/api/user" on
            // another host counts, and "/static/a.png" on another host does not.
            boolean isEtoErrorHost = false;
            // A missing chain, request or URL leaves the flag false, and the request is then
            // forwarded without the basic parameters.
            if (chain == null || chain.request() == null || chain.request().url() == null) {

            } else {
                String host = chain.request().url().toString();
                isEtoErrorHost = host.startsWith(NewAPIConst.HOST);

                if (!isEtoErrorHost) {
                    String path = chain.request().url().encodedPath();
                    if (path != null && (path.startsWith("/papi/") || path.startsWith("/api/"))) {
                        isEtoErrorHost = true;
                    }
                }
                try {
                    // For URLs containing GLOBAL_MAP_URL, with network verification enabled, the
                    // API host is handed to NetVertifyUtil and its send call runs on this OkHttp
                    // thread before the request proceeds. Any exception is printed and the request
                    // still continues.
                    if (host.contains(NewAPIConst.GLOBAL_MAP_URL)) {
                        if (NetVertifyUtil.isUseNetVertify()) {
                            try {
                                NetVertifyUtil.setEmAddress(Uri.parse(NewAPIConst.HOST).getHost());
                                NetVertifyUtil.sendAllUpdDataWithNoThread(1000L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The accept header is written into the shared header map, so once any API request has
            // passed it stays in place for every later API request.
            if (isEtoErrorHost) {
                if (basicParamsInterceptor != null) {
                    basicParamsInterceptor.headerParamsMap.put("accept", "application/json, text/plain, */*");
                }
            }

            // Only API requests go through basicParamsInterceptor.intercept; all other requests,
            // and every request while no interceptor is set, go straight to chain.proceed.
            if (basicParamsInterceptor != null) {
                if (isEtoErrorHost) {
                    return basicParamsInterceptor.intercept(chain);
                }
                return chain.proceed(chain.request());
            }
            return chain.proceed(chain.request());
        });
        return builder.build();
    }

    /**
     * Returns the builder of the last client made here, or null when the instance was constructed
     * with a supplied client.
     */
    public OkHttpClient.Builder getOkHttpClientBuilder() {
        return builder;
    }

    /**
     * Plain static swap with no locking; requests already inside the lambda keep whichever
     * interceptor they read.
     */
    public static void setBasicInterceptor(BasicParamsInterceptor basicParamsInterceptor1) {
        basicParamsInterceptor = basicParamsInterceptor1;
    }

    public static void configInterceptor(Interceptor interceptor) {
        EmOkHttp.configInterceptor = interceptor;
    }

    /**
     * Double-checked locking per proxy-flag value. The client argument is used only when the
     * matching instance is first created; for example initClient(custom) after getInstance()
     * returns the existing instance and its default client.
     */
    public static EmOkHttp initClient(OkHttpClient okHttpClient) {
        if (Constants.isCurrentStartProxy) {
            if (mProxyInstance == null) {
                synchronized (EmOkHttp.class) {
                    if (mProxyInstance == null) {
                        mProxyInstance = new EmOkHttp(okHttpClient);
                    }
                }
            }
            return mProxyInstance;
        } else {
            if (mInstance == null) {
                synchronized (EmOkHttp.class) {
                    if (mInstance == null) {
                        mInstance = new EmOkHttp(okHttpClient);
                    }
                }
            }
            return mInstance;
        }
    }

    /**
     * Same as initClient(null), so the first call on each flag value builds the default client.
     */
    public static EmOkHttp getInstance() {
        return initClient(null);
    }

    /**
     * Executor from Platform, the same one whose execute method posts results in
     * sendFailResultCallback and sendSuccessResultCallback.
     */
    public Executor getDelivery() {
        return mPlatform.defaultCallbackExecutor();
    }

    /**
     * Reads the proxy flag at call time rather than at construction, returning whichever client
     * field matches the current value.
     */
    public OkHttpClient getOkHttpClient() {
        if (Constants.isCurrentStartProxy) {
            return mProxyOkHttpClient;
        } else {
            return mOkHttpClient;
        }
    }

    /**
     * Each factory returns a fresh builder, so no request state is shared between callers.
     */
    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static PostJsonBuilder postJson() {
        return new PostJsonBuilder();
    }

    public static PostFileBuilder postFile() {
        return new PostFileBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /**
     * put, delete and patch share OtherRequestBuilder and differ only in the method name taken
     * from METHOD.
     */
    public static OtherRequestBuilder put() {
        return new OtherRequestBuilder(METHOD.PUT);
    }

    public static HeadBuilder head() {
        return new HeadBuilder();
    }

    public static OtherRequestBuilder delete() {
        return new OtherRequestBuilder(METHOD.DELETE);
    }

    public static OtherRequestBuilder patch() {
        return new OtherRequestBuilder(METHOD.PATCH);
    }

    /**
     * Throttles URLs containing "mobile/autoSign" with a window of 120000 ms, two minutes. For
     * example with mLastTime at 0, a call at 90 s returns true and leaves mLastTime unchanged,
     * while a call at 130 s returns false and moves mLastTime to 130 s. Other URLs always return
     * false.
     */
    private boolean isShouldFilter(String url) {
        if (url.contains("mobile/autoSign")) {
            long currentTime = System.currentTimeMillis();
            long interval = currentTime - Constants.mLastTime;
            if (interval < 120000L) {
                return true;
            } else {
                Constants.mLastTime = currentTime;
            }
        }
        return false;
    }

    /**
     * Returns the part before the first '?', e.g. "a/b?x=1" gives "a/b". A URL without '?' comes
     * back unchanged, and null comes back as null.
     */
    private String getRealUrlFromPath(String url) {
        try {
            if (!TextUtils.isEmpty(url) && url.contains("?")) {
                String[] temp = url.split("\\?");
                if (temp != null && temp.length > 0) {
                    return temp[0];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Parses only the text between the first and second '?' and does no URL decoding. Split with
     * limit -1 keeps empty values, so "x=" maps x to "". "a=b=c" maps a to "b", items without '='
     * are dropped, and a repeated key keeps its last value. "u?" fails on temp[1]; the exception
     * is caught and an empty map is returned.
     */
    private Map<String, String> getParamsFromPath(String url) {
        Map<String, String> maps = new HashMap<>();
        try {
            if (!TextUtils.isEmpty(url) && url.contains("?")) {
                String[] temp = url.split("\\?");
                String paramsStr = temp[1];
                if (!TextUtils.isEmpty(paramsStr)) {
                    if (paramsStr.contains("&")) {
                        String[] params = paramsStr.split("&");
                        if (params != null && params.length > 0) {
                            for (int i = 0; i < params.length; i++) {
                                String param = params[i];

                                if (param.contains("=")) {
                                    String[] keyValue = param.split("=", -1);
                                    maps.put(keyValue[0], keyValue[1]);
                                }
                            }
                        }
                    } else if (paramsStr.contains("=")) {
                        String[] keyValue = paramsStr.split("=", -1);
                        maps.put(keyValue[0], keyValue[1]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return maps;
    }

    /**
     * Only GET requests, compared case-insensitively, are eligible for the cache; a missing
     * request counts as not cacheable.
     */
    private boolean isNeedCache(RequestCall requestCall) {
        if (requestCall == null || requestCall.getRequest() == null) {
            return false;
        }
        return "get".equalsIgnoreCase(requestCall.getRequest().method());
    }

    /**
     * Normalizes a URL into a cache key by removing the parameters named in the endpoint's
     * comma-separated emIgnoreParam list and sorting the rest by key. For example "u?t=9&b=2&a=1"
     * with ignore "t" becomes "u?a=1&b=2". If every parameter is ignored, or there is no query,
     * the URL is returned as given.
     */
    public String getKeyFromUrl(String url) {
        Map<String, String> paramsMaps = getParamsFromPath(url);

        if (paramsMaps.size() > 0) {
            InterfaceCacheVo interfaceCacheVo = InterfaceCacheManager.getInstance().getInterfaceCacheVoByUrl(getRealUrlFromPath(url));
            if (interfaceCacheVo != null && !TextUtils.isEmpty(interfaceCacheVo.getEmIgnoreParam())) {
                String emIgnoreParam = interfaceCacheVo.getEmIgnoreParam();
                if (emIgnoreParam.contains(",")) {
                    String[] ignoreParams = emIgnoreParam.split(",");
                    if (ignoreParams != null && ignoreParams.length > 0) {
                        for (int i = 0; i < ignoreParams.length; i++) {
                            paramsMaps.remove(ignoreParams[i]);
                        }
                    }
                } else {
                    paramsMaps.remove(emIgnoreParam);
                }
            }

            List<String> keyList = new ArrayList<>();

            if (paramsMaps.size() > 0) {
                for (String key : paramsMaps.keySet()) {
                    keyList.add(key);
                }
            }

            Collections.sort(keyList);

            if (paramsMaps.size() > 0) {
                List<String> keyValueList = new ArrayList<>();
                for (int i = 0; i < keyList.size(); i++) {
                    keyValueList.add(keyList.get(i) + "=" + paramsMaps.get(keyList.get(i)));
                }

                if (keyValueList.size() > 0) {
                    url = getRealUrlFromPath(url) + "?" + TextUtils.join("&", keyValueList);
                }
            }
        }

        return url;
    }

    /**
     * Entry point that may answer from cache. For a cacheable GET with cached text, the callback
     * parses that text with a null response and gets a success; then, when isNeedUpdateUrlCache
     * accepts the full URL, a network request with isNeedCache true follows, so the callback can
     * get onResponse twice. With no cached text only the network request runs. An exception on the
     * cache path falls through to a plain network request.
     */
    public void execute(final RequestCall requestCall, Callback callback) {
        if (callback == null)
            callback = Callback.CALLBACK_DEFAULT;
        final Callback finalCallback = callback;
        final int id = requestCall.getOkHttpRequest().getId();
        final String url = requestCall.getRequest().url().toString();
        if (isShouldFilter(url)) {
            return;
        }

        if (isNeedCache(requestCall) && mBusinessService != null && mBusinessService.isUrlNeedCache(getRealUrlFromPath(url))) {
            try {
                String cacheKey = getKeyFromUrl(url);
                String cacheData = Utils.getRequestData("", cacheKey, mBusinessService);
                if (!TextUtils.isEmpty(cacheData)) {
                    AppLog.i("getInterfaceInfo", "url:" + url);
                    AppLog.i("getInterfaceInfo", "getDataFromCache");
                    Object object = callback.parseNetworkResponse(null, id, cacheKey, cacheData, requestCall);
                    sendSuccessResultCallback(object, finalCallback, id);

                    if (mBusinessService.isNeedUpdateUrlCache(url)) {
                        AppLog.i("getInterfaceInfo", "not first");
                        AppLog.i("getInterfaceInfo", "updateCache begin");
                        execute(requestCall, finalCallback, true);
                    }
                    return;
                } else {
                    AppLog.i("getInterfaceInfo", "first");
                    AppLog.i("getInterfaceInfo", "updateCache begin");
                    execute(requestCall, finalCallback, true);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        execute(requestCall, finalCallback, false);
    }

    /**
     * Records a HAR entry without explicit response text, so the content falls back to
     * mResponseStr.
     */
    public static void addHarData(RequestCall requestCall, Response response) {
        addHarData(requestCall, response, null);
    }

    /**
     * Builds one HAR entry from the request, the optional response and a response text, and hands
     * it to HarManager. It returns early when Utils.isCloseNetDataAnalysis is true, and any
     * exception is printed and swallowed so recording cannot disturb the request flow.
     */
    public static void addHarData(RequestCall requestCall, Response response, String responseText) {
        try {
            if (Utils.isCloseNetDataAnalysis()) {
                return;
            }

            AppLog.i("addHarData", "addHarData");
            HarEntryModel harEntryModel = new HarEntryModel();
            long currentTime = System.currentTimeMillis();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            String dateTimeStr = df.format(new Date(currentTime));
            harEntryModel.setStartedDateTime(dateTimeStr + "+08:00");
            AppLog.i("addHarData", "time:" + harEntryModel.getStartedDateTime());

            // Duration is the OkHttp receive time minus the send time in milliseconds, e.g. sent
            // at 1000 and received at 1250 gives 250; without a response no time is set.
            if (response != null) {
                long requestTime = response.sentRequestAtMillis();
                long responseTime = response.receivedResponseAtMillis();
                harEntryModel.setTime(responseTime - requestTime);
            }

            HarRequest harRequest = new HarRequest();
            HarResponse harResponse = new HarResponse();
            harRequest.setMethod(requestCall.getRequest().method());
            harRequest.setUrl(requestCall.getRequest().url().toString());
            AppLog.i("addHarData", "url:" + requestCall.getRequest().url().toString());

            // The presence of a response selects the version label, "HTTP/2.0" when there is one
            // and "h2" when there is not; the same choice is made for the response below.
            if (response != null) {
                harRequest.setHttpVersion("HTTP/2.0");
            } else {
                harRequest.setHttpVersion("h2");
            }

            // Cookies are copied from the whole cookie store, not only those matching the request
            // URL, and a null name or value is stored as "".
            CopyOnWriteArrayList<HarCookie> harCookieList = new CopyOnWriteArrayList<>();

            if (cookieJar != null && cookieJar.getCookieStore() != null
                    && cookieJar.getCookieStore().getCookies() != null && cookieJar.getCookieStore().getCookies().size() > 0) {
                List<Cookie> cookies = cookieJar.getCookieStore().getCookies();

                for (int i = 0; i < cookies.size(); i++) {
                    Cookie cookie = cookies.get(i);
                    HarCookie harCookie = new HarCookie();

                    if (!TextUtils.isEmpty(cookie.name())) {
                        harCookie.setName(cookie.name());
                    } else {
                        harCookie.setName("");
                    }

                    if (!TextUtils.isEmpty(cookie.value())) {
                        harCookie.setValue(cookie.value());
                    } else {
                        harCookie.setValue("");
                    }

                    harCookieList.add(harCookie);
                }
            }

            harRequest.setCookies(harCookieList);

            // Header list starts with the user agent from Constants when one is set, followed by
            // the request's own headers.
            CopyOnWriteArrayList<HarHeader> harHeaderList = new CopyOnWriteArrayList<>();
            if (!TextUtils.isEmpty(Constants.mOkHttpUserAgent)) {
                HarHeader harHeader = new HarHeader();
                harHeader.setName("user-agent");
                harHeader.setValue(Constants.mOkHttpUserAgent);
                harHeaderList.add(harHeader);
            }


            Request request = requestCall.getRequest();

            // names() is a set and header() returns the last value, so a header sent several times
            // is recorded once with its last value.
            if (request != null && request.headers() != null) {
                Set<String> headerSet = request.headers().names();

                for (String headerName : headerSet) {
                    String headerValue = request.header(headerName);
                    HarHeader harHeader = new HarHeader();
                    harHeader.setName(headerName);
                    if (!TextUtils.isEmpty(headerValue)) {
                        harHeader.setValue(headerValue);
                    } else {
                        harHeader.setValue("");
                    }
                    harHeaderList.add(harHeader);
                }
            }

            if (response != null && response.networkResponse() != null && response.networkResponse().headers() != null) {
                Headers headers = response.networkResponse().headers();

                for (String headerName : headers.names()) {
                    String headerValue = headers.get(headerName);
                    HarHeader harHeader = new HarHeader();
                    harHeader.setName(headerName);
                    if (!TextUtils.isEmpty(headerValue)) {
                        harHeader.setValue(headerValue);
                    } else {
                        harHeader.setValue("");
                    }
                    harHeaderList.add(harHeader);
                }
            }

            harRequest.setHeaders(harHeaderList);
            CopyOnWriteArrayList<HarHeader> harQueryList = new CopyOnWriteArrayList<>();
            // queryParameter returns the first value, so repeated names appear once; a parameter
            // without a value is recorded as "".
            for (String queryName : requestCall.getRequest().url().queryParameterNames()) {
                HarHeader harQuery = new HarHeader();
                harQuery.setName(queryName);
                String queryValue = requestCall.getRequest().url().queryParameter(queryName);
                harQuery.setValue(queryValue == null ? "" : queryValue);
                harQueryList.add(harQuery);
            }
            harRequest.setQueryString(harQueryList);

            // String posts keep their own media type, form posts are labelled as JSON, and every
            // other request gets an empty post-data block so the field is never absent.
            if (requestCall.getOkHttpRequest() instanceof PostStringRequest) {
                PostStringRequest postStringRequest = (PostStringRequest) requestCall.getOkHttpRequest();
                HarPostData harPostData = new HarPostData();
                harPostData.setText(postStringRequest.getPostRequestStr());
                harPostData.setMimeType(postStringRequest.getMediaType());
                harRequest.setPostData(harPostData);
            } else if (requestCall.getOkHttpRequest() instanceof PostFormRequest) {
                PostFormRequest postStringRequest = (PostFormRequest) requestCall.getOkHttpRequest();
                HarPostData harPostData = new HarPostData();

                harPostData.setText(postStringRequest.getPostRequestStr());
                harPostData.setMimeType("application/json; charset=utf-8");
                harRequest.setPostData(harPostData);
            } else {
                HarPostData harPostData = new HarPostData();
                harPostData.setMimeType("");
                harPostData.setText("");
                harRequest.setPostData(harPostData);
            }

            // Response header list opens with a "status" entry holding the code, or "" when there
            // is no response.
            CopyOnWriteArrayList<HarHeader> harHeaderList1 = new CopyOnWriteArrayList<>();
            HarHeader harHeader1 = new HarHeader();
            harHeader1.setName("status");
            harHeader1.setValue(response != null ? String.valueOf(response.code()) : "");
            harHeaderList1.add(harHeader1);

            if (response != null && response.headers() != null) {
                Set<String> responseHeaderSet = response.headers().names();
                for (String responseHeaderName : responseHeaderSet) {
                    String responseHeaderValue = response.header(responseHeaderName);
                    HarHeader harHeader = new HarHeader();
                    harHeader.setName(responseHeaderName);

                    if (!TextUtils.isEmpty(responseHeaderValue)) {
                        harHeader.setValue(responseHeaderValue);
                    } else {
                        harHeader.setValue("");
                    }
                    harHeaderList1.add(harHeader);
                }
            }

            harResponse.setHeaders(harHeaderList1);

            if (response != null) {
                harResponse.setStatus(response.code());
                harResponse.setHttpVersion("HTTP/2.0");
                harResponse.setStatusText("no error");
            } else {
                harResponse.setHttpVersion("h2");
                harResponse.setStatusText("error");
            }

            harResponse.setCookies(new CopyOnWriteArrayList<>());

            HarResponseContent harResponseContent = new HarResponseContent();

            // Explicit text wins, such as the error text passed from onFailure; otherwise the
            // static mResponseStr is used. The chosen text is Base64-encoded from its
            // default-charset bytes, and no text is set when both are empty.
            if (!TextUtils.isEmpty(responseText)) {
                AppLog.i("addHarData", "response:" + responseText);
                harResponseContent.setText(Base64.getEncoder().encodeToString(responseText.getBytes()));
            } else if (!TextUtils.isEmpty(mResponseStr)) {
                AppLog.i("addHarData", "response:" + mResponseStr);
                harResponseContent.setText(Base64.getEncoder().encodeToString(mResponseStr.getBytes()));
            }

            harResponseContent.setEncoding("base64");

            if (response != null) {
                // OkHttp reports -1 here when the body length is unknown, and that value is stored
                // as is.
                harResponseContent.setSize(response.body().contentLength());
                MediaType mediaType = response.body().contentType();
                harResponseContent.setMimeType(mediaType != null ? mediaType.toString() : "");
            } else {
                harResponseContent.setMimeType("application/json;charset=UTF-8");
            }

            harResponse.setContent(harResponseContent);

            harEntryModel.setRequest(harRequest);
            harEntryModel.setResponse(harResponse);

            HarManager.getInstance().addHarEntryModel(harEntryModel);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isNeedShowErrorMsg(String url) {
        return false;
    }

    /**
     * Posts the toast to the main-thread executor, so it can be called from OkHttp's background
     * callback threads.
     */
    public void showErrorMsg(String msg) {
        Executor executor = AppExecutors.getInstance().mainThread();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AppToast.toastShort(msg);
            }
        });
    }

    /**
     * Sends the request asynchronously. The outcome is reported through sendFailResultCallback or
     * sendSuccessResultCallback, which hop to the Platform executor. isNeedCache only decides
     * whether a cache key is passed to parseNetworkResponse.
     */
    public void execute(final RequestCall requestCall, Callback callback, boolean isNeedCache) {
        if (callback == null)
            callback = Callback.CALLBACK_DEFAULT;
        final Callback finalCallback = callback;
        final int id = requestCall.getOkHttpRequest().getId();
        final String url = requestCall.getRequest().url().toString();
        if (isShouldFilter(url)) {
            return;
        }

        // Cleared before enqueueing so the logout check after this request does not read text left
        // by an earlier one, unless setResponseStr writes it again.
        mResponseStr = "";
        requestCall.getCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (isNeedShowErrorMsg(url)) {
                    AppToast.toastShort("报错接口：" + url.replace(NewAPIConst.HOST, "") + "\n" + e.getMessage());
                }

                sendFailResultCallback(call, e, finalCallback, id);
                EmLogFileUtils.writeNetErrorLog("报错地址:\n" + url + " \n报错信息：\n " + e.getMessage() + "\n\n");
                String errTxt = e.getMessage();
                if (!NetworkUtils.isConnected()) {
                    errTxt = LanguageUtil.getTextFromId("67277", "无网络连接");
                }

                addHarData(requestCall, null, errTxt);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                try {
                    // A call cancelled after its response arrived is reported as a failure with a
                    // "Canceled!" IOException, and the finally block still closes the body.
                    if (call.isCanceled()) {
                        sendFailResultCallback(call, new IOException("Canceled!"), finalCallback, id);
                        EmLogFileUtils.writeNetErrorLog("报错地址:" + url + " Canceled!");
                        return;
                    }

                    // When the callback rejects the response, intercepteLoginOut runs first. If it
                    // starts a logout, the callback gets no failure at all; otherwise the failure
                    // message ends with the status code, e.g. "... 500".
                    if (!finalCallback.validateReponse(response, id)) {
                        if (isNeedShowErrorMsg(url)) {
                            showErrorMsg("报错接口：" + url.replace(NewAPIConst.HOST, "") + "\n" + response.code());
                        }

                        IOException failException = new IOException("请求失败，请稍后重试 " + response.code());

                        if (!intercepteLoginOut(url, response)) {
                            Utils.writeRequestExceptionLog("url01:" + url);
                            sendFailResultCallback(call, failException, finalCallback, id);
                        }

                        EmLogFileUtils.writeNetErrorLog("报错地址:" + url + " 错误码:" + response.code()
                                + " 错误信息:" + response.toString());
                        return;
                    }

                    // Stops here when a file download was redirected to the no-right page, since
                    // that failure has already been delivered.
                    if (handleFileCallBackJsonError(call, response, finalCallback)) {
                        return;
                    }

                    // isLogOut runs after parsing and reads mResponseStr, so whatever
                    // setResponseStr has stored by then decides between success and failure; on
                    // logout the parsed object is discarded.
                    if (isNeedCache) {
                        String cacheKey = getKeyFromUrl(url);
                        Object o = finalCallback.parseNetworkResponse(response, id, cacheKey, null, requestCall);
                        if (isLogOut()) {
                            Utils.writeRequestExceptionLog("url02:" + url);
                            if (isNeedShowErrorMsg(url)) {
                                showErrorMsg("报错接口：" + url.replace(NewAPIConst.HOST, "") + "\n" + response.code());
                            }

                            sendFailResultCallback(call, new IOException("请求失败，请稍后重试 " + response.code()), finalCallback, id);
                        } else {
                            sendSuccessResultCallback(o, finalCallback, id);
                        }
                    } else {
                        Object o = finalCallback.parseNetworkResponse(response, id, null, null, requestCall);
                        if (isLogOut()) {
                            Utils.writeRequestExceptionLog("url03:" + url);
                            if (isNeedShowErrorMsg(url)) {
                                showErrorMsg("报错接口：" + url.replace(NewAPIConst.HOST, "") + "\n" + response.code());
                            }

                            sendFailResultCallback(call, new IOException("请求失败，请稍后重试 " + response.code()), finalCallback, id);
                        } else {
                            sendSuccessResultCallback(o, finalCallback, id);
                        }
                    }

                } catch (Exception e) {
                    if (isNeedShowErrorMsg(url)) {
                        showErrorMsg("报错接口：" + url.replace(NewAPIConst.HOST, "") + "\n" + e.getMessage());
                    }
                    sendFailResultCallback(call, e, finalCallback, id);
                    EmLogFileUtils.writeNetErrorLog("报错地址:" + url + " 报错信息： " + e.getMessage());
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    /**
     * Only FileCallBack requests are checked. response.request() is the final request after
     * redirects, so a redirect to a URL containing "/noright" and "type=error" is caught. Its
     * decoded "label" parameter becomes the error text, with a localized fallback, and it is
     * reported with the fixed id 99988 instead of the request id. Any exception returns false and
     * processing continues.
     */
    private boolean handleFileCallBackJsonError(Call call, final Response response, final Callback callback) {
        try {
            if (callback instanceof FileCallBack) {
                String url = response.request().url().toString();
                AppLog.v("sfasafaf", "requestUrl=" + url);
                if (url.contains("/noright")
                        && url.contains("type=error")) {
                    String label = Utils.getUrlFormSchemeData(url, "label");
                    label = URLDecoder.decode(label, "utf-8");
                    IOException exception = new IOException(
                            TextUtils.isEmpty(label) ? LanguageUtil.getTextFromId("207367", "没有权限") : label);
                    sendFailResultCallback(call, exception, callback, 99988);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the static response text as JSON. "code" defaults to 0 when missing, and subCode
     * starts at 200 unless actionMsg is present. Example:
     * {"code":0,"actionMsg":{"code":-1,"msg":"expired"}} gives subCode -1 and message "expired",
     * and in the main process when no account switch is under way it sends the logout broadcast
     * and returns true. Non-JSON or empty text returns false.
     */
    private boolean isLogOut() {
        try {
            if (TextUtils.isEmpty(mResponseStr) || !Utils.isJSONObject(mResponseStr)) {
                return false;
            }

            JSONObject object = new JSONObject(mResponseStr);
            int code = object.optInt("code");
            String message = object.optString("msg");

            if (TextUtils.isEmpty(message)) {
                message = object.optString("message");
            }
            int subCode = 200;

            if (object.has("actionMsg")) {
                JSONObject actionMsg = object.optJSONObject("actionMsg");
                if (actionMsg != null) {
                    subCode = actionMsg.optInt("code");
                    message = actionMsg.optString("msg");

                    if (TextUtils.isEmpty(message)) {
                        message = object.optString("message");
                    }
                }
            }
            AppLog.i("isLogOut", "code:" + code);
            AppLog.i("isLogOut", "message:" + message);

            if (code == -1 || subCode == -1) {
                if (ProcessUtils.isMainProcess() && !Constants.isSwitchAccount) {
                    AppLog.i("openLoginApp", "sendLogoutBroadcast");
                    Utils.writeRequestExceptionLog("3333333333333333");
                    Utils.writeRequestExceptionLog(mResponseStr);
                    saveSessionIdToLog();
                    sendLogoutBroadcast(message);
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Broadcasts action "loginOutFromRequest" with the message as an extra when present, then
     * cancels every queued and running call on the singleton that matches the current proxy flag.
     */
    private void sendLogoutBroadcast(String message) {
        Intent intent = new Intent();
        intent.setAction("loginOutFromRequest");
        if (!TextUtils.isEmpty(message)) {
            intent.putExtra("LOGIN_OUT_FROM_REQUEST_MSG", message);
        }
        com.blankj.utilcode.util.Utils.getApp().sendBroadcast(intent);

        getInstance().cancelAllRequest();
    }

    /**
     * Writes the current session id to the request exception log; does nothing without the
     * business service.
     */
    private void saveSessionIdToLog() {
        if (mBusinessService != null) {
            Utils.writeRequestExceptionLog("ETEAMSID:" + mBusinessService.getSessionId());
        }
    }

    /**
     * Applies only to URLs accepted by Utils.isEteamsHost. A 401 in the main process with no
     * account switch under way triggers logout and returns true; any other 401 returns false.
     */
    private boolean intercepteLoginOut(String url, Response response) {
        try {
            if (Utils.isEteamsHost(url)) {
                if (response.code() == 401 && ProcessUtils.isMainProcess()) {
                    if (ProcessUtils.isMainProcess() && !Constants.isSwitchAccount) {
                        Utils.writeRequestExceptionLog("111111111111");
                        saveSessionIdToLog();
                        sendLogoutBroadcast("");
                        return true;
                    }

                    return false;
                }

                // newBuilder keeps the same body object, so string() below consumes the real body;
                // this only runs for responses the callback has already rejected.
                Response copyResponse = response.newBuilder().build();
                ResponseBody respBody = copyResponse.body();

                if (respBody != null) {
                    MediaType contentType = respBody.contentType();
                    if (contentType != null && (contentType.toString().contains("json")
                            || contentType.toString().contains("text"))) {
                        String content = respBody.string();
                        try {
                            // Only JSON or text bodies shorter than 200 characters are parsed, and
                            // a top-level or actionMsg code of -1 triggers the same logout as
                            // isLogOut. Parse errors are printed and end with false.
                            if (content.length() < 200) {
                                JSONObject object = new JSONObject(content);
                                int code = object.optInt("code");

                                int subCode = 0;

                                JSONObject json = new JSONObject(content);

                                if (json.has("actionMsg")) {
                                    JSONObject actionMsg = json.optJSONObject("actionMsg");
                                    if (actionMsg != null) {
                                        subCode = actionMsg.optInt("code");
                                    }
                                }

                                if (code == -1 || subCode == -1) {
                                    if (ProcessUtils.isMainProcess() && !Constants.isSwitchAccount) {
                                        Utils.writeRequestExceptionLog("22222222222222");
                                        saveSessionIdToLog();
                                        Utils.writeRequestExceptionLog(content);
                                        sendLogoutBroadcast("");
                                        return true;
                                    }

                                    return false;
                                }

                                if (code == 40001) {
                                    Message message = new Message();
                                    message.obj = content;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Skipped when there is no callback or needCallBack is false; otherwise onError, with a
     * NetException wrapping call, exception and id, is followed by onAfter on the Platform
     * executor.
     */
    public void sendFailResultCallback(final Call call, final Exception e, final Callback callback, final int id) {
        if (callback == null || !callback.needCallBack())
            return;

        mPlatform.execute(new Runnable() {
            @Override
            public void run() {
                if (callback == null)
                    return;
                callback.onError(new NetException(call, e, id));
                callback.onAfter(id);
            }
        });
    }

    /**
     * Mirrors sendFailResultCallback: onResponse then onAfter on the Platform executor, skipped
     * when there is no callback or needCallBack is false.
     */
    public void sendSuccessResultCallback(final Object object, final Callback callback, final int id) {
        if (callback == null || !callback.needCallBack())
            return;
        mPlatform.execute(new Runnable() {
            @Override
            public void run() {
                if (callback == null)
                    return;
                callback.onResponse(object, id);
                callback.onAfter(id);
            }
        });
    }

    /**
     * Cancels queued and running calls whose request tag equals the given one, on the client
     * chosen by the current proxy flag. tag must not be null because equals is called on it.
     */
    public void cancelTag(Object tag) {
        if (Constants.isCurrentStartProxy) {
            for (Call call : mProxyOkHttpClient.dispatcher().queuedCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
            for (Call call : mProxyOkHttpClient.dispatcher().runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        } else {
            for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
            for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }

    /**
     * Cancels every queued and running call on the client chosen by the current proxy flag; calls
     * on the other instance's client are untouched.
     */
    public void cancelAllRequest() {
        if (Constants.isCurrentStartProxy) {
            for (Call call : mProxyOkHttpClient.dispatcher().queuedCalls()) {
                call.cancel();
            }
            for (Call call : mProxyOkHttpClient.dispatcher().runningCalls()) {
                call.cancel();
            }
        } else {
            for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
                call.cancel();
            }
            for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
                call.cancel();
            }
        }
    }

    /**
     * Saves the key with no extra cookie text and no extra headers.
     */
    public static void saveOkhttpToken(String loginKey, Context context) {
        saveOkhttpToken(loginKey, context, null, null);
    }

    /**
     * Order: the cookie jar gets the key first, then the key is persisted, and in the main process
     * it is written to the cross-process cache, including an empty key, which other processes then
     * copy into ETEAMSID. Last, a new interceptor is built and installed. With a key it carries
     * ETEAMSID as header and param, and both branches add devVer (header, param), devType (header,
     * param, query), adpn (header) and the extra headers.
     */
    public static void saveOkhttpToken(String loginKey, Context context, String cookieParams, Map<String, String> headerParams) {
        setCookieJar(context, loginKey, cookieParams);
        String currentVer = Utils.getVersion();
        Utils.saveLoginKeyValue(loginKey);

        if (ProcessUtils.isMainProcess()) {
            AppCacheUtils.putString(CacheType.DEFAULT, "loginkeyforotherprocess", loginKey);
        }

        BasicParamsInterceptor basicParamsInterceptor;

        if (StringUtil.isNotEmpty(loginKey)) {
            Utils.saveLoginKeyValue(loginKey);

            BasicParamsInterceptor.Builder builder = new BasicParamsInterceptor.Builder();
            builder.addHeaderParam("ETEAMSID", loginKey);
            builder.addParam("ETEAMSID", loginKey);
            builder.addHeaderParam("devVer", currentVer);
            builder.addParam("devVer", currentVer);
            builder.addHeaderParam("devType", Utils.getDevType());
            builder.addHeaderParam("adpn", Utils.getPackageName());
            builder.addParam("devType", Utils.getDevType());
            builder.addQueryParam("devType", Utils.getDevType());
            addHeaderParamsFromMap(builder, headerParams);
            basicParamsInterceptor = builder.build();
        } else {
            BasicParamsInterceptor.Builder builder = new BasicParamsInterceptor.Builder();
            builder.addHeaderParam("devVer", currentVer);
            builder.addParam("devVer", currentVer);
            builder.addHeaderParam("devType", Utils.getDevType());
            builder.addHeaderParam("adpn", Utils.getPackageName());
            builder.addParam("devType", Utils.getDevType());
            builder.addQueryParam("devType", Utils.getDevType());
            addHeaderParamsFromMap(builder, headerParams);
            basicParamsInterceptor = builder.build();
        }
        setBasicInterceptor(basicParamsInterceptor);
    }

    /**
     * Adds caller headers after the built-in ones, skipping any entry whose key or value is null
     * or empty; a null map adds nothing.
     */
    private static void addHeaderParamsFromMap(BasicParamsInterceptor.Builder builder, Map<String, String> headerParams) {
        if (headerParams != null) {
            for (String key : headerParams.keySet()) {
                String v = headerParams.get(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(v)) {
                    builder.addHeaderParam(key, v);
                }
            }
        }
    }

    /**
     * With no interceptor set, the lambda forwards every request unchanged; cookies and the stored
     * login key are left as they are.
     */
    public static void clearOkhttpToken() {
        setBasicInterceptor(null);
    }

    private HostnameVerifier hostNameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                return intercepte(s, sslSession);
            }
        };
    }

    /**
     * HTTP method names passed to OtherRequestBuilder by put, delete and patch.
     */
    public static class METHOD {
        public static final String HEAD = "HEAD";
        public static final String DELETE = "DELETE";
        public static final String PUT = "PUT";
        public static final String PATCH = "PATCH";
    }

    public static boolean intercepte(String hostName, SSLSession sslSession) {
        return true;
    }
}
