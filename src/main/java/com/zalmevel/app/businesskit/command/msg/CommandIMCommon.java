/*
 * Serves the web page's "imCommonJSAPI" bridge command. execute reads each key under the request's
 * "param" object and sends it to a matching handler, which reads login, theme, language, cache,
 * group or user data, or runs a network or IM SDK request. Handlers reply by calling a JS handler
 * on the web view found under R.id.webview, wrapped in a success or error envelope from
 * AppJsonUtils and passed the callback stored in mFunction. Most network and SDK work runs inside
 * RxJava Singles that are composed with the thread and lifecycle helpers. Large results, such as
 * the language dictionary and group member lists, are sent as several replies flagged with
 * isLastSplice. The chosen-user handlers pair up through a callback kept in
 * ImJsapiInteractionManager, so listenChosenUser must run before returnChosenUser for the same
 * group.
 */
package com.zalmevel.app.businesskit.command.msg;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.app.businesskit.module.employee.EmployeeMapper;
import com.zalmevel.app.businesskit.module.message.model.SiblingTenant;
import com.zalmevel.app.businesskit.module.theme.ThemeManager;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesskit.util.CommonRequestHelper;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.module.theme.client.result.ThemeConfigData;
import com.zalmevel.app.businesslib.result.GetMsgInfo;
import com.zalmevel.app.businesslib.result.LoginResult;
import com.zalmevel.app.imkit.WeaverIM;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.callback.result.IdentityItem;
import com.zalmevel.app.imlib.callback.result.SimpleUser;
import com.zalmevel.app.imlib.callback.result.UserConfigKey;
import com.zalmevel.app.imlib.callback.result.UserIdentity;
import com.zalmevel.app.imlib.callback.result.UserIdentityInfoResult;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupMember;
import com.zalmevel.app.imlib.domain.PageListResult;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.domain.mapper.UnifyDomainMapper;
import com.zalmevel.app.imlib.domain.unify.UniGroupMember;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.module.client.result.PreferenceSettingBean;
import com.zalmevel.app.imlib.module.client.result.PreferenceSettingItem;
import com.zalmevel.app.imlib.sdk.param.UserIdentityInfoParam;
import com.zalmevel.app.imlib.sdk.request.NativeClient;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.builder.GetBuilder;
import com.zalmevel.app.network.response.BaseResponse;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.jsapi.base.ImJsapiInteractionManager;
import com.zalmevel.app.util.jsapi.bean.RouterParamData;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.rx.BaseSingleObservable;
import com.zalmevel.app.util.rx.RxLifecycleUtils;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.web.R;
import com.zalmevel.app.web.webviewprocess.command.WebProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;
import com.zalmevel.app.web.webviewprocess.view.CustomWebView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.ListUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommandIMCommon implements WebProCommand {
    /**
     * Both fields are overwritten on every execute call and read only when a reply is sent. An
     * asynchronous reply for an earlier request therefore goes to whichever web view and callback
     * the latest call stored.
     */
    private CallBackFunction mFunction;
    private CustomWebView mWebView;

    @Override
    public String name() {
        return "imCommonJSAPI";
    }

    @Override
    public void execute(FragmentActivity activity, View mainView, JSONObject jsonObj, CallBackFunction function) throws Exception {
        JSONObject obj = null;
        JSONObject paramObject;
        Iterator it;
        String key;

        if (activity == null) {
            return;
        }

        if (jsonObj == null) {
            return;
        }

        if (function == null) {
            return;
        }

        try {
            // These are stored before dispatch because every handler replies through them,
            // including replies that arrive after execute has returned. If mainView is null,
            // findViewById throws, the loop never starts and the catch below sends one error
            // reply. If the view has no such child, mWebView is null and every later reply is
            // dropped.
            mFunction = function;
            mWebView = mainView.findViewById(R.id.webview);

            paramObject = jsonObj.optJSONObject("param");

            // A missing or empty "param" object gets one error reply through function directly,
            // not through the web view.
            if (paramObject != null && paramObject.length() > 0) {

                it = paramObject.keys();

                // Keys are handled one after another on the calling thread. Synchronous handlers
                // reply before the next key is read; asynchronous ones reply later, in whatever
                // order their work finishes.
                while (it.hasNext()) {
                    key = (String) it.next();

                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }

                    switch (key) {
                        case "getLoginInfo":
                            // Each handler receives the key's value only when it is a JSON object;
                            // optJSONObject turns any other value into null. Every handler returns
                            // silently on a null argument, so {"getLoginInfo":true} gets no reply.
                            handleGetLoginInfo(paramObject.optJSONObject(key));
                            break;
                        case "getBaseInfo":
                            handleGetBaseInfo(activity, paramObject.optJSONObject(key));
                            break;
                        case "getLanguageInfo":
                            handleGetLanguageInfo(paramObject.optJSONObject(key));
                            break;
                        case "getThemeConfig":
                            handleGetThemeConfig(paramObject.optJSONObject(key));
                            break;
                        case "getPreferenceSetting":
                            handleGetPreferenceSetting(paramObject.optJSONObject(key));
                            break;
                        case "getGroupMember":
                            handleGetGroupMember(activity, paramObject.optJSONObject(key));
                            break;
                        case "getUserIdentityInfo":
                            handleGetUserIdentityInfo(activity, paramObject.optJSONObject(key));
                            break;
                        case "listenChosenUser":
                            handleListenChosenUser(paramObject.optJSONObject(key));
                            break;
                        case "returnChosenUser":
                            handleReturnChosenUser(paramObject.optJSONObject(key));
                            break;
                        case "getRouteParams":
                            handleGetRouteParams(paramObject.optJSONObject(key));
                            break;
                        case "getLoginResult":
                            handleGetLoginResult(paramObject.optJSONObject(key));
                            break;
                        case "getMsgInfo":
                            handleGetMsgInfo(paramObject.optJSONObject(key));
                            break;
                        case "getChatName":
                            handleGetChatName(paramObject.optJSONObject(key));
                            break;
                        case "getAvatarConfig":
                            handleGetAvatarConfig(paramObject.optJSONObject(key));
                            break;
                        case "setCache":
                            handleSetCache(paramObject.optJSONObject(key));
                            break;
                        case "getCache":
                            handleGetCache(paramObject.optJSONObject(key));
                            break;
                        case "openSessionAndLocate":
                            handleOpenSessionAndLocate(activity, paramObject.optJSONObject(key));
                            break;
                        case "getUserInfoList":
                            handleGetUserInfoList(activity, paramObject.optJSONObject(key));
                            break;
                        case "sendRequest":
                            handleSendRequest(activity, paramObject.optJSONObject(key));
                            break;
                        case "requestSdk":
                            handleRequestSDK(activity, paramObject.optJSONObject(key));
                            break;
                        default:
                            // unknown keys report an error and the remaining keys are still handled
                            function.onCallBack(AppJsonUtils.getErrorObject().toString());
                            // This error goes through function directly, so an unknown key gets
                            // the generic error object rather than an envelope naming the API.
                            break;
                    }
                }
            } else {
                obj = AppJsonUtils.getErrorObject();
            }
        } catch (Exception e) {
            // Only exceptions from the setup steps or the loop itself reach here, because each
            // handler catches its own. Replies already sent for earlier keys stand.
            obj = AppJsonUtils.getErrorObject();
        }

        // On the normal path obj stays null, because handlers reply through the web view rather
        // than through function.
        if (obj != null) {
            function.onCallBack(obj.toString());
        }
    }

    /**
     * Forwards the whole parameter object to the IM SDK together with its integer "opCode". optInt
     * gives 0 when "opCode" is absent. The SDK result is wrapped as {"data": result,
     * "originParams": paramObject}, so the reply carries the request beside the result.
     */
    private void handleRequestSDK(FragmentActivity activity, JSONObject paramObject) {
        if (paramObject == null || activity == null) {
            return;
        }
        try {
            Single.create(new SingleOnSubscribe<JSONObject>() {
                @Override
                public void subscribe(final SingleEmitter<JSONObject> emitter) throws Exception {
                    int opCode = paramObject.optInt("opCode");
                    NativeClient.getInstance().requestIMSdk(opCode, paramObject, new ResultCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            emitter.onSuccess(result);
                        }

                        @Override
                        public void onError(ErrorMsg errorMsg) {
                            // The SDK's ErrorMsg is dropped, and the page only sees the generic
                            // requestSdk error reply.
                            emitter.onError(new Exception());
                        }
                    });
                }
            }).compose(RxThreadUtils.<JSONObject>singleToMain()).as(RxLifecycleUtils.<JSONObject>autoBindLifecycle(activity))
                .subscribe(new BaseSingleObservable<JSONObject>() {
                    @Override
                    public void onSuccessful(JSONObject result) {
                        try {
                            // A null SDK result counts as a failure. Any exception from
                            // JSONObject.put is also turned into the error reply.
                            if (result != null) {
                                JSONObject resultData = new JSONObject();
                                resultData.put("data", result);
                                resultData.put("originParams", paramObject);
                                callbackCommonJsapiData("requestSdk", resultData);
                            } else {
                                callbackCommonJsapiError("requestSdk");
                            }
                        } catch (Exception e) {
                            callbackCommonJsapiError("requestSdk");
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        callbackCommonJsapiError("requestSdk");
                    }
                });
        } catch (Exception e) {
            callbackCommonJsapiError("requestSdk");
        }
    }

    /**
     * Stores dataStr under cacheKey in the app cache. Because optString returns "" for an absent
     * key, a missing dataStr is stored as the empty string.
     */
    private void handleSetCache(JSONObject paramObject) {
        if (paramObject == null) {
            return;
        }

        try {
            String cacheKey = paramObject.optString("cacheKey");
            String dataStr = paramObject.optString("dataStr");

            // An empty key is rejected before anything is written.
            if (TextUtils.isEmpty(cacheKey)) {
                callbackCommonJsapiError("setCache");
                return;
            }
            AppCacheUtils.putString(cacheKey, dataStr);
            // Success is an empty JSON object, so the page only learns that the write call
            // returned.
            callbackCommonJsapiData("setCache", new JSONObject());
        } catch (Exception e) {
            callbackCommonJsapiError("setCache");
        }
    }

    private void handleGetCache(JSONObject paramObject) {
        if (paramObject == null) {
            return;
        }

        try {
            String cacheKey = paramObject.optString("cacheKey");

            if (TextUtils.isEmpty(cacheKey)) {
                callbackCommonJsapiError("getCache");
                return;
            }

            // A missing entry comes back as "", so the page cannot tell an unset key from one that
            // was set to an empty string.
            String dataStr = AppCacheUtils.get(cacheKey, "");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("dataStr", dataStr);
            callbackCommonJsapiData("getCache", jsonObject);
        } catch (Exception e) {
            callbackCommonJsapiError("getCache");
        }
    }

    private void handleOpenSessionAndLocate(FragmentActivity activity, JSONObject paramObject) {
        if (activity == null || paramObject == null) {
            return;
        }

        try {
            String msgId = paramObject.optString("msgId");
            String groupId = paramObject.optString("groupId");

            // The group id is resolved to a serialized ChatTarget held by
            // ImJsapiInteractionManager. If the manager gives nothing for this group, the request
            // fails before any navigation.
            String chatTargetStr = ImJsapiInteractionManager.getInstance().getChatTargetString(groupId);

            if (TextUtils.isEmpty(msgId) || TextUtils.isEmpty(chatTargetStr)) {
                callbackCommonJsapiError("openSessionAndLocate");
                return;
            }

            // The stored JSON is parsed back into a ChatTarget and handed, with msgId, to
            // AppLandModeManager. The success reply is sent straight after that call returns.
            ChatTarget chatTarget = GsonUtil.getObject(chatTargetStr, ChatTarget.class);

            AppLandModeManager.getInstance().jumpConversationByMsgId(activity, chatTarget, msgId);

            callbackCommonJsapiData("openSessionAndLocate", new JSONObject());

        } catch (Exception e) {
            callbackCommonJsapiError("openSessionAndLocate");
        }
    }

    /**
     * Serializes each non-null UserConfigKey with Gson into "configArray". A null list is an
     * error, but an empty list gives a successful reply with an empty array.
     */
    private void handleGetAvatarConfig(JSONObject paramObject) {
        if (paramObject == null) {
            return;
        }

        try {
            List<UserConfigKey> userConfigKeyList = WeaverIM.getInstance().getUserConfigKeyList();

            if (userConfigKeyList == null) {
                callbackCommonJsapiError("getAvatarConfig");
                return;
            }

            JSONArray jsonArray = new JSONArray();

            for (UserConfigKey everyConfigKey : userConfigKeyList) {
                if (everyConfigKey == null) {
                    continue;
                }

                jsonArray.put(GsonUtil.toJSONObject(everyConfigKey));
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("configArray", jsonArray);

            callbackCommonJsapiData("getAvatarConfig", jsonObject);

        } catch (Exception e) {
            callbackCommonJsapiError("getAvatarConfig");
        }
    }

    private void handleGetLoginInfo(JSONObject paramObject) {
        if (paramObject == null) {
            return;
        }

        try {

            // When no stored login info exists, one is built from LoginClient's separate fields;
            // tenantid is filled with the tenant key as well.
            LoginResult loginResult = LoginClient.getLoginInfo();

            if (loginResult == null) {
                loginResult = new LoginResult();
                loginResult.cid = LoginClient.getLoginCid();
                loginResult.uid = LoginClient.getLoginUid();
                loginResult.tenantkey = LoginClient.getTenantKey();
                loginResult.tenantid = LoginClient.getTenantKey();
                loginResult.loginkey = LoginClient.getLoginKey();
                loginResult.username = LoginClient.getCurrentLoginAccount();
            }

            // The password is cleared on both paths, so it is never serialized into the reply sent
            // to the page.
            loginResult.password = null;

            callbackCommonJsapiData("getLoginInfo", GsonUtil.toJSONObject(loginResult));
        } catch (Exception e) {
            callbackCommonJsapiError("getLoginInfo");
        }
    }

    private void handleGetChatName(JSONObject paramObject) {
        if (paramObject == null) {
            return;
        }

        try {
            // The config array is passed through unchanged under "configArray"; a null array is an
            // error.
            JSONArray companyNames = WeaverIM.getInstance().getChatNameConfigArray();

            if (companyNames == null) {
                callbackCommonJsapiError("getChatName");
                return;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("configArray", companyNames);

            callbackCommonJsapiData("getChatName", jsonObject);
        } catch (Exception e) {
            callbackCommonJsapiError("getChatName");
        }

    }

    /**
     * Parses "userList" into User objects and asks the user info provider for them asynchronously.
     * Each non-null result is mapped by EmployeeMapper and serialized into "userInfoList".
     */
    private void handleGetUserInfoList(FragmentActivity activity, JSONObject paramObject) {
        if (activity == null || paramObject == null) {
            return;
        }
        try {

            JSONArray userListA = paramObject.optJSONArray("userList");

            // An absent or empty array fails at once, without a provider call.
            if (userListA == null || userListA.length() <= 0) {
                callbackCommonJsapiError("getUserInfoList");
                return;
            }

            List<User> userList = GsonUtil.getObjects(userListA.toString(), User.class);

            //异步获取用户信息
            WeaverIMClient.getUserInfoProvider().getUserInfo(userList).compose(RxThreadUtils.<List<UserInfo>>singleToMain())
                .as(RxLifecycleUtils.<List<UserInfo>>autoBindLifecycle(activity))
                .subscribe(new BaseSingleObservable<List<UserInfo>>() {
                    @Override
                    public void onSuccessful(List<UserInfo> result) {
                        try {
                            // An empty provider result is also an error rather than an empty list,
                            // so the page never gets a successful reply with no users.
                            if (result == null || result.isEmpty()) {
                                callbackCommonJsapiError("getUserInfoList");
                                return;
                            }

                            JSONArray jsonArray = new JSONArray();
                            for (UserInfo eachUserInfo : result) {
                                if (eachUserInfo != null) {
                                    jsonArray.put(GsonUtil.toJSONObject(EmployeeMapper.getInstance().transformUserInfo(eachUserInfo)));
                                }
                            }

                            JSONObject callbackJsonObj = new JSONObject();
                            callbackJsonObj.put("userInfoList", jsonArray);

                            callbackCommonJsapiData("getUserInfoList", callbackJsonObj);
                        } catch (Exception e) {
                            callbackCommonJsapiError("getUserInfoList");
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        callbackCommonJsapiError("getUserInfoList");
                    }
                });
        } catch (Exception e) {
            callbackCommonJsapiError("getUserInfoList");
        }
    }

    /**
     * Makes an HTTP call for the page. The URL comes from "api"; when that is empty, "apiName" is
     * looked up as a field name in NewAPIConst. A "get" method, in any letter case, sends the
     * scalar members of "param" as query parameters. Any other method, including a missing one,
     * posts "param" as a JSON body.
     */
    private void handleSendRequest(FragmentActivity activity, JSONObject paramObject) {
        if (paramObject == null) {
            return;
        }

        try {
            String apiName = null;
            String url = Utils.getString(paramObject, "api");
            String method = Utils.getString(paramObject, "method");

            if (TextUtils.isEmpty(url)) {
                apiName = Utils.getString(paramObject, "apiName");
                url = NewAPIConst.getUrlByFieldName(apiName);
            }

            // With neither a URL nor a resolvable apiName, the method returns and the page gets no
            // reply.
            if (TextUtils.isEmpty(url)) {
                return;
            }

            JSONObject param = Utils.getJSONFromJson(paramObject, "param");

            GetBuilder getBuilder = null;
            if (isGetRequest(method)) {
                getBuilder = EmOkHttp.get().url(url);
                if (param != null) {
                    Iterator<String> iter = param.keys();
                    while (iter.hasNext()) {
                        try {
                            String key = iter.next();
                            Object value = param.get(key);
                            // Nested objects and arrays are skipped because query parameters are
                            // flat strings; for example, {"id":5,"tags":[1]} adds only id=5.
                            // JSONObject.NULL is not Java null, so it passes this test and is sent
                            // as its toString text, "null".
                            if (value != null && !(value instanceof JSONObject) && !(value instanceof JSONArray)) {
                                getBuilder.addParams(key, value.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            JSONObject finalParam;
            // A POST without "param" sends the body "{}".
            finalParam = param != null ? param : new JSONObject();
            // The values are copied into effectively final locals so the anonymous
            // SingleOnSubscribe below can capture them.
            GetBuilder finalGetBuilder = getBuilder;
            String finalUrl = url;
            Single.create(new SingleOnSubscribe<JSONObject>() {
                @Override
                public void subscribe(final SingleEmitter<JSONObject> emitter) throws Exception {
                    try {
                        JSONObject jsonObject;

                        // The request runs synchronously inside subscribe, and any exception
                        // reaches the emitter and becomes the error reply. The extra isGetRequest
                        // check repeats the earlier one, since finalGetBuilder is set only for
                        // GET.
                        if (finalGetBuilder != null && isGetRequest(method)) {
                            jsonObject = finalGetBuilder.build().executeReturnJson();
                        } else {

                            jsonObject = EmOkHttp.postJson().content(finalParam.toString()).url(finalUrl).build().executeReturnJson();
                        }

                        emitter.onSuccess(jsonObject);
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                }
            }).compose(RxThreadUtils.<JSONObject>singleToMain()).as(RxLifecycleUtils.<JSONObject>autoBindLifecycle(activity))
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject jsonObject) throws Exception {
                        if (jsonObject != null) {
                            // Adds the resolved URL to the response object itself, replacing any
                            // "url" member the server returned.
                            jsonObject.put("url", finalUrl);
                            callbackCommonJsapiData("sendRequest", jsonObject);
                        } else {
                            callbackCommonJsapiError("sendRequest");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callbackCommonJsapiError("sendRequest");
                    }
                });

        } catch (Exception e) {
            callbackCommonJsapiError("sendRequest");
        }
    }

    private boolean isGetRequest(String method) {
        // True only for a non-empty method equal to "get" ignoring case: "GET" gives true, while
        // "post" or null gives false.
        return !TextUtils.isEmpty(method) && "get".equalsIgnoreCase(method);
    }

    /**
     * Replies with the current tenant's name and the web host. The sibling tenant list comes from
     * the app cache when that entry is non-empty; otherwise it is fetched, sorted and written to
     * the cache. A failure in the tenant step is only logged, and the reply then has no
     * "tenantName" but still carries "host".
     */
    private void handleGetBaseInfo(FragmentActivity activity, JSONObject paramObject) {
        if (paramObject == null) {
            return;
        }
        try {
            Single.create(new SingleOnSubscribe<JSONObject>() {
                @Override
                public void subscribe(SingleEmitter<JSONObject> emitter) throws Exception {
                    String getTenantName = null;
                    try {
                        List<SiblingTenant> tenantList = null;
                        // Once this key holds a non-empty value, it is reused on every call, so
                        // the tenant name follows the cached list until that entry changes.
                        String cachedStr = AppCacheUtils.get("KEY_SWITCH_TEAM_SIBLING_DATA", "");
                        if (!TextUtils.isEmpty(cachedStr)) {
                            tenantList = GsonUtils.fromJson(cachedStr, new TypeToken<List<SiblingTenant>>() {
                            }.getType());
                        } else {
                            tenantList = EmOkHttp.get().url(NewAPIConst.getSiblingTenantListApi).build().executeReturnBean(new BaseResponse<List<SiblingTenant>>() {
                            });
                            if (tenantList != null && tenantList.size() > 0) {
                                // Moves current tenants to the front. Collections.sort is stable,
                                // so the others keep their relative order; for example, [A,
                                // B(current), C] becomes [B, A, C].
                                Collections.sort(tenantList, new Comparator<SiblingTenant>() {
                                    @Override
                                    public int compare(SiblingTenant o1, SiblingTenant o2) {
                                        if (o1.isCurrent() && !o2.isCurrent()) {
                                            return -1;
                                        } else if (!o1.isCurrent() && o2.isCurrent()) {
                                            return 1;
                                        } else {
                                            return 0;
                                        }
                                    }
                                });
                            }
                            // Gson writes a null list as the text "null". That parses back to a
                            // null list on the next call, which leaves tenantName unset.
                            AppCacheUtils.putString("KEY_SWITCH_TEAM_SIBLING_DATA", GsonUtils.toJson(tenantList));
                        }

                        if (tenantList != null) {
                            for (SiblingTenant siblingTenant : tenantList) {
                                // The loop does not break, so if several tenants are flagged
                                // current, the last one's name wins.
                                if (siblingTenant.isCurrent()) {
                                    getTenantName = siblingTenant.getTenantName();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Each member is omitted when its value is null, so the reply can be an
                        // empty object, which still counts as success.
                        String host = Utils.getWebHost(NewAPIConst.HOST);
                        JSONObject jsonObject = new JSONObject();
                        if (getTenantName != null) {
                            jsonObject.put("tenantName", getTenantName);
                        }

                        if (host != null) {
                            jsonObject.put("host", host);
                        }
                        emitter.onSuccess(jsonObject);
                    } catch (Exception e) {
                        emitter.onError(e);
                    }

                }
            }).compose(RxThreadUtils.<JSONObject>singleToMain())
                .as(RxLifecycleUtils.<JSONObject>autoBindLifecycle(activity))
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject jsonObject) throws Exception {
                        if (jsonObject != null) {
                            callbackCommonJsapiData("getBaseInfo", jsonObject);
                        } else {
                            callbackCommonJsapiError("getBaseInfo");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callbackCommonJsapiError("getBaseInfo");
                    }
                });
        } catch (Exception e) {
            callbackCommonJsapiError("getBaseInfo");

        }
    }

    private void handleGetMsgInfo(JSONObject paramObject) {
        if (paramObject == null) {
            return;
        }

        try {
            // The helper's message info is serialized as-is; null means an error reply.
            GetMsgInfo result = CommonRequestHelper.getHelper().getMsgInfoData();

            if (result != null) {
                callbackCommonJsapiData("getMsgInfo", GsonUtil.toJSONObject(result));
            } else {
                callbackCommonJsapiError("getMsgInfo");
            }
        } catch (Exception e) {
            callbackCommonJsapiError("getMsgInfo");
        }
    }

    private void handleGetPreferenceSetting(JSONObject paramObject) {
        if (paramObject == null) {
            return;
        }

        try {
            // Reads the preference-settings response cached for the server user under a fixed key.
            // Nothing is fetched here, so an empty cache entry means an error reply.
            String cacheResult = AppCacheUtils.get(CacheType.SERVER_USER_KEY, "KEY_COMMON_REQUEST_CACHEpreferenceSetting", "");
            if (TextUtils.isEmpty(cacheResult)) {
                callbackCommonJsapiError("getPreferenceSetting");
                return;
            }
            PreferenceSettingBean result = GsonUtil.getObject(cacheResult, PreferenceSettingBean.class);

            if (result == null || result.getData() == null) {
                callbackCommonJsapiError("getPreferenceSetting");
                return;
            }

            List<PreferenceSettingItem> resultArray = result.getData();

            JSONArray jsonArray = new JSONArray();

            // Null items are skipped, so the array can be shorter than the cached list, or empty
            // while still reporting success.
            for (PreferenceSettingItem everySettingItem : resultArray) {
                if (everySettingItem == null) {
                    continue;
                }

                jsonArray.put(GsonUtil.toJSONObject(everySettingItem));
            }

            JSONObject preferenceSettingObject = new JSONObject();
            preferenceSettingObject.put("settingArray", jsonArray);

            callbackCommonJsapiData("getPreferenceSetting", preferenceSettingObject);

        } catch (Exception e) {
            callbackCommonJsapiError("getPreferenceSetting");
        }
    }

    private void handleGetThemeConfig(JSONObject paramObject) {
        if (paramObject == null) {
            return;
        }

        try {
            // Only the cached theme data is used; null gives an error reply.
            ThemeConfigData themeConfigData = ThemeManager.getCachedThemeData();

            if (themeConfigData != null) {
                callbackCommonJsapiData("getThemeConfig", GsonUtil.toJSONObject(themeConfigData));
            } else {
                callbackCommonJsapiError("getThemeConfig");
            }

        } catch (Exception e) {
            callbackCommonJsapiError("getThemeConfig");
        }
    }

    private void handleGetLoginResult(JSONObject paramObject) {
        if (paramObject == null) {
            return;
        }

        try {
            // getLoginResult is read twice, and the value serialized is the one from the second
            // read.
            if (WeaverIMClient.getInstance().getLoginResult() != null) {
                callbackCommonJsapiData("getLoginResult", GsonUtil.toJSONObject(WeaverIMClient.getInstance().getLoginResult()));
            } else {
                callbackCommonJsapiError("getLoginResult");
            }

        } catch (Exception e) {
            callbackCommonJsapiError("getLoginResult");
        }
    }

    /**
     * 获取当前语言的多语言字典
     */
    private void handleGetLanguageInfo(JSONObject paramObject) {
        if (paramObject == null) {
            return;
        }
        try {
            // A null dictionary becomes an empty map. That splits into no chunks, so the page then
            // gets no reply at all, neither data nor error.
            HashMap<String, String> oldMap = LanguageUtil.getMultiLanguageHashMap();

            if (oldMap == null) {
                oldMap = new HashMap<>();
            }

            /* key-value 太多，给前端做拼接处理 */
            List<HashMap<String, String>> languageInfoSpliceList = splitLanguageInfoMap(oldMap, 3000);

            // Each chunk of at most 3000 entries is sent as its own reply, serialized as a JSON
            // string in "data". isLastSplice is true only on the final chunk. For example, 7000
            // entries give chunks of 3000, 3000 and 1000, flagged false, false and true.
            for (int i = 0; i < languageInfoSpliceList.size(); i++) {
                HashMap<String, String> item = languageInfoSpliceList.get(i);
                // splitLanguageInfoMap never yields an empty chunk, so this skip never changes
                // which reply carries isLastSplice true.
                if (item == null || item.isEmpty()) {
                    continue;
                }

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("isLastSplice", i == languageInfoSpliceList.size() - 1);
                jsonObject.put("data", GsonUtil.toJson(item));

                callbackCommonJsapiData("getLanguageInfo", jsonObject);

            }

        } catch (Exception e) {
            callbackCommonJsapiError("getLanguageInfo");
        }
    }

    /**
     * 将Map分割为更小的Map对象的List。
     *
     * @param sourceMap   要被分割的源Map。
     * @param spliceCount 每个小Map的最大元素数量。
     * @return 包含分割后小Map的List。
     * <p>
     * 该函数通过遍历源Map的entrySet将元素添加到当前的小Map中。
     * 当当前的小Map达到指定的spliceCount时，它将被添加到结果List中，
     * 并创建一个新的空小Map，继续添加剩余的元素。
     * <p>
     * 如果源Map中剩余的元素不足以填满最后一个小Map，
     * 且最后一个小Map不为空时，它也将被添加到结果List中。
     * <p>
     * <p>
     * 最终，函数返回包含分割后的小Map的List。
     */
    private List<HashMap<String, String>> splitLanguageInfoMap(HashMap<String, String> sourceMap, int spliceCount) {
        // Chunk membership follows the source map's iteration order, not key order. If spliceCount
        // is zero or negative, the size never equals it, so every entry lands in one chunk.
        List<HashMap<String, String>> result = new ArrayList<>();

        if (sourceMap != null) {
            HashMap<String, String> spliceDataMap = new HashMap<>();

            for (Map.Entry<String, String> item : sourceMap.entrySet()) {
                // The size check comes after the put, so a chunk is closed exactly when it reaches
                // spliceCount entries.
                spliceDataMap.put(item.getKey(), item.getValue());

                // 当达到指定数量时，将小的HashMap添加到结果List中，并创建新的HashMap
                if (spliceDataMap.size() == spliceCount) {
                    result.add(spliceDataMap);
                    spliceDataMap = new HashMap<>();
                }
            }

            // 处理剩余的元素
            if (!spliceDataMap.isEmpty()) {
                result.add(spliceDataMap);
            }
        }

        return result;
    }


    /**
     * Loads the group's member list and maps each member to a UniGroupMember. The result is sent
     * in chunks of 2000, each a separate reply with "memberArray" and isLastSplice.
     */
    private void handleGetGroupMember(FragmentActivity activity, JSONObject paramObject) {
        if (paramObject == null || activity == null) {
            return;
        }

        try {
            String groupId = paramObject.optString("groupId");

            // A missing or non-numeric groupId returns with no reply. isDigitsOnly keeps letters
            // and signs out of parseLong. A digit string too long for a long still throws
            // NumberFormatException, which the outer catch turns into an error reply.
            if (TextUtils.isEmpty(groupId) || !TextUtils.isDigitsOnly(groupId)) {
                return;
            }

            WeaverIMClient.getInstance().getGroupMemberListForPage(Long.parseLong(groupId), 0, 0, -1)
                .map(new Function<PageListResult<GroupMember>, List<List<UniGroupMember>>>() {
                    @Override
                    public List<List<UniGroupMember>> apply(PageListResult<GroupMember> result) throws Exception {
                        List<UniGroupMember> uniGroupMemberList = new ArrayList<>();

                        // A null or empty page leaves the member list empty, which later produces
                        // an error reply instead of an empty array.
                        if (result != null && result.dataList != null && !result.dataList.isEmpty()) {
                            UnifyDomainMapper mapper = new UnifyDomainMapper();

                            for (GroupMember everyGroupMember : result.dataList) {
                                if (everyGroupMember == null) {
                                    continue;
                                }

                                // members that are neither robots nor normal users are treated as robots
                                if (!everyGroupMember.isRobot() && !everyGroupMember.isNormalUser()) {
                                    everyGroupMember.setRobot(true);
                                }

                                // The GroupMember objects from the result are changed in place
                                // before mapping, and members the mapper returns as null are
                                // dropped.
                                UniGroupMember uniGroupMember = mapper.transform2UniGroupMember(everyGroupMember);

                                if (uniGroupMember == null) {
                                    continue;
                                }

                                uniGroupMemberList.add(uniGroupMember);
                            }
                        }


                        List<List<UniGroupMember>> partition = new ArrayList<>();
                        if (!uniGroupMemberList.isEmpty()) {
                            // ListUtils.partition splits the list into consecutive sublists: 4500
                            // members give lists of 2000, 2000 and 500.
                            partition = ListUtils.partition(uniGroupMemberList, 2000);
                        }
                        return partition;
                    }
                }).compose(RxThreadUtils.<List<List<UniGroupMember>>>singleToMain())
                .as(RxLifecycleUtils.<List<List<UniGroupMember>>>autoBindLifecycle(activity))
                .subscribe(new BaseSingleObservable<List<List<UniGroupMember>>>() {
                    @Override
                    public void onSuccessful(List<List<UniGroupMember>> result) {
                        try {
                            // A missing web view is also treated as an error here, although
                            // callbackCommonJsapiError itself drops the reply when mWebView is
                            // null.
                            if (result == null || result.isEmpty() || mWebView == null) {
                                callbackCommonJsapiError("getGroupMember");
                                return;
                            }


                            for (int i = 0; i < result.size(); i++) {

                                List<UniGroupMember> oneResult = result.get(i);
                                if (oneResult == null || oneResult.isEmpty()) {
                                    continue;
                                }

                                JSONArray resultArray = new JSONArray();
                                for (UniGroupMember everyGroupMember : oneResult) {
                                    if (everyGroupMember != null) {
                                        resultArray.put(GsonUtil.toJSONObject(everyGroupMember));
                                    }
                                }

                                JSONObject jsonObject = new JSONObject();
                                // The flag depends on position in the partition list. Sublists are
                                // never empty here, so the final reply always carries true.
                                jsonObject.put("isLastSplice", i == result.size() - 1);
                                jsonObject.put("memberArray", resultArray);

                                callbackCommonJsapiData("getGroupMember", jsonObject);
                            }
                        } catch (Exception e) {
                            callbackCommonJsapiError("getGroupMember");
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        callbackCommonJsapiError("getGroupMember");
                    }
                });

        } catch (Exception e) {
            callbackCommonJsapiError("getGroupMember");
        }
    }

    /**
     * Answers identity info for "users" in a numeric group. Users whose identities are already in
     * AppCache are answered from it and removed from the list, and only the rest are requested.
     * The fresh results are cached and merged with the cached ones into one "data" array.
     */
    private void handleGetUserIdentityInfo(FragmentActivity activity, JSONObject paramObject) {
        if (paramObject == null || activity == null) {
            return;
        }

        try {
            String groupId = paramObject.optString("groupId");
            JSONArray usersArray = paramObject.optJSONArray("users");

            // A missing user array or a missing or non-numeric groupId returns without any reply.
            if (usersArray == null || usersArray.length() <= 0 || TextUtils.isEmpty(groupId) || !TextUtils.isDigitsOnly(groupId)) {
                return;
            }

            List<UserIdentity> resultList = new ArrayList<>();

            // The user array is parsed with Gson; a null list also ends without a reply.
            List<SimpleUser> simpleUserList = GsonUtil.getObjects(usersArray.toString(), SimpleUser.class);
            if (simpleUserList == null) {
                return;
            }
            // users with cached identities are answered from the cache; the rest are requested
            Iterator<SimpleUser> it = simpleUserList.iterator();
            while (it.hasNext()) {
                SimpleUser simpleUser = it.next();
                if (simpleUser == null) {
                    continue;
                }

                // Null entries are skipped but stay in the list, so they are included in the
                // request below.
                List<IdentityItem> identityItemList = AppCache.getGroupMemberIdentitys(Long.parseLong(groupId), new User(simpleUser.getCid(), simpleUser.getUid()));
                if (identityItemList == null || identityItemList.isEmpty()) {
                    continue;
                }

                UserIdentity userIdentity = new UserIdentity();

                userIdentity.user = simpleUser;
                userIdentity.identityInfos = identityItemList;
                resultList.add(userIdentity);
                // Removing through the iterator keeps the loop valid while shrinking the list that
                // becomes the request's users.
                it.remove();
            }

            if (!simpleUserList.isEmpty()) {
                UserIdentityInfoParam param = new UserIdentityInfoParam();

                param.users = simpleUserList;
                param.group_id = groupId;
                param.flag = 1;

                WeaverIMClient.getInstance().getUserIdentityList(param)
                    .as(RxLifecycleUtils.<UserIdentityInfoResult>autoBindLifecycle(activity))
                    .subscribe(new BaseSingleObservable<UserIdentityInfoResult>() {
                        @Override
                        public void onSuccessful(UserIdentityInfoResult result) {
                            try {
                                // A null result or null datas discards the cached matches too, and
                                // the page gets only an error.
                                if (result == null || result.datas == null) {
                                    callbackCommonJsapiError("getUserIdentityInfo");
                                    return;
                                }

                                // Only the newly fetched identities are cached. resultList was
                                // filled before the request and is captured by this callback, so
                                // cached users come first in the reply.
                                AppCache.cacheGroupMemberIdentitys(Long.parseLong(groupId), result.datas);
                                resultList.addAll(result.datas);

                                JSONObject resultObj = new JSONObject();
                                JSONArray resultArray = new JSONArray();

                                for (UserIdentity everyIdentity : resultList) {
                                    if (everyIdentity == null) {
                                        continue;
                                    }

                                    resultArray.put(GsonUtil.toJSONObject(everyIdentity));
                                }

                                resultObj.put("data", resultArray);

                                callbackCommonJsapiData("getUserIdentityInfo", resultObj);

                            } catch (Exception e) {
                                callbackCommonJsapiError("getUserIdentityInfo");
                            }

                        }

                        @Override
                        public void onFail(Throwable e) {
                            callbackCommonJsapiError("getUserIdentityInfo");
                        }
                    });
            } else if (!resultList.isEmpty()) {
                // Every remaining user was served from the cache, so the reply is built without a
                // request.
                JSONObject resultObj = new JSONObject();
                JSONArray resultArray = new JSONArray();

                for (UserIdentity everyIdentity : resultList) {
                    if (everyIdentity == null) {
                        continue;
                    }

                    resultArray.put(GsonUtil.toJSONObject(everyIdentity));
                }

                resultObj.put("data", resultArray);

                callbackCommonJsapiData("getUserIdentityInfo", resultObj);
            } else {
                callbackCommonJsapiError("getUserIdentityInfo");
            }
        } catch (Exception e) {
            callbackCommonJsapiError("getUserIdentityInfo");
        }
    }


    /**
     * Registers a callback under the "interaction_type_select_user" type and groupId. When
     * returnChosenUser later fires it, the callback replies on the listener channel. Registering
     * sends no reply itself, and an empty groupId returns silently.
     */
    private void handleListenChosenUser(JSONObject paramObject) {
        if (paramObject == null) {
            return;
        }

        try {
            String groupId = paramObject.optString("groupId");

            if (TextUtils.isEmpty(groupId)) {
                return;
            }

            ImJsapiInteractionManager.getInstance().setInteractionDataCallback("interaction_type_select_user", new ImJsapiInteractionManager.InteractionDataCallback() {
                @Override
                public void onCallback(String data) {
                    try {
                        // Empty data is reported as a listener error rather than a data reply.
                        if (!TextUtils.isEmpty(data)) {
                            JSONObject jsonObject = new JSONObject();

                            jsonObject.put("data", data);

                            callbackCommonJsapiData("listenChosenUser", jsonObject, true);
                        } else {
                            callbackCommonJsapiError("listenChosenUser", true);

                        }
                    } catch (Exception e) {
                        callbackCommonJsapiError("listenChosenUser", true);
                    }
                }
            }, groupId);
        } catch (Exception e) {
            callbackCommonJsapiError("listenChosenUser", true);
        }
    }

    /**
     * Passes "removeData" as a JSON string to the callback that listenChosenUser registered for
     * the same group, then replies success on the data channel. It is an error if no callback is
     * registered or removeData is absent.
     */
    private void handleReturnChosenUser(JSONObject paramObject) {
        if (paramObject == null) {
            return;
        }

        try {
            String groupId = paramObject.optString("groupId");
            String router = paramObject.optString("router");
            JSONArray removedData = paramObject.optJSONArray("removeData");

            if (TextUtils.isEmpty(groupId)) {
                callbackCommonJsapiError("returnChosenUser");
                return;
            }

            ImJsapiInteractionManager.InteractionDataCallback callback = ImJsapiInteractionManager.getInstance().getInteractionDataCallback("interaction_type_select_user", groupId);

            if (callback == null || removedData == null) {
                callbackCommonJsapiError("returnChosenUser");
                return;
            }

            // The listener reply triggered here is sent before this call's own success reply.
            callback.onCallback(removedData.toString());

            callbackCommonJsapiData("returnChosenUser", new JSONObject());

            if (!TextUtils.isEmpty(router)) {
                // The route parameters kept under router are cleared only after a successful
                // hand-off, so an error return leaves them in place.
                ImJsapiInteractionManager.getInstance().removeParam(router);
            }
        } catch (Exception e) {
            callbackCommonJsapiError("returnChosenUser");
        }
    }

    private void handleGetRouteParams(JSONObject paramObject) {
        if (paramObject == null) {
            return;
        }

        try {
            String router = paramObject.optString("router");

            if (TextUtils.isEmpty(router)) {
                callbackCommonJsapiError("getRouteParams");
                return;
            }

            RouterParamData paramData = ImJsapiInteractionManager.getInstance().getParamMap(router);

            // JSONObject.put removes the key when the value is null, so a null field of the stored
            // data is left out of the reply.
            if (paramData != null) {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("router", paramData.router);
                jsonObject.put("pageType", paramData.pageType);
                jsonObject.put("data", paramData.data);

                callbackCommonJsapiData("getRouteParams", jsonObject);
            } else {
                callbackCommonJsapiError("getRouteParams");
            }

        } catch (Exception e) {
            callbackCommonJsapiError("getRouteParams");
        }
    }

    /**
     * Wraps the data in AppJsonUtils' success envelope, tagged with the API name. Listener replies
     * go to "onImCommonJsapiListenerCallback" and one-off replies to
     * "onImCommonJsapiDataCallback", both with the stored mFunction. With no web view, the reply
     * is dropped.
     */
    private void callbackCommonJsapiData(String from, JSONObject data, boolean isListened) {
        if (mWebView == null || from == null || data == null) {
            return;
        }

        if (isListened) {
            mWebView.callHandler("onImCommonJsapiListenerCallback", AppJsonUtils.getImCommonJsResponseSuccess(from, data).toString(), mFunction);
        } else {
            mWebView.callHandler("onImCommonJsapiDataCallback", AppJsonUtils.getImCommonJsResponseSuccess(from, data).toString(), mFunction);
        }
    }

    /**
     * Data-channel shorthand, used by every handler except listenChosenUser.
     */
    private void callbackCommonJsapiData(String from, JSONObject data) {
        callbackCommonJsapiData(from, data, false);
    }

    /**
     * Error counterpart with the same choice of channel; only the API name goes into the envelope.
     */
    private void callbackCommonJsapiError(String from, boolean isListened) {
        if (mWebView == null || from == null) {
            return;
        }

        if (isListened) {
            mWebView.callHandler("onImCommonJsapiListenerCallback", AppJsonUtils.getImCommonJsResponseError(from).toString(), mFunction);
        } else {
            mWebView.callHandler("onImCommonJsapiDataCallback", AppJsonUtils.getImCommonJsResponseError(from).toString(), mFunction);
        }
    }

    private void callbackCommonJsapiError(String from) {
        callbackCommonJsapiError(from, false);
    }
}
