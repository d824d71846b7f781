/*
 * Supplies OkHttp with cookies for each request and saves the cookies that responses return
 * through a CookieStore. For an outgoing request it starts from the stored cookies and then adds,
 * in order: a session cookie built from loginkey, cookies from a matched authorization rule, a
 * global third-party cookie string, and cookies from the WebView CookieManager plus a temporary
 * JSON object. The list then goes to CookieUtils for final handling. Whether the session cookie is
 * added, and from which source, depends on host and root-domain equality against NewAPIConst.HOST.
 * Both CookieJar callbacks are synchronized on the instance.
 */
package com.zalmevel.app.network.cookie;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.zalmevel.app.util.DomainUtilNative;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.cookie.store.CookieStore;
import com.zalmevel.app.network.utils.CookieUtils;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.authorization.AuthorizationBasicManager;
import com.zalmevel.app.util.authorization.model.AuthRule;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.StringUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import org.json.JSONObject;

public class CookieJarImpl implements CookieJar {
    private CookieStore cookieStore;
    /**
     * Session value sent as the ETEAMSID cookie; it is public and mutable, so each loadForRequest
     * uses whatever value it holds at call time.
     */
    public String loginkey;

    /**
     * A null store is rejected through NetException.illegalArgument; a null or empty loginkey
     * means no ETEAMSID cookie is built from it.
     */
    public CookieJarImpl(CookieStore cookieStore, String loginkey) {
        if (cookieStore == null)
            NetException.illegalArgument("cookieStore can not be null.");
        this.cookieStore = cookieStore;
        this.loginkey = loginkey;
    }

