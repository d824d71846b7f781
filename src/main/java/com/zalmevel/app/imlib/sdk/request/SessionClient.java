/*
 * Sends session-related requests, including home and paged session lists, view-filtered lists,
 * status changes, deletion and searches, through the native request layer inherited from
 * BaseClient. Each method builds a JSON string, either by adding properties to a JsonObject or by
 * serializing a param object with GsonUtil. It passes that string, an SdkOpCode and its own method
 * name with the caller's callback to nativeRequest and returns nativeRequest's boolean. A shared
 * instance is available from getInstance.
 */
package com.zalmevel.app.imlib.sdk.request;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.callback.PageResultCallback;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.callback.result.GroupSquareSearchAdvanceSessionResult;
import com.zalmevel.app.imlib.callback.result.RawMsgAdvanceSessionResult;
import com.zalmevel.app.imlib.callback.result.RawSearchAdvanceSessionResult;
import com.zalmevel.app.imlib.callback.result.RawSearchSessionResult;
import com.zalmevel.app.imlib.callback.result.SetSessionStatusResult;
import com.zalmevel.app.imlib.model.IMSession;
import com.zalmevel.app.imlib.model.SearchMsgItem;
import com.zalmevel.app.imlib.sdk.SdkOpCode;
import com.zalmevel.app.imlib.sdk.param.MsgAdvanceParam;
import com.zalmevel.app.imlib.sdk.param.SearchAdvanceParam;
import com.zalmevel.app.imlib.sdk.param.SearchGroupSquareAdvanceParam;
import com.zalmevel.app.imlib.sdk.param.SearchMessageParam;
import com.zalmevel.app.imlib.sdk.param.SearchSessionParam;
import com.zalmevel.app.imlib.sdk.param.SessionParam;
import com.zalmevel.app.imlib.sdk.param.SetSessionStatusParam;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.log.AppLog;

import java.util.List;

public class SessionClient extends BaseClient {

    /**
     * The constructor is public, so other instances can exist besides the one returned by
     * getInstance.
     */
    public SessionClient() {
    }

    /**
     * The holder class is initialized on first access, so the shared instance is created lazily
     * and only once, even if several threads call this at the same time.
     */
    public static SessionClient getInstance() {
        return SessionClient.SingletonHolder.sInstance;
    }

    /**
     * Sends only {"api_get_type": get_type}; the debug log line is written before the request.
     */
    public boolean GetHomeSessionList(int get_type, PageResultCallback<IMSession> callback) {
        AppLog.d("CONVERSATION", "-------> native get home session");
        JsonObject param = new JsonObject();
        param.addProperty("api_get_type", get_type);
        return nativeRequest(param.toString(), SdkOpCode.kOPGetHomeSessionList, "GetHomeSessionList", callback);
    }

    /**
     * The cursor key here is "last_msgid". For example get_type 1, last_msg_id "abc" and page_size
     * 20 give {"api_get_type":1,"last_msgid":"abc","page_size":20}.
     */
    public boolean GetPageSessionList(int get_type, String last_msg_id, int page_size, PageResultCallback<IMSession> callback) {
        JsonObject param = new JsonObject();
        param.addProperty("api_get_type", get_type);
        param.addProperty("last_msgid", last_msg_id);
        param.addProperty("page_size", page_size);
        return nativeRequest(param.toString(), SdkOpCode.kOPGetPageSessionList, "GetPageSessionList", callback);
    }

    /**
     * The sview key is added only when view is 8. For example view 8 and sview 2 give
     * {"api_get_type":..,"view":8,"sview":2}, while view 3 sends no sview at all, whatever sview
     * holds.
     */
    public boolean GetHomeViewSessionList(int get_type, int view, int sview, PageResultCallback<IMSession> callback) {
        JsonObject param = new JsonObject();
        param.addProperty("api_get_type", get_type);
        param.addProperty("view", view);
        if (view == 8) {
            param.addProperty("sview", sview);
        }
        return nativeRequest(param.toString(), SdkOpCode.kOPGetHomeViewSessionList, "GetHomeViewSessionList", callback);
    }

