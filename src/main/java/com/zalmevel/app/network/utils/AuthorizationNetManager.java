/*
 * Adds authentication parameters, chosen by a rule from AuthorizationBasicManager, to an outgoing
 * OkHttp request. handleOKHttpAuthorization finds the rule for the URL, gets the parameter map
 * from the server or generates it on the client, and filters it. The remaining entries are written
 * onto a new request as headers or as query parameters. Every early exit and every exception
 * returns the request unchanged, and one instance is shared through a lazily loaded holder.
 */
package com.zalmevel.app.network.utils;

import android.text.TextUtils;

import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.authorization.AuthorizationBasicManager;
import com.zalmevel.app.util.authorization.model.AuthRule;
import com.zalmevel.app.util.log.AppLog;

import org.json.JSONObject;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Adds the auth parameters of the rule matching a request URL to the request: as headers (append
 * type 1) or as query parameters (append type 2). Type 3, cookies, is done by CookieJarImpl.
 */
public class AuthorizationNetManager {
    private static final String TAG = "AuthorizationNetManager";
    private static final int APPEND_HEADER = 1;
    private static final int APPEND_QUERY = 2;

    public static AuthorizationNetManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The request with the auth parameters added, or the request itself when no rule applies or
     * the parameters can not be had.
     */
    public Request handleOKHttpAuthorization(Request request) {
        if (request == null) {
            return null;
        }
        try {
            String url = request.url().toString();
            AuthorizationBasicManager manager = AuthorizationBasicManager.getInstance();
            AuthRule rule = manager.obtainMatchedAuthRule(url);
            if (rule == null || manager.isSpecialUrl(url)) {
                return request;
            }
            // the auth request itself goes out without auth
            if (!TextUtils.isEmpty(rule.getAuthUrl()) && url.contains(rule.getAuthUrl())) {
                return request;
            }
            // like the cookies: rules for all requests (0) or for app requests (2)
            if (!(rule.getApplyRange() == 0 || rule.getApplyRange() == 2)) {
                return request;
            }
            Map<String, String> originalParam;
            // Create type 2 fetches the parameters with a blocking POST that sends the rule id and
            // the target URL, so the calling thread waits on a second round trip. Other create
            // types generate the parameters locally.
            if (rule.getAuthCreateType() == 2) {
                JSONObject params = new JSONObject();
                params.put("id", rule.getId());
                params.put("url", url);
                String authUrl = TextUtils.isEmpty(rule.getAuthUrl()) ? NewAPIConst.getAuthParams : rule.getAuthUrl();
                JSONObject response = EmOkHttp.postJson().url(authUrl).content(params.toString()).build()
                        .executeReturnJson();
                originalParam = manager.parseAuthParamFromServer(response);
            } else {
                originalParam = manager.obtainAuthParamFromClientGenerate(rule);
            }
            Map<String, String> finalParam = manager.filterFinalAuthParam(originalParam, rule);
            int varAppendType = manager.getFinalVarAppendType(finalParam, rule);
            // Only header and query placement are done here; any other resolved type leaves the
            // request unchanged.
            if (varAppendType != APPEND_HEADER && varAppendType != APPEND_QUERY) {
                return request;
            }
            manager.filterFinalAuthParamWithVarAppendTypeRemoved(finalParam);
            if (finalParam == null || finalParam.isEmpty()) {
                return request;
            }
            Request.Builder builder = request.newBuilder();
            HttpUrl.Builder urlBuilder = request.url().newBuilder();
            for (Map.Entry<String, String> param : finalParam.entrySet()) {
                // Entries with an empty key or value are skipped. header() and setQueryParameter()
                // replace an existing header or query parameter of the same name instead of adding
                // a second one.
                if (TextUtils.isEmpty(param.getKey()) || TextUtils.isEmpty(param.getValue())) {
                    continue;
                }
                if (varAppendType == APPEND_HEADER) {
                    builder.header(param.getKey(), param.getValue());
                } else {
                    urlBuilder.setQueryParameter(param.getKey(), param.getValue());
                }
            }
            // The query parameters were collected in the URL builder, so the rebuilt URL is put on
            // the request only for the query type.
            if (varAppendType == APPEND_QUERY) {
                builder.url(urlBuilder.build());
            }
            return builder.build();
        } catch (Exception e) {
            AppLog.e(TAG, "handleOKHttpAuthorization: " + e.getMessage());
            return request;
        }
    }

    private static class Holder {
        private static final AuthorizationNetManager INSTANCE = new AuthorizationNetManager();
    }
}