    public void setCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        AppLog.i("CookieTest", "url:" + url.toString());
        cookieStore.add(url, cookies);
    }

    /**
     * Removes null entries in place through the iterator, so the list must be modifiable; a null
     * or empty list is left unchanged.
     */
    private void dealWithNullCookie(List<Cookie> cookies) {
        if (cookies != null && cookies.size() > 0) {
            Iterator<Cookie> cursor = cookies.iterator();
            while (cursor.hasNext()) {
                Cookie item = cursor.next();
                if (item == null) {
                    cursor.remove();
                }
            }
        }
    }

    private String getBaseDomain(String url) {
        // The split limit of 3 keeps everything after the second dot together, so "a.b.c.d" gives
        // ["a","b","c.d"] and returns "b.c.d", while "b.com" has only two parts and is returned
        // unchanged.
        String[] tempArr = url.split("\\.",3);
        return tempArr.length >= 3 ? (tempArr[1]+"."+tempArr[2]) : url;
    }

    /**
     * Parses with java.net.URI and asks DomainUtilNative for the root of the host, falling back to
     * the host itself. Returns null for null or empty input, for a string with no scheme such as
     * "x.com" (URI finds no host), or on a parse error.
     */
    public static String getRootDomain(String urlString) {
        if(urlString == null || urlString.isEmpty()){
            return null;
        }
        try {
            URI uri = new URI(urlString);
            String host = uri.getHost();
            if(host == null){
                return null;
            }
            String domain = DomainUtilNative.getRootDomain(host);
            return domain != null ? domain : host;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Compares the root domains of NewAPIConst.HOST and url, so api.x.com and web.x.com match when
     * both reduce to x.com. If the HOST side yields null, the equals call throws inside the try
     * and the result is false.
     */
    public static boolean isSameDomain(String url){
        try{
            if(!TextUtils.isEmpty(NewAPIConst.HOST) && !TextUtils.isEmpty(url)){
                String host = getRootDomain(NewAPIConst.HOST);
                String requestUrlHost = getRootDomain(url);
                if(host.equals(requestUrlHost)){
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        // The list from the store is changed below by additions and null removal, so the store
        // must return a modifiable list.
        List<Cookie> cookies = cookieStore.get(url);
        // Requests to the unread-count endpoint get only the stored cookies minus nulls, skipping
        // every other source and CookieUtils.
        if (url != null && url.url() != null && url.url().getPath().contains(NewAPIConst.getUnReadCountAndTime)) {
            dealWithNullCookie(cookies);
            return cookies;
        }
        // Defaults to true, so if parsing either host throws, the request is treated as same-host
        // and still receives the loginkey cookie.
        boolean hostSame = true;
        try{
            Uri hostUri = Uri.parse(NewAPIConst.HOST);
            Uri uri = Uri.parse(url.url().toString());
            hostSame = hostUri.getHost().equals(uri.getHost());
        }catch (Exception e){
            e.printStackTrace();
        }

        boolean sameDomain = false;
        try{
            sameDomain = isSameDomain(url.url().toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        if (hostSame && StringUtil.isNotEmpty(loginkey)) {
            cookies.add(Cookie.parse(url, "ETEAMSID" + "=" + loginkey));
        }

        handleOKHttpCookieAuthorization(url, cookies);

        if(!TextUtils.isEmpty(Constants.mThirdCookies)){
            cookies.add(Cookie.parse(url, Constants.mThirdCookies));
        }


        try {
            String urlString = url.toString();
            // CookieManager may return null; when temp keys exist, concatenation turns that into
            // "null;k=v", and the "null" fragment is dropped below because it has no '='. As a
            // result, the else branch runs only when the WebView has no cookie and there are no
            // temp entries.
            String cookie = CookieManager.getInstance().getCookie(urlString);
            if(Constants.mTempCookieObject != null){
                Iterator<String> iterator = Constants.mTempCookieObject.keys();
                while (iterator.hasNext()){
                    String key = iterator.next();
                    cookie += ";"+ key + "="+Constants.mTempCookieObject.optString(key);
                }
            }
            if (cookie != null && !cookie.isEmpty()) {
                String[] cookiesToSend = cookie.split(";");
                for (String cookieToSend : cookiesToSend) {
                    if(cookieToSend.contains("=")){
                        // the session cookie for the main host was already added from loginkey
                        if(hostSame && cookieToSend.contains("ETEAMSID=")){
                            continue;
                        }
                        cookies.add(Cookie.parse(url, cookieToSend));
                    }
                }
            }else if(sameDomain && !hostSame && StringUtil.isNotEmpty(loginkey)){
                cookies.add(Cookie.parse(url, "ETEAMSID" + "=" + loginkey));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If null removal or CookieUtils throws, the list collected so far is returned as it is.
        try {
            dealWithNullCookie(cookies);
            return CookieUtils.handleOkhttpCookie(cookies, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cookies;
    }

    public CookieStore getCookieStore() {
        return cookieStore;
    }

    /**
     * Adds cookies from the authorization rule matched to the URL. This happens only when the
     * rule's apply range is 0 or 2, the URL is neither special nor the auth-params endpoint, and
     * the final append type is 3. Exceptions are printed, and cookies already added stay in the
     * list.
     */
    private void handleOKHttpCookieAuthorization(HttpUrl url, List<Cookie> cookies) {

        if (cookies == null) {
            cookies = new ArrayList<>();
        }
        if (url == null) {
            return;
        }

        try {

            String urlString = url.toString();
            AuthRule rule = AuthorizationBasicManager.getInstance().obtainMatchedAuthRule(urlString);
            if (rule == null) {
                return;
            }
            if (AuthorizationBasicManager.getInstance().isSpecialUrl(urlString) || urlString.contains(NewAPIConst.getAuthParams)) {
                return;
            }
            if (!(rule.getApplyRange() == 0 || rule.getApplyRange() == 2)) {
                return;
            }
            Map<String, String> originalParam;

            // Create type 2 fetches parameters through a blocking JSON POST to the rule's authUrl,
            // or to getAuthParams when that is empty; any other type generates them on the client.
            if (rule.getAuthCreateType() == 2) {
                long cTime = System.currentTimeMillis();
                long preTime = AppCacheUtils.get("KEY_REQUEST_GET_AUTH_PARAMS_TIME", Long.valueOf(0L)).longValue();
                AppLog.i("handleOKHttpCookieAuthorization", System.currentTimeMillis() + "");
                // skip a second server fetch within 500 ms of the previous one
                if (preTime > 0 && (cTime - preTime) < 500) {
                    // Inside the window the cached time is overwritten with 0, so the next call
                    // does not skip.
                    AppCacheUtils.put("KEY_REQUEST_GET_AUTH_PARAMS_TIME", Integer.valueOf(0));
                    return;
                }
                JSONObject params = new JSONObject();
                params.put("id", rule.getId());
                params.put("url", urlString);
                String authUrl = TextUtils.isEmpty(rule.getAuthUrl()) ? NewAPIConst.getAuthParams : rule.getAuthUrl();
                JSONObject response = EmOkHttp.postJson().url(authUrl).content(params.toString()).build()
                        .executeReturnJson();
                originalParam = AuthorizationBasicManager.getInstance().parseAuthParamFromServer(response);
            } else {
                originalParam = AuthorizationBasicManager.getInstance().obtainAuthParamFromClientGenerate(rule);
            }

            Map<String, String> finalParam = AuthorizationBasicManager.getInstance().filterFinalAuthParam(originalParam, rule);

            int varAppendType = AuthorizationBasicManager.getInstance().getFinalVarAppendType(finalParam, rule);
            // Only append type 3 becomes cookies; pairs with an empty key or an empty value are
            // skipped.
            if (varAppendType == 3) {
                AuthorizationBasicManager.getInstance().filterFinalAuthParamWithVarAppendTypeRemoved(finalParam);

                if (finalParam != null && !finalParam.isEmpty()) {
                    Set<String> ketSet = finalParam.keySet();
                    if (!ketSet.isEmpty()) {
                        for (String key : ketSet) {
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(finalParam.get(key))) {
                                cookies.add(Cookie.parse(url, key + "=" + finalParam.get(key)));
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