    /**
     * Unlike GetPageSessionList, this sends no api_get_type and names the cursor "last_msg_id".
     * sview follows the same rule and is included only for view 8.
     */
    public boolean GetPageViewSessionList(int view, int sview, String last_msg_id, int page_size, PageResultCallback<IMSession> callback) {
        JsonObject param = new JsonObject();
        param.addProperty("view", view);
        if (view == 8) {
            param.addProperty("sview", sview);
        }
        param.addProperty("last_msg_id", last_msg_id);
        param.addProperty("page_size", page_size);
        return nativeRequest(param.toString(), SdkOpCode.kOPGetPageViewSessionList, "GetPageViewSessionList", callback);
    }

    public boolean GetCustomerSessionList(int get_type, PageResultCallback<IMSession> callback) {
        JsonObject param = new JsonObject();
        param.addProperty("api_get_type", get_type);
        return nativeRequest(param.toString(), SdkOpCode.kOPGetCustomerSessionList, "GetCustomerSessionList", callback);
    }

    /**
     * Results come through a plain ResultCallback with a whole list rather than a
     * PageResultCallback.
     */
    public boolean GetOtherSessionList(int get_type, ResultCallback<List<IMSession>> callback) {
        JsonObject param = new JsonObject();
        param.addProperty("api_get_type", get_type);
        return nativeRequest(param.toString(), SdkOpCode.kOPGetOtherSessionList, "GetOtherSessionList", callback);
    }

    /**
     * The param object's Gson serialization is the entire request body, so its field names become
     * the JSON keys.
     */
    public boolean SetSessionStatus(SetSessionStatusParam param, ResultCallback<SetSessionStatusResult> callback) {
        return nativeRequest(GsonUtil.toJson(param), SdkOpCode.kOPSetSessionStatus, "SetSessionStatus", callback);
    }

    /**
     * The serialized param is parsed back into a JsonObject and nested under "session", giving
     * {"session":{...}} rather than the flat body that the other param-based methods send.
     */
    public boolean DeleteSession(SessionParam param, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("session", new JsonParser().parse(GsonUtil.toJson(param)).getAsJsonObject());
        return nativeRequest(jsonObject.toString(), SdkOpCode.kOPDeleteSession, "DeleteSession", callback);
    }

    public boolean SearchSession(SearchSessionParam param, ResultCallback<RawSearchSessionResult> callback) {
        return nativeRequest(GsonUtil.toJson(param), SdkOpCode.kOPSearchSession, "SearchSession", callback);
    }

    public boolean SearchAdvanceSession(SearchAdvanceParam param, ResultCallback<RawSearchAdvanceSessionResult> callback) {
        return nativeRequest(GsonUtil.toJson(param), SdkOpCode.kOPSearchAdvance, "SearchAdvanceSession", callback);
    }

    /**
     * This search goes through the kOPGetGroupSquareByPage opcode rather than a search-specific
     * one.
     */
    public boolean SearchGroupSquareAdvanceSession(SearchGroupSquareAdvanceParam param, ResultCallback<GroupSquareSearchAdvanceSessionResult> callback) {
        return nativeRequest(GsonUtil.toJson(param), SdkOpCode.kOPGetGroupSquareByPage, "SearchGroupSquareAdvanceSession", callback);
    }

    public boolean SearchMsgAdvanceSession(MsgAdvanceParam param, ResultCallback<RawMsgAdvanceSessionResult> callback) {
        return nativeRequest(GsonUtil.toJson(param), SdkOpCode.kOPMsgAdvSearch, "SearchMsgAdvanceSession", callback);
    }

    /**
     * Matching messages are delivered to the callback as a list of SearchMsgItem.
     */
    public boolean SearchMessage(SearchMessageParam param, ResultCallback<List<SearchMsgItem>> callback) {
        return nativeRequest(GsonUtil.toJson(param), SdkOpCode.kOPSearchMsg, "SearchMessage", callback);
    }

    /**
     * Holding the instance in a nested class delays its creation until getInstance first touches
     * SingletonHolder.
     */
    private static class SingletonHolder {
        private static final SessionClient sInstance = new SessionClient();
    }
}
