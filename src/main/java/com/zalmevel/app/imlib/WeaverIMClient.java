/*
 * Single entry point of the IM library on the app side. It builds request JSON or parameter
 * objects, hands them to NativeClient, SessionClient, SingleChatMsgClient or ImRequestClient, and
 * turns their replies into domain objects. Plain callbacks get their results through onMain, while
 * RxJava methods wrap the same requests with single, which fails with the disconnect error when a
 * request can't be sent. Shared state is the singleton's login result and connection status, plus
 * static providers, listeners and caches. init starts the engine, setLoginParams and loginIm set
 * who is logged in, and logoutIm clears that state again.
 */
package com.zalmevel.app.imlib;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.zalmevel.app.callkit.autoservice.CallKitService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.cache.ConversationCache;
import com.zalmevel.app.imlib.cache.ResourceCache;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.callback.CallbackWrapper;
import com.zalmevel.app.imlib.callback.ConnectionStatusListener;
import com.zalmevel.app.imlib.callback.LoginCallback;
import com.zalmevel.app.imlib.callback.NoticeHandler;
import com.zalmevel.app.imlib.callback.PageResultCallback;
import com.zalmevel.app.imlib.callback.ResendFailMsgCallback;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.callback.SendMessageCallback;
import com.zalmevel.app.imlib.callback.result.GetDingMsgResult;
import com.zalmevel.app.imlib.callback.result.GetThirdSysGroupResult;
import com.zalmevel.app.imlib.callback.result.GroupMemberOperateResult;
import com.zalmevel.app.imlib.callback.result.IdentityInfo;
import com.zalmevel.app.imlib.callback.result.LoginResult;
import com.zalmevel.app.imlib.callback.result.NotifySendStrongRemindMsgResult;
import com.zalmevel.app.imlib.callback.result.SendMsgResult;
import com.zalmevel.app.imlib.callback.result.SetGroupTopMsgResult;
import com.zalmevel.app.imlib.callback.result.SyncGroupTopMsgResult;
import com.zalmevel.app.imlib.callback.result.UserIdentityInfoResult;
import com.zalmevel.app.imlib.constant.ConnectionStatus;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.constant.RetryChatMsgState;
import com.zalmevel.app.imlib.domain.AtTarget;
import com.zalmevel.app.imlib.domain.AvatarInfo;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.imlib.domain.FaqData;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.GroupMember;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.PageListResult;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.domain.UISysGroup;
import com.zalmevel.app.imlib.domain.UISysMessage;
import com.zalmevel.app.imlib.domain.UiUserStatus;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.domain.mapper.ConversationItemMapper;
import com.zalmevel.app.imlib.domain.mapper.GroupMapper;
import com.zalmevel.app.imlib.domain.mapper.MessageMapper;
import com.zalmevel.app.imlib.domain.mapper.UserStatusMapper;
import com.zalmevel.app.imlib.ipc.LibHandlerStub;
import com.zalmevel.app.imlib.model.Anonymous;
import com.zalmevel.app.imlib.model.AvCallKey2;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.Group;
import com.zalmevel.app.imlib.model.GroupMemberData;
import com.zalmevel.app.imlib.model.IMSession;
import com.zalmevel.app.imlib.model.MemberDetail;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.model.MsgDataValue;
import com.zalmevel.app.imlib.model.ReadStatus;
import com.zalmevel.app.imlib.model.ReadStatusDetail;
import com.zalmevel.app.imlib.model.RobotInfoResult;
import com.zalmevel.app.imlib.model.SysDataValue;
import com.zalmevel.app.imlib.model.TkId;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.model.UserDetail;
import com.zalmevel.app.imlib.model.UserStatus;
import com.zalmevel.app.imlib.model.WorkCondition;
import com.zalmevel.app.imlib.model.SetMsgEmojiReplyResult;
import com.zalmevel.app.imlib.model.EmojiReplyMsgSource;
import com.zalmevel.app.imlib.model.MsgEmojiReplyData;
import com.zalmevel.app.imlib.notification.MessageNotificationContent;
import com.zalmevel.app.imlib.notification.MessageNotificationListener;
import com.zalmevel.app.imlib.provider.DefaultUserInfoProvider;
import com.zalmevel.app.imlib.provider.IUploadClient;
import com.zalmevel.app.imlib.provider.IUserInfoProvider;
import com.zalmevel.app.imlib.sdk.ParserMap;
import com.zalmevel.app.imlib.sdk.SdkOpCode;
import com.zalmevel.app.imlib.sdk.SdkPluginImpl;
import com.zalmevel.app.imlib.sdk.param.CreateGroupParam;
import com.zalmevel.app.imlib.sdk.param.MsgRelGroupParam;
import com.zalmevel.app.imlib.sdk.param.OpSingleMsgParam;
import com.zalmevel.app.imlib.sdk.param.RemindDataValue;
import com.zalmevel.app.imlib.sdk.param.RemindMsg;
import com.zalmevel.app.imlib.sdk.param.RemindPush;
import com.zalmevel.app.imlib.sdk.param.SaveFailedMsgParam;
import com.zalmevel.app.imlib.sdk.param.SendSingleMsgParam;
import com.zalmevel.app.imlib.sdk.param.SessionParam;
import com.zalmevel.app.imlib.sdk.param.SetGroupTopMsgParam;
import com.zalmevel.app.imlib.sdk.param.SetMsgReadStatusParam;
import com.zalmevel.app.imlib.sdk.param.SetSessionStatusParam;
import com.zalmevel.app.imlib.sdk.param.SyncGroupTopMsgParam;
import com.zalmevel.app.imlib.sdk.param.TokenRequest;
import com.zalmevel.app.imlib.sdk.param.TransportTechParam;
import com.zalmevel.app.imlib.sdk.param.UserIdentityInfoParam;
import com.zalmevel.app.imlib.sdk.request.ImRequestClient;
import com.zalmevel.app.imlib.sdk.request.NativeClient;
import com.zalmevel.app.imlib.sdk.request.SessionClient;
import com.zalmevel.app.imlib.sdk.request.SingleChatMsgClient;
import com.zalmevel.app.imlib.utils.AppUtils;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.imlib.utils.LogUtils;
import com.zalmevel.app.imlib.utils.MessageCreator;
import com.zalmevel.app.imlib.utils.SharedPreferencesUtil;
import com.zalmevel.app.imlib.utils.WorkConditionCacheManager;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.NumberUtil;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Facade of the IM library: start, login and logout of IM, conversations, messages, groups,
 * users, presence and calls. It drives the request clients (NativeClient, SessionClient,
 * SingleChatMsgClient, ImRequestClient for the rest); each request's reply comes back through
 * SdkPluginImpl, ParserMap and CallbackMap. Results handed to plain callbacks arrive on the main
 * thread.
 *
 * Requests without a dedicated client send this JSON (reply keys after the arrow; every reply
 * also carries the "ret" envelope):
 * kOPGetUserInfo {"users":[{cid,uid}]} -> {"datas":[UserDetail]};
 * kOPGetGroupInfo {"group_ids":[id]} -> {"datas":[Group]};
 * kOPGetGroupMemberList {"group_id","group_type","page","size","flag"} -> {"datas":[GroupMemberData],"total","has_more"};
 * kOPIsGroupMember {"group_id","group_type"} -> {"is_member":0|1};
 * kOPKickGroupMember / kOPInviteToGroup {"group_id","group_type","users":[{cid,uid}]} -> GroupMemberOperateResult;
 * kOPCreateGroup {"users":[{cid,uid}],"name","ext","mask","copy_group_ids"} -> {"data":Group,"need_inviters":[{cid,uid}],"inviter_id18n"};
 * kOPSetGroupAnonymous {"group_id","enable":0|1} -> {"data":Anonymous};
 * kOPSendGroupMsg {"group_id","group_type","cli_msgid","kind","msg","sub_title"} -> SendMsgResult;
 * kOPGetGroupMsg {"group_id","group_type","cond":{start,end},"count","kind","secret_token"} -> a history page as kOPGetSingleMsg;
 * kOPGetSysMsg {"sys_group","cond":{start,end},"count"} -> a page of the system messages the user received from that group, as kOPGetSingleMsg;
 * kOPSetGroupMsgReadStatus {"group_id","msgids","flag"}; kOPGetGroupMsgReadStatusPage -> ReadStatusDetail;
 * kOPEditMsg {"session","msgid","msg","old_msg","kind","type","ats"}; kOPDelMsg {"msgids","later"};
 * kOPGetSession {"session"} -> {"data":IMSession}; kOPGetThirdSysGroups {"flag"} -> GetThirdSysGroupResult;
 * kOPGetChatShareGroupList {"entity_id"} -> {"datas":[IMSession]}; kOPGetDeletedFiles {"files"} -> {"datas":[{id,status}]};
 * kOPGetLink (caller's JSON) -> {"url"}; kOPGetRobotInfo {"cid","uid"} -> RobotInfoResult;
 * kOPGetWorkCondition {"uids"} -> {"datas":[{"uid",...}]}; kOPGetAvCallKey / kOPUploadAvCallReport /
 * kOPSendStrongRemindMsg / kOPCancelStrongRemindMsg / kOPGetXiaoeFaq / kOPExecMenuItem /
 * kOPEntityQuickCheckAgain / kOPAddEntityShare / kOPSetGroupTopMsg / kOPSyncGroupTopMsg /
 * kOPSetMsgRelGroup / kOPGetUserIdentityList: the parameters named in each method;
 * kOPGetGroupIdentityList {"group_id"} -> {"datas":[IdentityInfo]};
 * kOPSetMsgEmojiReply {"source":session,"msgid","type","emoji","is_emoji"} -> SetMsgEmojiReplyResult, then notice
 * kNotiSetMsgEmojiReply (452) MsgEmojiReplyData to the chat's members; kOPGetMsgEmojiReply {"source","msgids"} ->
 * MsgEmojiReplyData of those messages.
 */
public class WeaverIMClient {

    private static final String TAG = "IM_CLIENT";

    /** Who creates the sessions of third-party systems: the IM server or the menu API. */
    public enum ImSystemType {
        IM_SYSTEM_TYPE,
        MENU_SYSTEM_TYPE
    }

    /** Builds image addresses from file ids. */
    public static class FileUrlGenerator {

        /**
         * The thumbnail address is the photo URL built from a file id or address and the given
         * query parameters.
         */
        public String getImageThumbnailUrl(String fileIdOrUrl, Map<String, String> params) {
            return NewAPIConst.getPhotoUrl(fileIdOrUrl, params);
        }

        public String getImageOriginUrl(String fileIdOrUrl, Map<String, String> params) {
            return NewAPIConst.getVoiceUrl(fileIdOrUrl, params);
        }
    }

    /**
     * A Handler on the main looper; onMain posts to it when a result arrives on any other thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final FileUrlGenerator FILE_URL_GENERATOR = new FileUrlGenerator();
    /**
     * Copy-on-write, so onConnectionStatusChanged can iterate on the main thread while other
     * threads add or remove listeners, without a ConcurrentModificationException.
     */
    private static final CopyOnWriteArrayList<ConnectionStatusListener> CONNECTION_LISTENERS = new CopyOnWriteArrayList<>();

    private static volatile Context sContext;
    private static volatile IUserInfoProvider sUserInfoProvider;
    private static volatile IUploadClient sUploadClient;

    /**
     * Starts as DISCONNECTED; onConnectionStatusChanged is the only writer.
     */
    private volatile ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
    /**
     * Null before the first successful loginIm and again after logout. getDefaultAuthToken,
     * getCurrentUserInfo and isImCreateThirdSession read it, so each has a fallback for null.
     */
    private volatile LoginResult loginResult;
    private volatile MessageNotificationListener messageNotificationListener;

    private WeaverIMClient() {
    }

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, once and
     * thread-safely, without a lock.
     */
    private static class SingletonHolder {
        private static final WeaverIMClient sInstance = new WeaverIMClient();
    }

    public static WeaverIMClient getInstance() {
        return SingletonHolder.sInstance;
    }

    // ============================================================ static services

    public static Context getContext() {
        // On first use this falls back to the application object held by the utilcode library;
        // later calls return the stored context.
        if (sContext == null) {
            sContext = com.blankj.utilcode.util.Utils.getApp();
        }
        return sContext;
    }

    public static IUserInfoProvider getUserInfoProvider() {
        // Double-checked locking on the class; the volatile field makes sure another thread sees a
        // fully built provider.
        if (sUserInfoProvider == null) {
            synchronized (WeaverIMClient.class) {
                if (sUserInfoProvider == null) {
                    sUserInfoProvider = new DefaultUserInfoProvider();
                }
            }
        }
        return sUserInfoProvider;
    }

    /** Replaces the user-info provider (the default caches and asks the registered providers). */
    public static void setUserInfoProvider(IUserInfoProvider provider) {
        // Null is stored as given; the next getUserInfoProvider call then creates a new default
        // provider.
        sUserInfoProvider = provider;
    }

    public static IUploadClient getUploadClient() {
        return sUploadClient;
    }

    /** Sets who uploads message files; without one, file messages cannot be sent. */
    public static void setUploadClient(IUploadClient uploadClient) {
        sUploadClient = uploadClient;
    }

    public static FileUrlGenerator getFileUrlGenerator() {
        return FILE_URL_GENERATOR;
    }

    /** Query parameters that fetch a resource of another system (weaOaId); empty without one. */
    public static Map<String, String> getSysIdParam(String sysId) {
        Map<String, String> params = new HashMap<>();
        // An empty or null sysId adds nothing, so the caller gets an empty map and the resource
        // address carries no weaOaId.
        if (!TextUtils.isEmpty(sysId)) {
            params.put("weaOaId", sysId);
        }
        return params;
    }

    /**
     * Query parameters of a group resource: the login user's system, since group avatars are kept
     * by the system the user belongs to.
     */
    public static Map<String, String> getGroupSysIdParam(int groupMask) {
        return getSysIdParam(SharedPreferencesUtil.getLoginSysId());
    }

    /** Query parameters of a message's files: its system and, in secret chats, its token. */
    public static HashMap<String, String> getParamsFromMsg(UIMessage message) {
        HashMap<String, String> params = new HashMap<>();
        if (message == null) {
            return params;
        }
        // The message's own weaOaId takes precedence; only when it is empty is the sysId of its
        // parsed body used. E.g. weaOaId "" and body sysId "s2" give {weaOaId=s2}.
        String sysId = message.weaOaId;
        if (TextUtils.isEmpty(sysId) && message.message != null && message.message.getMsgO() != null) {
            sysId = message.message.getMsgO().getSysId();
        }
        params.putAll(getSysIdParam(sysId));
        // secretToken is added beside it when the raw message has one, so the map may hold none,
        // one or both keys.
        if (message.message != null && !TextUtils.isEmpty(message.message.getSecret_token())) {
            params.put("secretToken", message.message.getSecret_token());
        }
        return params;
    }

    /** Query parameters of a composed message's files (its source system, if any). */
    public static HashMap<String, String> getParamsFromMsgObject(MsgObject msgObject) {
        HashMap<String, String> params = new HashMap<>();
        if (msgObject == null || TextUtils.isEmpty(msgObject.getSourceStr())) {
            return params;
        }
        try {
            JSONObject source = new JSONObject(msgObject.getSourceStr());
            // weaOaId is preferred, with sysId as the fallback; a source string that does not
            // parse is ignored and gives an empty map.
            params.putAll(getSysIdParam(source.optString("weaOaId", source.optString("sysId"))));
        } catch (Exception ignored) {
        }
        return params;
    }

    /** Token that opens secret chats when no per-chat token is known ("" before login). */
    public static String getDefaultAuthToken() {
        LoginResult result = getInstance().loginResult;
        // Both a missing login result and a login result without a token give the empty string, so
        // callers can always append it.
        return result == null || result.auth_token == null ? "" : result.auth_token;
    }

    /** Server time in seconds, as text; the device clock when the engine cannot tell. */
    public static String getSerTime() {
        // Throwable is caught, so even an Error from the engine call falls back to the device
        // clock. Milliseconds are cut to whole seconds, e.g. 1234567890123 ms gives "1234567890".
        try {
            String time = NativeClient.getInstance().GetSerTime();
            if (!TextUtils.isEmpty(time)) {
                return time;
            }
        } catch (Throwable ignored) {
        }
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    public static void registerNoticeHandler(NoticeHandler handler) {
        LibHandlerStub.getInstance().registerNoticeHandler(handler);
    }

    public static void unregisterNoticeHandler(NoticeHandler handler) {
        LibHandlerStub.getInstance().unregisterNoticeHandler(handler);
    }

    public static void registerConnectionStatusListener(ConnectionStatusListener listener) {
        // Duplicates are refused, so a listener registered twice is told once, and one unregister
        // call removes it.
        if (listener != null && !CONNECTION_LISTENERS.contains(listener)) {
            CONNECTION_LISTENERS.add(listener);
        }
    }

    public static void unregisterConnectionStatusListener(ConnectionStatusListener listener) {
        CONNECTION_LISTENERS.remove(listener);
    }

    /** Records where the message was seen (the chat), for forwarding and previews. */
    public static void addSourceDataToUiMessage(UIMessage uiMessage, ChatTarget chatTarget) {
        // An existing sourceStr is kept, so the first chat the message was recorded in stays its
        // source.
        if (uiMessage == null || chatTarget == null || !TextUtils.isEmpty(uiMessage.sourceStr)) {
            return;
        }
        JsonObject source = new JsonObject();
        source.addProperty("type", chatTarget.getConversationType().getValue());
        source.addProperty("cid", chatTarget.getCid());
        source.addProperty("uid", chatTarget.getUid());
        source.addProperty("groupId", chatTarget.getGroupId());
        // The result reads, for example, {"type":t,"cid":"c","uid":"u","groupId":g,"msgId":"m"},
        // with weaOaId added only when the message has one.
        source.addProperty("msgId", uiMessage.id);
        if (!TextUtils.isEmpty(uiMessage.weaOaId)) {
            source.addProperty("weaOaId", uiMessage.weaOaId);
        }
        uiMessage.sourceStr = source.toString();
    }

    /** Fills in a system message's source group name when the message has none. */
    public static void addSourceDataToUISysMessage(UISysMessage item) {
        // Only the cached group is read; no fetch starts here, so the title stays empty until the
        // group is in the cache.
        if (item == null || !TextUtils.isEmpty(item.title)) {
            return;
        }
        UISysGroup group = ResourceCache.getSysGroupOnlyCache(item.group);
        if (group != null) {
            item.title = group.name;
        }
    }

    // ============================================================ helpers

    private static void onMain(Runnable runnable) {
        // Runs inline when already on the main thread; from any other thread it is posted to MAIN,
        // so it runs after the tasks already queued there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    /**
     * Each request that cannot be handed to the engine reports this disconnect error, built anew
     * from IM_DISCONNECT's code and text.
     */
    private static ErrorMsg notSent() {
        return new ErrorMsg(ErrorMsg.IM_DISCONNECT.getErrorCode(), ErrorMsg.IM_DISCONNECT.getErrorMsg());
    }

    private static ImRequestClient requests() {
        return ImRequestClient.getInstance();
    }

    /** A Callback that passes its result on the main thread to the wrapped one (if any). */
    private static Callback mainCallback(final Callback callback, final CallbackWrapper<?> wrapper) {
        // The wrapper is checked when the reply arrives, so cancelling a CallbackWrapper
        // suppresses a result still in flight; with a null wrapper the result can't be suppressed.
        return new Callback() {
            @Override
            public void onSuccess() {
                if (callback != null && (wrapper == null || !wrapper.isCanceled())) {
                    onMain(callback::onSuccess);
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null && (wrapper == null || !wrapper.isCanceled())) {
                    onMain(() -> callback.onError(errorMsg));
                }
            }
        };
    }

    private interface Mapper<T> {
        T map(JSONObject response) throws Exception;
    }

    /** Raw reply callback that maps the reply and hands it on the main thread to the caller. */
    private static <T> ResultCallback<JSONObject> mapped(final ResultCallback<T> callback,
            final CallbackWrapper<?> wrapper, final Mapper<T> mapper) {
        return new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Replies with no callback, or whose wrapper is cancelled, are dropped before
                // mapping, so the mapper's side effects, such as caching user details, are skipped
                // too.
                if (callback == null || (wrapper != null && wrapper.isCanceled())) {
                    return;
                }
                T value;
                try {
                    // A mapper exception becomes an UNKNOWN error with the exception's message,
                    // sent through onError, so the cancel check applies again.
                    value = mapper.map(response);
                } catch (Exception e) {
                    onError(new ErrorMsg(ErrorMsg.UNKNOWN.getErrorCode(), String.valueOf(e.getMessage())));
                    return;
                }
                onMain(() -> callback.onSuccess(value));
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null && (wrapper == null || !wrapper.isCanceled())) {
                    onMain(() -> callback.onError(errorMsg));
                }
            }
        };
    }

    /** Sends a request whose mapped reply becomes the Single's value. */
    private static <T> Single<T> single(final SdkOpCode opCode, final String json, final Mapper<T> mapper) {
        // Nothing is sent when the Single is built: the request goes out on subscription, and
        // again for each new subscriber.
        return Single.create(emitter -> {
            // The op code's name serves as the request's tag.
            boolean sent = requests().request(opCode, json, opCode.name(), new ResultCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        T value = mapper.map(response);
                        // A null mapped value fails the Single, as RxJava allows no null values;
                        // createGroup's mapper returns null when the reply has no data, so that
                        // case becomes an error.
                        if (value == null) {
                            emitter.tryOnError(new NullPointerException(opCode.name() + " returned no data"));
                        } else {
                            emitter.onSuccess(value);
                        }
                    } catch (Exception e) {
                        emitter.tryOnError(e);
                    }
                }

                @Override
                public void onError(ErrorMsg errorMsg) {
                    // tryOnError leaves an already disposed or finished Single alone instead of
                    // raising an undeliverable error.
                    emitter.tryOnError(errorMsg.toThrowable());
                }
            });
            if (!sent) {
                emitter.tryOnError(notSent().toThrowable());
            }
        });
    }

    private static JsonArray usersJson(List<? extends User> users) {
        JsonArray array = new JsonArray();
        if (users != null) {
            for (User user : users) {
                // Null users are skipped and a null list gives []; two users give
                // [{"cid":"c1","uid":"u1"},{"cid":"c2","uid":"u2"}].
                if (user == null) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("cid", user.getCid());
                item.addProperty("uid", user.getUid());
                array.add(item);
            }
        }
        return array;
    }

    /** The conversation of a chat target in the engine's terms. */
    private static SessionParam sessionParam(ChatTarget target) {
        SessionParam param = new SessionParam();
        ConversationType type = target.getConversationType();
        // A HELPER target is sent as a PRIVATE session with the same cid and uid; every other type
        // keeps its own value.
        param.session_type = type == ConversationType.HELPER ? ConversationType.PRIVATE.getValue() : type.getValue();
        param.cid = target.getCid();
        param.uid = target.getUid();
        param.group_id = target.getGroupId();
        param.sys_group = target.getSysGroupId();
        return param;
    }

    private static JsonObject sessionJson(ChatTarget target) {
        // The param is turned into JSON by Gson and parsed back, so it goes into a larger
        // JsonObject as a nested object rather than as a string.
        return new JsonParser().parse(GsonUtil.toJson(sessionParam(target))).getAsJsonObject();
    }

    private static boolean isGroupChat(ChatTarget target) {
        // CUSTOMER chats go through the group requests just as GROUP chats do; every other type
        // uses the single-chat client.
        return target.getConversationType() == ConversationType.GROUP
                || target.getConversationType() == ConversationType.CUSTOMER;
    }

    private static <T> List<T> datas(JSONObject response, Class<T> clazz) {
        // A missing "datas" array, or a list Gson could not build, gives a new empty list, so
        // callers can iterate without null checks.
        JSONArray array = response.optJSONArray("datas");
        if (array == null) {
            return new ArrayList<>();
        }
        List<T> list = GsonUtil.getObjects(array.toString(), clazz);
        return list == null ? new ArrayList<>() : list;
    }

    private static UserInfo toUserInfo(UserDetail detail) {
        // A detail without a user gets an empty cid and uid, so the UserInfo constructor always
        // receives a User.
        User user = detail.getUser() != null ? detail.getUser() : new User("", "");
        AvatarInfo avatarInfo = new AvatarInfo();
        avatarInfo.name = detail.getName();
        // head_pic 0 leaves the avatar Uri unset. Any other id becomes a thumbnail address under
        // the user's own system, e.g. id 42 and sysId "s1" give the photo URL of "42" with
        // weaOaId=s1.
        if (detail.getHead_pic() != 0) {
            avatarInfo.avatar = Uri.parse(FILE_URL_GENERATOR.getImageThumbnailUrl(
                    String.valueOf(detail.getHead_pic()), getSysIdParam(detail.getSysId())));
        }
        UserInfo info = new UserInfo(user, detail.getName(), avatarInfo);
        info.setPinyin(detail.getPinyin());
        info.setSysId(detail.getSysId());
        info.setWorkState(detail.getWork_state());
        info.setMobile(detail.getMobile());
        info.setDepartment(detail.getDepartment());
        return info;
    }

    private static List<GroupInfo> toGroupInfos(JSONObject response) {
        List<GroupInfo> result = new ArrayList<>();
        GroupMapper mapper = new GroupMapper();
        for (Group group : datas(response, Group.class)) {
            GroupInfo info = mapper.transform(group);
            // Each mapped group is cached as it is mapped, so AppCache holds it even when nobody
            // is subscribed any longer to receive the list.
            AppCache.cacheGroup(info);
            result.add(info);
        }
        return result;
    }

    private static PageListResult<GroupMember> toMemberPage(JSONObject response) {
        PageListResult<GroupMember> page = new PageListResult<>();
        page.dataList = new ArrayList<>();
        for (GroupMemberData data : datas(response, GroupMemberData.class)) {
            GroupMember member = new GroupMember(data.getCid(), data.getUid(), data.getRole_type());
            member.setName(data.getName());
            page.dataList.add(member);
        }
        // total falls back to the number of rows on this page, and has_more is true only for 1;
        // e.g. 20 rows and no total give total 20, hasMore false.
        page.total = response.optInt("total", page.dataList.size());
        page.hasMore = response.optInt("has_more", 0) == 1;
        return page;
    }

    private static List<ConversationItem> toConversationItems(List<IMSession> sessions) {
        return new ConversationItemMapper().transformImSessionList(sessions, true, false);
    }

    // ============================================================ lifecycle and login

    /**
     * Starts the engine (device type 1 phone, 11 pad). When an existing session is resumed
     * (reLogin with cid/uid) the login parameters are set too before the callback is told.
     */
    public void init(String version, String deviceId, String filesDir, int devType, final Callback callback,
            boolean reLogin, String cid, String uid) {
        // AppUtils is given the same application context before the engine starts.
        Context context = getContext();
        AppUtils.initContext(context);
        boolean started;
        try {
            // Any Throwable while loading or starting the engine counts as not started and is
            // reported as the disconnect error.
            started = NativeClient.getInstance().init(context, version, filesDir, deviceId, devType);
        } catch (Throwable e) {
            LogUtils.e(TAG, "init failed: " + e);
            started = false;
        }
        final Callback main = mainCallback(callback, null);
        if (!started) {
            main.onError(notSent());
            return;
        }
        // Only a resume with both ids present goes on to setLoginParams, whose reply then reaches
        // the callback; every other case succeeds at once.
        if (reLogin && !TextUtils.isEmpty(cid) && !TextUtils.isEmpty(uid)) {
            setLoginParams(cid, uid, main);
        } else {
            main.onSuccess();
        }
    }

    public void setDebug(boolean debug) {
        try {
            NativeClient.getInstance().setDebug(debug);
        } catch (Throwable e) {
            LogUtils.e(TAG, "setDebug: " + e);
        }
    }

    /** Tells the engine who logs in and how it gets the IM token (the token API with the session). */
    public void setLoginParams(String cid, String uid, Callback callback) {
        // The ids are stored before the engine is asked, so getCurrentUserInfo returns them even
        // when the request fails.
        SharedPreferencesUtil.saveLoginUser(cid, uid);
        String sessionId = "";
        IGetBusinessKitService service = EmobileServiceLoader.load(IGetBusinessKitService.class);
        if (service != null && service.getSessionId() != null) {
            sessionId = service.getSessionId();
        }
        // The session id from the business kit service is sent both as the ETEAMSID header and as
        // a cookie; without the service both carry an empty value.
        String header = "Content-Type: application/json\r\nETEAMSID: " + sessionId + "\r\nCookie: ETEAMSID=" + sessionId;
        // The engine gets the token API's address, the body {"dev":1} and these headers, so it can
        // fetch the IM token.
        TokenRequest tokenRequest = new TokenRequest(NewAPIConst.getLinkUrl(NewAPIConst.getTokenAPI), "{\"dev\":1}", header);
        Callback main = mainCallback(callback, null);
        boolean sent;
        try {
            // The flag passed is 1 in a develop build and 0 otherwise; an exception from the
            // engine counts as not sent.
            sent = NativeClient.getInstance().SetLoginParams(cid, uid, tokenRequest, Utils.isDevelop() ? 1 : 0, main);
        } catch (Throwable e) {
            sent = false;
        }
        if (!sent) {
            main.onError(notSent());
        }
    }

    /** Logs in to IM; type 1 resumes an existing session, 0 is a fresh login. */
    public void loginIm(boolean isReLogin, final LoginCallback callback) {
        // CONNECTING is published before the request, so listeners see CONNECTING followed by
        // CONNECTED or DISCONNECTED.
        onConnectionStatusChanged(ConnectionStatus.CONNECTING);
        boolean sent = NativeClient.getInstance().LoginIm(isReLogin ? 1 : 0, new ResultCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult result) {
                // A null result, or one without a user, is completed from the stored login ids, so
                // loginResult.user is set after every successful login.
                LoginResult value = result != null ? result : new LoginResult();
                if (value.user == null) {
                    value.user = new User(SharedPreferencesUtil.getLoginCid(), SharedPreferencesUtil.getLoginUid());
                }
                // loginResult and the stored name and system id are written before CONNECTED is
                // published, so listeners that react to the change can already read them.
                loginResult = value;
                SharedPreferencesUtil.saveLoginUser(value.user.getCid(), value.user.getUid());
                if (value.name != null) {
                    SharedPreferencesUtil.saveLoginName(value.name);
                }
                if (value.sys_id != null) {
                    SharedPreferencesUtil.saveLoginSysId(value.sys_id);
                }
                onConnectionStatusChanged(ConnectionStatus.CONNECTED);
                if (callback == null) {
                    return;
                }
                // A non-zero warning calls onLoginWarning instead of onSuccess, while the
                // connection is still marked CONNECTED.
                if (value.warning != 0) {
                    onMain(() -> callback.onLoginWarning(new com.zalmevel.app.imlib.domain.OtherDeviceLoginInfo()));
                } else {
                    onMain(() -> callback.onSuccess(value.user));
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                onConnectionStatusChanged(ConnectionStatus.DISCONNECTED);
                if (callback != null) {
                    onMain(() -> callback.onError(errorMsg));
                }
            }
        });
        // A request that could not be sent undoes CONNECTING at once and reports the disconnect
        // error.
        if (!sent) {
            onConnectionStatusChanged(ConnectionStatus.DISCONNECTED);
            if (callback != null) {
                onMain(() -> callback.onError(notSent()));
            }
        }
    }

    /**
     * Logs out of IM. Completes once the engine answered (or could not be reached); the local
     * login state is cleared either way.
     */
    public Completable logoutIm() {
        return Completable.create(emitter -> {
            // Both outcomes run finishLogout and complete, so the Completable does not signal an
            // error for an engine failure; that failure is only logged.
            Callback done = new Callback() {
                @Override
                public void onSuccess() {
                    finishLogout();
                    emitter.onComplete();
                }

                @Override
                public void onError(ErrorMsg errorMsg) {
                    LogUtils.e(TAG, "logout: " + errorMsg.getErrorMsg());
                    finishLogout();
                    emitter.onComplete();
                }
            };
            boolean sent;
            try {
                sent = NativeClient.getInstance().LogoutIm(done);
            } catch (Throwable e) {
                sent = false;
            }
            if (!sent) {
                // When the engine can't be reached, the local state is cleared at once, just as if
                // it had answered.
                done.onSuccess();
            }
        });
    }

    private void finishLogout() {
        loginResult = null;
        // The cached conversations are dropped with the login result, before DISCONNECTED is
        // published.
        ConversationCache.clear();
        onConnectionStatusChanged(ConnectionStatus.DISCONNECTED);
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    /** Called for connection notices; tells the listeners on the main thread. */
    public void onConnectionStatusChanged(final ConnectionStatus status) {
        // The new value is stored even when it is the same, but listeners hear only of real
        // transitions; CONNECTED followed by CONNECTED tells no one.
        final ConnectionStatus old = connectionStatus;
        connectionStatus = status;
        if (old == status) {
            return;
        }
        // old and status are captured before posting, so each listener gets this transition even
        // when a later change is stored before the post runs.
        onMain(() -> {
            for (ConnectionStatusListener listener : CONNECTION_LISTENERS) {
                listener.onChanged(old, status);
            }
        });
    }

    /** Foreground (true) or background (false), so the engine can keep or drop its link. */
    public void onAppStatusChange(boolean foreground) {
        try {
            NativeClient.getInstance().OnAppStatusChange(foreground ? 1 : 0);
        } catch (Throwable e) {
            LogUtils.e(TAG, "onAppStatusChange: " + e);
        }
    }

    /** The network now in use (ConnectivityManager.TYPE_*, -1 for none), so the engine can reconnect. */
    public void onNetTypeChange(int netType) {
        try {
            NativeClient.getInstance().OnNetTypeChange(netType);
        } catch (Throwable e) {
            LogUtils.e(TAG, "onNetTypeChange: " + e);
        }
    }

    public void updatePushConfig(String tag, String token, Callback callback) {
        Callback main = mainCallback(callback, null);
        // A false return means the request never left; the disconnect error then goes to the
        // callback on the main thread, the same way an engine error does.
        if (!NativeClient.getInstance().updatePushConfig(tag, token, main)) {
            main.onError(notSent());
        }
    }

    /**
     * Shows the unread count on the launcher icon of Huawei/Honor phones; the count is kept for a
     * page's getBadge.
     */
    public void updateHwBadgeNumber() {
        // The total unread count is stored in the app cache and sent to the notice handler first,
        // so both are updated even when the launcher badge call below fails.
        int count = ConversationCache.getUnreadCountSum();
        com.zalmevel.app.util.cache.AppCacheUtils.put("KEY_UNREAD_MESSAGE_COUNT", count);
        LibHandlerStub.getInstance().getNoticeHandler().onUnreadSumChanged(count);
        Context context = getContext();
        if (context == null) {
            return;
        }
        try {
            // The badge provider needs the launcher activity's class name; without a launch intent
            // or its component no badge is set.
            android.content.Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch == null || launch.getComponent() == null) {
                return;
            }
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", launch.getComponent().getClassName());
            extra.putInt("badgenumber", count);
            ContentResolver resolver = context.getContentResolver();
            // On launchers without this badge provider the call fails; the exception is only
            // logged at debug level.
            resolver.call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra);
        } catch (Exception e) {
            LogUtils.d(TAG, "no launcher badge: " + e.getMessage());
        }
    }

    /** The logged-in IM user, or the stored one before login answered. */
    public User getCurrentUserInfo() {
        LoginResult result = loginResult;
        if (result != null && result.user != null) {
            return result.user;
        }
        // Before login answers, a new User is built from the stored ids on each call, so callers
        // never share or change that object.
        return new User(SharedPreferencesUtil.getLoginCid(), SharedPreferencesUtil.getLoginUid());
    }

    public ImSystemType isImCreateThirdSession() {
        LoginResult result = loginResult;
        // im_third_session 1 means the IM server creates third-party sessions; any other value,
        // and no login yet, mean the menu API does.
        return result != null && result.im_third_session == 1 ? ImSystemType.IM_SYSTEM_TYPE : ImSystemType.MENU_SYSTEM_TYPE;
    }

    public void setMessageNotificationListener(MessageNotificationListener listener) {
        messageNotificationListener = listener;
    }

    // ============================================================ notices from the engine

    /** New messages pushed by the engine: handed to the notice handlers (the open chat) and the notification listener. */
    public void dispatchNewMessages(List<Message> messages) {
        // The notice handlers get the whole batch as received; the filtering below applies only to
        // the notification listener.
        if (messages != null) {
            LibHandlerStub.getInstance().getNoticeHandler().onReceiveMessages(messages);
        }
        final MessageNotificationListener listener = messageNotificationListener;
        if (listener == null || messages == null) {
            return;
        }
        MessageMapper mapper = new MessageMapper();
        for (Message message : messages) {
            final UIMessage ui = mapper.transformMessage(message);
            // Messages that do not map, and those the login user sent, make no notification.
            if (ui == null || (ui.sender != null && ui.sender.isLoginUser())) {
                continue;
            }
            // A positive group id makes a group target from the message's group type; otherwise
            // the notice goes under the sender's single chat.
            final ChatTarget target = message.getGroup_id() > 0
                    ? ChatTarget.getGroupMsgTarget(message.getGroupType(), message.getGroup_id())
                    : ChatTarget.getSingleMsgTarget(message.getFrom_cid(), message.getFrom_uid());
            final MessageNotificationContent content = new MessageNotificationContent(target);
            content.setMsgId(ui.id);
            content.setMessageType(ui.messageType);
            content.setTitle(ui.sender != null ? ui.sender.getName() : "");
            content.setContent(ui.content);
            onMain(() -> listener.onReceiveChatMessage(content, target, ui));
        }
    }

    /**
     * System messages pushed by the engine (kNotiSysMsg): each is handed to the notification
     * listener once its system group is known, since the listener names the notice after it.
     */
    public void dispatchSystemMessages(List<Message> messages) {
        if (messages != null) {
            // an open system group shows them too
            LibHandlerStub.getInstance().getNoticeHandler().onReceiveMessages(messages);
        }
        final MessageNotificationListener listener = messageNotificationListener;
        if (listener == null || messages == null) {
            return;
        }
        MessageMapper mapper = new MessageMapper();
        for (Message message : messages) {
            final UISysMessage sysMessage = toUISysMessage(mapper, message);
            if (sysMessage == null) {
                continue;
            }
            // Everything the callback uses is captured final, since ResourceCache may run it
            // later; the listener is still reached through onMain.
            ResourceCache.getSysGroup(sysMessage.group, () -> {
                addSourceDataToUISysMessage(sysMessage);
                final MessageNotificationContent content = new MessageNotificationContent(ChatTarget.getSystemTarget(sysMessage.group));
                content.setMsgId(sysMessage.id);
                content.setTitle(sysMessage.title);
                content.setContent(sysMessage.content);
                UISysGroup group = ResourceCache.getSysGroupOnlyCache(sysMessage.group);
                if (group != null) {
                    // the notice shows the system group's picture
                    content.setIcon(group.avatar);
                }
                onMain(() -> listener.onReceiveSystemMessage(content, sysMessage));
            });
        }
    }

    /**
     * A ding pushed by the engine (kNotiGetDingMsgRemind: the dinged message's body, whose tk names
     * the ding): one that another user made on his message goes to the notification listener, its id
     * the ding's and its text the message's.
     */
    public void dispatchDing(GetDingMsgResult result) {
        final MessageNotificationListener listener = messageNotificationListener;
        if (listener == null || result == null || TextUtils.isEmpty(result.getMsg())) {
            return;
        }
        Message message = new Message();
        message.setMsg(result.getMsg());
        final UIMessage ui = new MessageMapper().transformMessage(message);
        // The ding's id is read from the tk part of the body once mapping has succeeded; a message
        // that fails to map, or has no ding id, is dropped.
        TkId tk = ui == null ? null : message.getMsgO().getTk();
        // Dings without a known sender, or made by the login user, make no notification.
        if (tk == null || TextUtils.isEmpty(tk.getId()) || ui.sender == null || ui.sender.isLoginUser()) {
            return;
        }
        final UISysMessage ding = new UISysMessage();
        ding.id = tk.getId();
        ding.title = ui.sender.getName();
        ding.content = ui.content;
        final MessageNotificationContent content = new MessageNotificationContent(
                ChatTarget.getSingleMsgTarget(ui.sender.getCid(), ui.sender.getUid()));
        content.setMsgId(ding.id);
        content.setTitle(ding.title);
        content.setContent(ding.content);
        // The notice's picture is the bundled default avatar, decoded from resources each time.
        content.setBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.et_ic_default_avatar));
        onMain(() -> listener.onReceiveDing(content, ding));
    }

    /** A system message: its body's sys part names the group and entity, td the title, dt the content. */
    public static UISysMessage toUISysMessage(MessageMapper mapper, Message message) {
        UIMessage ui = message == null ? null : mapper.transformMessage(message);
        // A message that fails to map, or has no sys part, gives null, which callers skip.
        SysDataValue sys = ui == null ? null : message.getMsgO().getSys();
        if (sys == null) {
            return null;
        }
        UISysMessage sysMessage = new UISysMessage();
        sysMessage.id = ui.id;
        // The group id arrives as text and NumberUtil parses it to a long.
        sysMessage.group = NumberUtil.parseLong(sys.getGroup());
        sysMessage.taskId = message.getTask_id();
        MsgDataValue title = message.getMsgO().getTd();
        // The title is the txt value of the td part; without one it stays null, and
        // addSourceDataToUISysMessage can later fill it from the cached group.
        sysMessage.title = title != null && title.getTxt() != null ? title.getTxt().getV() : null;
        sysMessage.content = ui.content;
        sysMessage.time = ui.time;
        sysMessage.entityInfo = sys.getEt();
        return sysMessage;
    }

    public void dispatchTransport(final User from, final String content) {
        final MessageNotificationListener listener = messageNotificationListener;
        if (listener != null) {
            onMain(() -> listener.onUserTransportReceived(from, content));
        }
    }

    /**
     * A strong remind goes to the notification listener; one that carries call signalling (an
     * invitation, a cancel, the host's end of a meeting) also goes to the call kit.
     */
    public void dispatchStrongRemind(final NotifySendStrongRemindMsgResult result) {
        final MessageNotificationListener listener = messageNotificationListener;
        if (listener != null && result != null) {
            onMain(() -> listener.onReceiveStrongRemind(result));
        }
        final RemindDataValue value = result == null ? null : RemindMsg.getRemindDataValueFromMsg(result.msg);
        // The call kit is loaded only for call data, meaning remind content that parses as a JSON
        // object with both msgType and channelId.
        final CallKitService callKit = isCallData(value) ? EmobileServiceLoader.load(CallKitService.class) : null;
        if (callKit != null) {
            onMain(() -> callKit.dealStrongRemindVideoMeeting(result.user, value.content));
        }
    }

    private static boolean isCallData(RemindDataValue value) {
        try {
            // Content that is null, empty, not a JSON object, or missing either key counts as an
            // ordinary remind.
            JSONObject content = value == null || TextUtils.isEmpty(value.content) ? null : new JSONObject(value.content);
            return content != null && content.has("msgType") && content.has("channelId");
        } catch (JSONException e) {
            return false;
        }
    }

    // ============================================================ users

    /** Users' details from the IM server (no cache). */
    public <T extends User> Single<List<UserInfo>> getUserInfo(List<T> users) {
        JsonObject json = new JsonObject();
        json.add("users", usersJson(users));
        // Nothing is cached here, unlike the callback form below, which stores each user's details
        // in AppCache while mapping.
        return single(SdkOpCode.kOPGetUserInfo, json.toString(), response -> {
            List<UserInfo> result = new ArrayList<>();
            for (UserDetail detail : datas(response, UserDetail.class)) {
                result.add(toUserInfo(detail));
            }
            return result;
        });
    }

    public CallbackWrapper<ResultCallback<List<UserDetail>>> getUserInfo(List<? extends User> users,
            ResultCallback<List<UserDetail>> callback) {
        CallbackWrapper<ResultCallback<List<UserDetail>>> wrapper = new CallbackWrapper<>(callback);
        JsonObject json = new JsonObject();
        json.add("users", usersJson(users));
        ResultCallback<JSONObject> raw = mapped(callback, wrapper, response -> {
            List<UserDetail> details = datas(response, UserDetail.class);
            for (UserDetail detail : details) {
                // kept where names are looked up (the call's tiles and invitations)
                AppCache.cacheUserDetail(toUserInfo(detail));
            }
            return details;
        });
        if (!requests().request(SdkOpCode.kOPGetUserInfo, json.toString(), "getUserInfo", raw)) {
            raw.onError(notSent());
        }
        return wrapper;
    }

    public UserInfo getCachedUserInfo(String cid, String uid) {
        return AppCache.getCachedUserDetail(cid, uid);
    }

    public CallbackWrapper<ResultCallback<List<UiUserStatus>>> getUserStatus(List<? extends User> users,
            final ResultCallback<List<UiUserStatus>> callback) {
        final CallbackWrapper<ResultCallback<List<UiUserStatus>>> wrapper = new CallbackWrapper<>(callback);
        // The list is copied first; a null list asks about no users.
        List<User> list = new ArrayList<>(users == null ? Collections.<User>emptyList() : users);
        ResultCallback<List<UserStatus>> raw = new ResultCallback<List<UserStatus>>() {
            @Override
            public void onSuccess(List<UserStatus> result) {
                // A null result maps to an empty list, so the callback always gets a list.
                final List<UiUserStatus> mapped = new UserStatusMapper().transformUserStatus(
                        result == null ? new ArrayList<>() : result);
                if (callback != null && !wrapper.isCanceled()) {
                    onMain(() -> callback.onSuccess(mapped));
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null && !wrapper.isCanceled()) {
                    onMain(() -> callback.onError(errorMsg));
                }
            }
        };
        if (!NativeClient.getInstance().GetUserOnlineStatus(list, raw)) {
            raw.onError(notSent());
        }
        return wrapper;
    }

    public CallbackWrapper<ResultCallback<UiUserStatus>> getUserStatus(final User user,
            final ResultCallback<UiUserStatus> callback) {
        final CallbackWrapper<ResultCallback<UiUserStatus>> wrapper = new CallbackWrapper<>(callback);
        // The single-user form reuses the list request, whose callback already runs on the main
        // thread, so this one calls back directly.
        getUserStatus(Collections.singletonList(user), new ResultCallback<List<UiUserStatus>>() {
            @Override
            public void onSuccess(List<UiUserStatus> result) {
                if (callback == null || wrapper.isCanceled()) {
                    return;
                }
                UiUserStatus found = null;
                // The status whose user equals the requested one is chosen; otherwise the first
                // entry is used, and an empty reply gives null.
                for (UiUserStatus status : result) {
                    if (user.equals(status.getUser())) {
                        found = status;
                        break;
                    }
                }
                if (found == null && !result.isEmpty()) {
                    found = result.get(0);
                }
                callback.onSuccess(found);
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null && !wrapper.isCanceled()) {
                    callback.onError(errorMsg);
                }
            }
        });
        return wrapper;
    }

    public Single<UserIdentityInfoResult> getUserIdentityList(UserIdentityInfoParam param) {
        return single(SdkOpCode.kOPGetUserIdentityList, GsonUtil.toJson(param),
                response -> GsonUtil.getObject(response.toString(), UserIdentityInfoResult.class))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The identity kinds defined in a group; false when the request could not be sent. */
    public boolean getGroupIdentityInfos(long groupId, ResultCallback<List<IdentityInfo>> callback) {
        JsonObject json = new JsonObject();
        json.addProperty("group_id", groupId);
        // Unlike most calls, the send failure is returned to the caller rather than reported
        // through the callback.
        return requests().request(SdkOpCode.kOPGetGroupIdentityList, json.toString(), "getGroupIdentityInfos",
                mapped(callback, null, response -> datas(response, IdentityInfo.class)));
    }

    public Single<RobotInfoResult> getRobotInfoById(String cid, String uid) {
        JsonObject json = new JsonObject();
        json.addProperty("cid", cid);
        json.addProperty("uid", uid);
        return single(SdkOpCode.kOPGetRobotInfo, json.toString(),
                response -> GsonUtil.getObject(response.toString(), RobotInfoResult.class))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Work conditions (away, busy, ...) of users, by uid; cached unless force is set. */
    public Single<Map<String, WorkCondition>> obtainWorkCondition(List<String> uids, boolean force) {
        final WorkConditionCacheManager cache = WorkConditionCacheManager.getInstance();
        final Map<String, WorkCondition> result = new HashMap<>();
        final List<String> missing = new ArrayList<>();
        // Without force, cached uids are answered locally and only the rest are requested; e.g. of
        // [a, b, c] with b cached, only [a, c] are sent.
        for (String uid : uids) {
            WorkCondition cached = force ? null : cache.getWorkCondition(uid);
            if (cached != null) {
                result.put(uid, cached);
            } else {
                missing.add(uid);
            }
        }
        // When every uid is cached, no request is made.
        if (missing.isEmpty()) {
            return Single.just(result);
        }
        JsonObject json = new JsonObject();
        JsonArray array = new JsonArray();
        for (String uid : missing) {
            array.add(uid);
        }
        json.add("uids", array);
        // The result map is shared with the mapper and filled in place, so it already holds the
        // cached entries; uids the server does not return are left out.
        return single(SdkOpCode.kOPGetWorkCondition, json.toString(), response -> {
            JSONArray datas = response.optJSONArray("datas");
            if (datas != null) {
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject item = datas.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    WorkCondition condition = GsonUtil.getObject(item.toString(), WorkCondition.class);
                    // Rows without a uid, or that Gson cannot parse, are neither cached nor
                    // returned.
                    String uid = item.optString("uid");
                    if (condition != null && !TextUtils.isEmpty(uid)) {
                        cache.putWorkCondition(uid, condition);
                        result.put(uid, condition);
                    }
                }
            }
            return result;
        });
    }

    // ============================================================ messages

    /** Sends a composed message; a local file is uploaded first. */
    public CallbackWrapper<SendMessageCallback> sendMessage(ChatTarget target, MsgObject msgObject,
            SendMessageCallback callback) {
        CallbackWrapper<SendMessageCallback> wrapper = new CallbackWrapper<>(callback);
        Message message = MessageCreator.getInstance().createMsg("", target, msgObject);
        UIMessage ui = new MessageMapper().transformMessage(message);
        // A message that can't be mapped for display is not sent, and the UNKNOWN error goes
        // straight to the callback.
        if (ui == null) {
            callback.onErrorMainThread(new ErrorMsg(ErrorMsg.UNKNOWN.getErrorCode(), ErrorMsg.UNKNOWN.getErrorMsg()));
            return wrapper;
        }
        // The client message id is the UI id until the server answers; the success path later sets
        // it as oldId on the sent copy.
        ui.id = message.getCli_msgid();
        ui.status.attached();
        File file = msgObject.getFile();
        // Only a file without a file id is uploaded; one already on the server is sent right away.
        if (file != null && TextUtils.isEmpty(msgObject.getFileId())) {
            ui.file = file.getAbsolutePath();
            // The pending message goes to the callback before the upload starts, in the attached
            // state.
            callback.onMessageActionMainThread(ui);
            final MessageUploadTask task = new MessageUploadTask(target, message, ui, null, wrapper);
            // The task is keyed by the file's absolute path; runUpload removes it again if the
            // task throws.
            AppCache.cacheUploadTask(ui.file, task);
            runUpload(task, ui, wrapper);
        } else {
            callback.onMessageActionMainThread(ui);
            sendMessage(target, message, null, wrapper);
        }
        return wrapper;
    }

    private static void runUpload(final MessageUploadTask task, final UIMessage ui,
            final CallbackWrapper<SendMessageCallback> wrapper) {
        // The upload runs on TaskExecutor. If it throws, the message is marked failed and reported
        // through onMessageActionMainThread, with no ErrorMsg.
        TaskExecutor.postTask(() -> {
            try {
                task.run();
            } catch (Exception e) {
                LogUtils.e(TAG, "upload failed: " + e);
                AppCache.removeCachedUploadTask(ui.file);
                ui.status.failed();
                if (wrapper != null && !wrapper.isCanceled()) {
                    wrapper.getCallback().onMessageActionMainThread(ui);
                }
            }
        });
    }

    /** Sends a ready message (file already uploaded); progress goes to the wrapper's callback. */
    public void sendMessage(final ChatTarget target, final Message message, String subTitle,
            final CallbackWrapper<SendMessageCallback> wrapper) {
        // Mapped before sending, so the failure path reports the message as it was handed in.
        final UIMessage ui = new MessageMapper().transformMessage(message);
        sendRaw(target, message, subTitle, new ResultCallback<SendMsgResult>() {
            @Override
            public void onSuccess(SendMsgResult result) {
                // The server id and time replace the local ones when present; an empty ser_msgid
                // or a time of 0 keeps what the message had.
                if (result != null) {
                    if (!TextUtils.isEmpty(result.ser_msgid)) {
                        message.setSer_msgid(result.ser_msgid);
                    }
                    if (result.msgtime > 0) {
                        message.setMsgtime(result.msgtime);
                    }
                }
                message.setCli_msg_status(RetryChatMsgState.Success.state);
                // The success copy is mapped again after the updates, so it carries the server id,
                // the time and the success status.
                UIMessage sent = new MessageMapper().transformMessage(message);
                if (sent != null && wrapper != null && !wrapper.isCanceled()) {
                    sent.oldId = message.getCli_msgid();
                    sent.status.success();
                    wrapper.getCallback().onMessageActionMainThread(sent);
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                message.setCli_msg_status(RetryChatMsgState.Failed.state);
                // A failed single-chat message is stored in the engine for a later resend;
                // saveFailed skips group chats.
                saveFailed(target, message);
                // Order: the failed UIMessage is reported first, then onErrorMainThread with the
                // ErrorMsg.
                if (ui != null && wrapper != null && !wrapper.isCanceled()) {
                    ui.id = message.getCli_msgid();
                    ui.status.failed();
                    wrapper.getCallback().onMessageActionMainThread(ui);
                }
                if (wrapper != null && !wrapper.isCanceled()) {
                    wrapper.getCallback().onErrorMainThread(errorMsg);
                }
            }
        });
    }

    private void sendRaw(ChatTarget target, Message message, String subTitle, ResultCallback<SendMsgResult> callback) {
        if (message.getMsgO() != null) {
            // the body as last changed (an upload puts the file's id into the parsed body only)
            message.setMsg(GsonUtil.toJson(message.getMsgO()));
        }
        if (subTitle == null) {
            // the chat's line in the message list (the session's sub_title): the message's summary
            subTitle = IMUtils.getConversationSubTitle(new MessageMapper().transformMessage(message), target, "", "false");
        }
        boolean sent;
        // Group and customer chats use the generic group request with a JSON body; all others use
        // the single-chat client with a typed param that also carries the target's secret token.
        if (isGroupChat(target)) {
            JsonObject json = new JsonObject();
            json.addProperty("group_id", target.getGroupId());
            json.addProperty("group_type", target.getGroupType());
            json.addProperty("cli_msgid", message.getCli_msgid());
            json.addProperty("kind", message.getKind());
            json.addProperty("msg", message.getMsg());
            // sub_title is left out of the JSON when no summary could be built.
            if (subTitle != null) {
                json.addProperty("sub_title", subTitle);
            }
            sent = requests().request(SdkOpCode.kOPSendGroupMsg, json.toString(), "sendGroupMsg",
                    mapped(callback, null, response -> GsonUtil.getObject(response.toString(), SendMsgResult.class)));
        } else {
            SendSingleMsgParam param = new SendSingleMsgParam();
            param.user = new User(target.getCid(), target.getUid());
            param.cli_msgid = message.getCli_msgid();
            param.kind = message.getKind();
            param.msg = message.getMsg();
            param.secret_token = target.getSecretToken();
            param.sub_title = subTitle;
            sent = SingleChatMsgClient.getInstance().SendSingleMsg(param, callback);
        }
        if (!sent) {
            // A request that was not sent calls the callback's onError on the calling thread; the
            // callbacks passed in handle main-thread delivery themselves.
            callback.onError(notSent());
        }
    }

    /** Keeps a failed single-chat message in the engine so that it can be resent later. */
    private void saveFailed(ChatTarget target, Message message) {
        if (isGroupChat(target)) {
            return;
        }
        SaveFailedMsgParam param = new SaveFailedMsgParam();
        param.user = new User(target.getCid(), target.getUid());
        param.cli_msgid = message.getCli_msgid();
        param.kind = message.getKind();
        param.msg = message.getMsg();
        param.msgtime = message.getMsgtime();
        // A null callback: whether the store succeeded is not checked.
        SingleChatMsgClient.getInstance().SaveFailedSingleMsg(param, null);
    }

    /** Sends a failed message again (uploading its file first when that had failed). */
    public void resendFailedMessage(final ChatTarget target, final UIMessage uiMessage,
            final ResendFailMsgCallback<UIMessage> callback) {
        // Without a raw message there is nothing to send; the UIMessage itself, even if null, is
        // reported as the error.
        if (uiMessage == null || uiMessage.message == null) {
            if (callback != null) {
                callback.onErrorMainThread(uiMessage);
            }
            return;
        }
        final ResendFailMsgCallback<UIMessage> send = new ResendFailMsgCallback<UIMessage>() {
            @Override
            public void onSuccess(UIMessage message) {
                // The raw Message is reused, so a successful resend writes the server id and
                // status into the very message the caller holds.
                final Message raw = message.message;
                sendRaw(target, raw, null, new ResultCallback<SendMsgResult>() {
                    @Override
                    public void onSuccess(SendMsgResult result) {
                        if (result != null && !TextUtils.isEmpty(result.ser_msgid)) {
                            raw.setSer_msgid(result.ser_msgid);
                        }
                        raw.setCli_msg_status(RetryChatMsgState.Success.state);
                        if (!isGroupChat(target)) {
                            // On success, the copy that saveFailed stored for a single chat is
                            // deleted from the engine, again with no callback.
                            SingleChatMsgClient.getInstance().DeleteSavedFailedSingleMsg(
                                    new OpSingleMsgParam(new User(target.getCid(), target.getUid()), raw.getCli_msgid()), null);
                        }
                        message.status.success();
                        if (callback != null) {
                            callback.onSuccessMainThread(message);
                        }
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        message.status.failed();
                        if (callback != null) {
                            callback.onErrorMainThread(message);
                        }
                    }
                });
            }

            @Override
            public void onError(UIMessage message) {
                if (callback != null) {
                    callback.onErrorMainThread(message);
                }
            }
        };
        // Progress starts again at 0 for both the upload and the direct resend.
        uiMessage.status.setProgress(0);
        // The upload runs only for a local file that has no server id yet; send is handed to the
        // task inside a new wrapper.
        if (!TextUtils.isEmpty(uiMessage.file) && TextUtils.isEmpty(uiMessage.fileId)) {
            final MessageUploadTask task = new MessageUploadTask(target, uiMessage, new CallbackWrapper<>(send));
            AppCache.cacheUploadTask(uiMessage.file, task);
            TaskExecutor.postTask(() -> {
                try {
                    task.run();
                } catch (Exception e) {
                    AppCache.removeCachedUploadTask(uiMessage.file);
                    uiMessage.status.failed();
                    send.onErrorMainThread(uiMessage);
                }
            });
        } else {
            // No upload is needed, so sending starts at once on the calling thread.
            send.onSuccess(uiMessage);
        }
    }

    /**
     * flag is 1 for read and 2 for a played voice message, as the callers pass it. Group chats
     * send the ids in the generic request, single chats use the typed param; the return value
     * tells whether the request left.
     */
    private boolean setReadStatus(ChatTarget target, List<String> msgIds, int flag, Callback callback) {
        if (isGroupChat(target)) {
            JsonObject json = new JsonObject();
            json.addProperty("group_id", target.getGroupId());
            JsonArray ids = new JsonArray();
            for (String id : msgIds) {
                ids.add(id);
            }
            json.add("msgids", ids);
            json.addProperty("flag", flag);
            return requests().request(SdkOpCode.kOPSetGroupMsgReadStatus, json.toString(), "setGroupMsgReadStatus", callback);
        }
        SetMsgReadStatusParam param = new SetMsgReadStatusParam();
        param.user = new User(target.getCid(), target.getUid());
        param.msgids = new ArrayList<>(msgIds);
        param.flag = flag;
        return SingleChatMsgClient.getInstance().SetSingleMsgReadStatus(param, callback);
    }

    public void markMessageReadByIds(ChatTarget target, List<String> msgIds, Callback callback) {
        Callback main = mainCallback(callback, null);
        if (!setReadStatus(target, msgIds, 1, main)) {
            main.onError(notSent());
        }
    }

    /** The flag marks the read of a burn-after-reading message; it is read the same way. */
    public void markMessageReadByIds(ChatTarget target, List<String> msgIds, Callback callback, boolean isBurn) {
        markMessageReadByIds(target, msgIds, callback);
    }

    /** Marks a voice message as played. */
    public CallbackWrapper<Callback> MarkVoiceRequest(UIMessage message, ChatTarget target, Callback callback) {
        CallbackWrapper<Callback> wrapper = new CallbackWrapper<>(callback);
        Callback main = mainCallback(callback, wrapper);
        // A null message is reported as not sent, and no request is made.
        if (message == null || !setReadStatus(target, Collections.singletonList(message.id), 2, main)) {
            main.onError(notSent());
        }
        return wrapper;
    }

    /** Changes a sent message (e.g. the text of a voice message); type 2 keeps it silent. */
    public void EditMsgRequest(UIMessage uiMessage, List<AtTarget> atTargets, ChatTarget target, String newMsg,
            String oldMsg, int kind, Callback callback, int type) {
        JsonObject json = new JsonObject();
        json.add("session", sessionJson(target));
        json.addProperty("msgid", uiMessage.id);
        json.addProperty("msg", newMsg);
        json.addProperty("old_msg", oldMsg);
        json.addProperty("kind", kind);
        json.addProperty("type", type);
        // ats is sent only when given, as the serialised list.
        if (atTargets != null) {
            json.add("ats", new JsonParser().parse(GsonUtil.toJson(atTargets)));
        }
        Callback main = mainCallback(callback, null);
        if (!requests().request(SdkOpCode.kOPEditMsg, json.toString(), "EditMsgRequest", main)) {
            main.onError(notSent());
        }
        // The local raw message takes the new text at once, before the server answers and even
        // when the request could not be sent.
        if (uiMessage.message != null) {
            uiMessage.message.setMsg(newMsg);
        }
    }

    /** Asks the server to delete the message (after it has been shown, e.g. burn after reading). */
    public void reqDelMessageWithLater(String msgId) {
        JsonObject json = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add(msgId);
        json.add("msgids", ids);
        // No callback is passed, so neither the result nor a send failure is reported.
        json.addProperty("later", 1);
        requests().request(SdkOpCode.kOPDelMsg, json.toString(), "reqDelMessageWithLater", null);
    }

    /** Which of the files are deleted on the server: [{"id","status"}]. */
    public Single<JSONArray> getDeletedFiles(JSONArray files) {
        String json = "{\"files\":" + files.toString() + "}";
        // A reply without datas gives an empty array instead of an error.
        return single(SdkOpCode.kOPGetDeletedFiles, json, response -> {
            JSONArray datas = response.optJSONArray("datas");
            return datas == null ? new JSONArray() : datas;
        }).observeOn(AndroidSchedulers.mainThread());
    }

    public Single<ReadStatusDetail> getGroupMsgReadStatusPage(long groupId, String msgId, int pageNum, int ptype,
            int size, String identityId, String identitySid, boolean isLoginSender) {
        JsonObject json = new JsonObject();
        json.addProperty("group_id", groupId);
        json.addProperty("msgid", msgId);
        json.addProperty("page", pageNum);
        json.addProperty("ptype", ptype);
        json.addProperty("size", size);
        json.addProperty("identity_id", identityId);
        json.addProperty("identity_sid", identitySid);
        json.addProperty("is_login_sender", isLoginSender ? 1 : 0);
        // Before it is emitted, withUserInfo fills the page with receivers' names and avatars.
        return single(SdkOpCode.kOPGetGroupMsgReadStatusPage, json.toString(),
                response -> GsonUtil.getObject(response.toString(), ReadStatusDetail.class))
                .flatMap(WeaverIMClient::withUserInfo);
    }

    /** The page with each receiver as a UserInfo (name and avatar), as the read-status list shows them. */
    private static Single<ReadStatusDetail> withUserInfo(ReadStatusDetail detail) {
        List<User> users = new ArrayList<>();
        for (ReadStatus status : detail.datas == null ? new ArrayList<ReadStatus>() : detail.datas) {
            if (status.getUser() != null) {
                users.add(status.getUser());
            }
        }
        // Each receiver is looked up in the provider's list with indexOf; unmatched receivers keep
        // their plain User, and if the provider fails, the page is emitted unchanged.
        return getUserInfoProvider().getUserInfo(users).map(infos -> {
            for (ReadStatus status : detail.datas == null ? new ArrayList<ReadStatus>() : detail.datas) {
                int index = infos.indexOf(status.getUser());
                if (index >= 0) {
                    status.setUser(infos.get(index));
                }
            }
            return detail;
        }).onErrorReturnItem(detail);
    }

    /** A pass-through message (call signalling) to users; push 1 also reaches offline users. */
    public void sendTransportMsgToUsers(List<User> users, String content, int push, int self) {
        TransportTechParam param = new TransportTechParam();
        // The users list is copied, and null sends to no one; a send failure is only logged.
        param.users = users == null ? new ArrayList<>() : new ArrayList<>(users);
        param.content = content;
        param.push = push;
        param.self = self;
        if (!NativeClient.getInstance().TransportTech(param, null)) {
            LogUtils.e(TAG, "sendTransportMsgToUsers not sent");
        }
    }

    public void SendVideoMeetingStrongRemindMsg(int levelType, String senderName, String title, String id,
            JSONObject msgJson, List<ChatTarget> targets, int videoCallType, Callback callback) {
        JsonObject json = new JsonObject();
        json.addProperty("level", levelType);
        json.addProperty("sname", senderName);
        json.addProperty("title", title);
        json.addProperty("id", id);
        json.addProperty("msg", msgJson == null ? "" : msgJson.toString());
        json.addProperty("call_type", videoCallType);
        JsonArray sessions = new JsonArray();
        // targets must be non-null; each target goes in as a session object.
        for (ChatTarget target : targets) {
            sessions.add(sessionJson(target));
        }
        json.add("sessions", sessions);
        Callback main = mainCallback(callback, null);
        if (!requests().request(SdkOpCode.kOPSendStrongRemindMsg, json.toString(), "SendStrongRemindMsg", main)) {
            main.onError(notSent());
        }
    }

    public void CancelStrongRemindMsgInVideoMeeting(String channelId, RemindPush push, Callback callback) {
        JsonObject json = new JsonObject();
        json.addProperty("id", channelId);
        if (push != null) {
            json.add("push", new JsonParser().parse(GsonUtil.toJson(push)));
        }
        Callback main = mainCallback(callback, null);
        if (!requests().request(SdkOpCode.kOPCancelStrongRemindMsg, json.toString(), "CancelStrongRemindMsg", main)) {
            main.onError(notSent());
        }
    }

    /** Channel key of an audio/video call, reporting the call's start at the same time. */
    public void getAppkeyAndReport(User starter, String channelId, int sessionType, int callType, int type,
            int mediaType, List<MemberDetail> members, ResultCallback<AvCallKey2> callback) {
        // avReport builds the shared report fields; the key request adds media_type and, when a
        // starter is given, its uid.
        JsonObject json = avReport(starter == null ? "" : starter.getCid(), channelId, sessionType, callType, type, members);
        json.addProperty("media_type", mediaType);
        if (starter != null) {
            json.addProperty("starter_uid", starter.getUid());
        }
        ResultCallback<JSONObject> raw = mapped(callback, null, response -> {
            JSONObject data = response.optJSONObject("data");
            // The key is read from "data" when present, else from the top level of the reply.
            return GsonUtil.getObject((data != null ? data : response).toString(), AvCallKey2.class);
        });
        if (!requests().request(SdkOpCode.kOPGetAvCallKey, json.toString(), "getAppkeyAndReport", raw)) {
            raw.onError(notSent());
        }
    }

    public void upLoadVideoReport(String starterCid, String channelId, int sessionType, int callType, int type,
            List<MemberDetail> members, Callback callback) {
        JsonObject json = avReport(starterCid, channelId, sessionType, callType, type, members);
        Callback main = mainCallback(callback, null);
        if (!requests().request(SdkOpCode.kOPUploadAvCallReport, json.toString(), "upLoadVideoReport", main)) {
            main.onError(notSent());
        }
    }

    private static JsonObject avReport(String starterCid, String channelId, int sessionType, int callType, int type,
            List<MemberDetail> members) {
        JsonObject json = new JsonObject();
        json.addProperty("starter_cid", starterCid);
        json.addProperty("channel_id", channelId);
        json.addProperty("session_type", sessionType);
        json.addProperty("call_type", callType);
        json.addProperty("type", type);
        // members goes in as a JSON array, [] for null.
        json.add("members", new JsonParser().parse(GsonUtil.toJson(members == null ? new ArrayList<>() : members)));
        return json;
    }

    /** The address of a link the server builds (linkType and param in the request). */
    public Single<String> getLink(JSONObject request) {
        // A reply without a url yields an empty address rather than an error.
        return single(SdkOpCode.kOPGetLink, request.toString(), response -> response.optString("url"))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Runs a chat instruction (plugin) of a conversation. */
    public Single<JSONObject> execMenuItem(String instId, ChatTarget target, ConversationItem item, String data) {
        JsonObject json = new JsonObject();
        json.addProperty("inst_id", instId);
        // One of target and item must be given; target wins when both are.
        json.add("session", sessionJson(target != null ? target : item.chatTarget));
        json.addProperty("data", data);
        // The reply is passed on as it came, unmapped.
        return single(SdkOpCode.kOPExecMenuItem, json.toString(), response -> response)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Saves a question and its answer context to the FAQ assistant. */
    public Single<FaqData> getXiaoeFaq(String msgId, long time, String content, UserInfo sender, String contents,
            ChatTarget target, int type) {
        JsonObject json = new JsonObject();
        json.addProperty("msgid", msgId);
        json.addProperty("time", time);
        json.addProperty("content", content);
        if (sender != null) {
            json.addProperty("cid", sender.getCid());
            json.addProperty("uid", sender.getUid());
        }
        json.addProperty("contents", contents);
        json.add("session", sessionJson(target));
        json.addProperty("type", type);
        return single(SdkOpCode.kOPGetXiaoeFaq, json.toString(), response -> {
            JSONObject data = response.optJSONObject("data");
            FaqData faqData = GsonUtil.getObject((data != null ? data : response).toString(), FaqData.class);
            // A reply that cannot be parsed still succeeds, with an empty FaqData.
            return faqData != null ? faqData : new FaqData();
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /** Records that entity messages were shared to the chats (fire and forget). */
    public void addEntityShareDatasWithMessages(List<ChatTarget> targets, List<UIMessage> messages) {
        JsonObject json = new JsonObject();
        JsonArray sessions = new JsonArray();
        for (ChatTarget target : targets) {
            sessions.add(sessionJson(target));
        }
        json.add("sessions", sessions);
        JsonArray ids = new JsonArray();
        if (messages != null) {
            for (UIMessage message : messages) {
                // Only messages with an entity id are listed, each with its id, entity id and
                // entity type.
                if (message != null && !TextUtils.isEmpty(message.entityId)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("msgid", message.id);
                    item.addProperty("entity_id", message.entityId);
                    item.addProperty("entity_type", message.entityType);
                    ids.add(item);
                }
            }
        }
        json.add("entities", ids);
        // No callback is passed, so the outcome is not reported.
        requests().request(SdkOpCode.kOPAddEntityShare, json.toString(), "addEntityShare", null);
    }

    /** Second check of entity rules for a user: rule code to result. */
    public Single<HashMap<String, String>> entityQuickCheckAgain(String uid, JSONObject rules) {
        // JSONObject.quote escapes the uid, so quotes inside it keep the JSON valid; rules goes in
        // as an object.
        String json = "{\"uid\":" + JSONObject.quote(uid) + ",\"rules\":" + rules.toString() + "}";
        return single(SdkOpCode.kOPEntityQuickCheckAgain, json, response -> {
            HashMap<String, String> result = new HashMap<>();
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                Iterator<String> keys = data.keys();
                // Each key of "data" becomes a map entry with its value as text; no data gives an
                // empty map.
                while (keys.hasNext()) {
                    String key = keys.next();
                    result.put(key, data.optString(key));
                }
            }
            return result;
        });
    }

    // ============================================================ conversations

    /** The home conversation list (also cached for unread counts). */
    public Single<List<ConversationItem>> getConversationList() {
        return Single.create(emitter -> {
            // The items are cached before they are emitted, so the unread sum that
            // updateHwBadgeNumber reads includes them.
            boolean sent = SessionClient.getInstance().GetHomeSessionList(0, new PageResultCallback<IMSession>() {
                @Override
                public void onSuccess(List<IMSession> data, boolean hasNext) {
                    List<ConversationItem> items = toConversationItems(data);
                    ConversationCache.cacheConversation(items, true);
                    emitter.onSuccess(items);
                }

                @Override
                public void onError(ErrorMsg errorMsg) {
                    emitter.tryOnError(errorMsg.toThrowable());
                }
            });
            if (!sent) {
                emitter.tryOnError(notSent().toThrowable());
            }
        });
    }

    /** The conversation of a chat: cached, else from the engine, else a bare item for the target. */
    public Single<ConversationItem> getConversationItem(final ChatTarget target) {
        // A cached conversation answers without a request. Otherwise any failure, including not
        // sent, still yields a bare item for the target, so this Single does not fail.
        ConversationItem cached = ConversationCache.getConversation(target);
        if (cached != null) {
            return Single.just(cached);
        }
        JsonObject json = new JsonObject();
        json.add("session", sessionJson(target));
        return single(SdkOpCode.kOPGetSession, json.toString(), response -> {
            JSONObject data = response.optJSONObject("data");
            IMSession session = data == null ? null : GsonUtil.getObject(data.toString(), IMSession.class);
            ConversationItem item = session == null ? null
                    : new ConversationItemMapper().transformImSession(session, true, false);
            if (item == null) {
                item = new ConversationItem();
                item.chatTarget = target;
            }
            return item;
        }).onErrorReturn(throwable -> {
            ConversationItem item = new ConversationItem();
            item.chatTarget = target;
            return item;
        });
    }

    /** Marks a conversation read (true) or unread (false). */
    public Completable setConversationReadStatus(final ChatTarget target, final boolean read) {
        SetSessionStatusParam param = new SetSessionStatusParam();
        // Only read_flag is set; the other status fields stay null.
        param.read_flag = read ? 1 : 0;
        return setConversationStatus(target, param);
    }

    /** Pins a conversation (top 1) or un-pins it (0); turns its do-not-disturb on (reminder 1) or off (0). Null stays. */
    public Completable setConversationStatus(final ChatTarget target, final Integer top, final Integer reminder) {
        SetSessionStatusParam param = new SetSessionStatusParam();
        param.top_status = top;
        param.reminder = reminder;
        return setConversationStatus(target, param);
    }

    private Completable setConversationStatus(final ChatTarget target, final SetSessionStatusParam param) {
        return Completable.create(emitter -> {
            // The session is filled in inside create, so it is built from the target at
            // subscription time.
            param.session = sessionParam(target);
            boolean sent = SessionClient.getInstance().SetSessionStatus(param,
                    new ResultCallback<com.zalmevel.app.imlib.callback.result.SetSessionStatusResult>() {
                        @Override
                        public void onSuccess(com.zalmevel.app.imlib.callback.result.SetSessionStatusResult result) {
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(ErrorMsg errorMsg) {
                            emitter.tryOnError(errorMsg.toThrowable());
                        }
                    });
            if (!sent) {
                emitter.tryOnError(notSent().toThrowable());
            }
        });
    }

    /** Deletes a conversation from the login user's list. */
    public Completable deleteConversation(final ChatTarget target) {
        return Completable.create(emitter -> {
            boolean sent = SessionClient.getInstance().DeleteSession(sessionParam(target), new Callback() {
                @Override
                public void onSuccess() {
                    emitter.onComplete();
                }

                @Override
                public void onError(ErrorMsg errorMsg) {
                    emitter.tryOnError(errorMsg.toThrowable());
                }
            });
            if (!sent) {
                emitter.tryOnError(notSent().toThrowable());
            }
        });
    }

    /** Clears the login user's local history of the single chat with the target's user. */
    public void clearSingleChatHistory(ChatTarget target, Callback callback) {
        // The history is cleared through the single-chat client; its reply reaches the callback
        // through mainCallback.
        if (!SingleChatMsgClient.getInstance().ClearLocalHistorySingleMsg(new User(target.getCid(), target.getUid()),
                mainCallback(callback, null))) {
            onMain(() -> callback.onError(notSent()));
        }
    }

    /** Conversations of the user's other teams. */
    public void getOtherTeamSessionList(final ResultCallback<List<ConversationItem>> callback) {
        boolean sent = SessionClient.getInstance().GetOtherSessionList(0, new ResultCallback<List<IMSession>>() {
            @Override
            public void onSuccess(List<IMSession> result) {
                final List<ConversationItem> items = toConversationItems(result == null ? new ArrayList<>() : result);
                // callback must be non-null: results and failures are posted to it on the main
                // thread without a check.
                onMain(() -> callback.onSuccess(items));
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                onMain(() -> callback.onError(errorMsg));
            }
        });
        if (!sent) {
            onMain(() -> callback.onError(notSent()));
        }
    }

    /** A system group (cached; fetched in the background when missing, null until then). */
    public UISysGroup loadSysGroupById(long sysGroupId) {
        return ResourceCache.getSysGroupCache(sysGroupId);
    }

    public Single<GetThirdSysGroupResult> getThirdSystemGroups(int flag) {
        JsonObject json = new JsonObject();
        json.addProperty("flag", flag);
        return single(SdkOpCode.kOPGetThirdSysGroups, json.toString(),
                response -> GsonUtil.getObject(response.toString(), GetThirdSysGroupResult.class));
    }

    /** The group chats an entity was shared to. */
    public Single<List<ConversationItem>> getChatShareGroupList(String entityId) {
        JsonObject json = new JsonObject();
        json.addProperty("entity_id", entityId);
        return single(SdkOpCode.kOPGetChatShareGroupList, json.toString(),
                response -> toConversationItems(datas(response, IMSession.class)));
    }

    /** Fetches system groups by id into the resource cache; false if not sent. */
    public boolean requestSysGroups(List<Long> ids, ResultCallback<JSONObject> callback) {
        JsonObject json = new JsonObject();
        JsonArray array = new JsonArray();
        // The raw reply goes to the callback unmapped and without main-thread delivery; the return
        // value tells whether the request left.
        for (Long id : ids) {
            array.add(id);
        }
        json.add("group_ids", array);
        return requests().request(SdkOpCode.kOPGetSysGroups, json.toString(), "getSysGroups", callback);
    }

    // ============================================================ groups

    public Single<GroupInfo> getGroupInfo(final long groupId) {
        return getGroupInfo(Collections.singletonList(groupId)).map(list -> {
            for (GroupInfo info : list) {
                // The reply is searched for the requested id. If it is missing, a cached group is
                // used instead, and if none is cached the Single fails with IllegalStateException.
                if (info.groupId == groupId) {
                    return info;
                }
            }
            GroupInfo cached = AppCache.getCachedGroup(groupId);
            if (cached != null) {
                return cached;
            }
            throw new IllegalStateException("group " + groupId + " not found");
        });
    }

    public Single<List<GroupInfo>> getGroupInfo(List<Long> groupIds) {
        JsonObject json = new JsonObject();
        JsonArray array = new JsonArray();
        for (Long id : groupIds) {
            array.add(id);
        }
        json.add("group_ids", array);
        return single(SdkOpCode.kOPGetGroupInfo, json.toString(), WeaverIMClient::toGroupInfos);
    }

    /** Members of a group, one page (page 0 / size 0: all of them). */
    public Single<PageListResult<GroupMember>> getGroupMemberListForPage(long groupId, int page, int size) {
        return getGroupMemberListForPage(groupId, page, size, -1);
    }

    public Single<PageListResult<GroupMember>> getGroupMemberListForPage(long groupId, int page, int size, int flag) {
        JsonObject json = new JsonObject();
        json.addProperty("group_id", groupId);
        json.addProperty("page", page);
        json.addProperty("size", size);
        json.addProperty("flag", flag);
        return single(SdkOpCode.kOPGetGroupMemberList, json.toString(), WeaverIMClient::toMemberPage);
    }

    /** All members of a group for the chat screen (permissionFlag 8192 for topic groups). */
    public Single<PageListResult<GroupMember>> getGroupMemberListChat(long groupId, int groupType, int permissionFlag) {
        JsonObject json = new JsonObject();
        json.addProperty("group_id", groupId);
        json.addProperty("group_type", groupType);
        json.addProperty("page", 0);
        json.addProperty("size", 0);
        json.addProperty("flag", permissionFlag);
        return single(SdkOpCode.kOPGetGroupMemberList, json.toString(), WeaverIMClient::toMemberPage);
    }

    public CallbackWrapper<ResultCallback<Boolean>> isGroupMember(long groupId, int groupType,
            ResultCallback<Boolean> callback) {
        CallbackWrapper<ResultCallback<Boolean>> wrapper = new CallbackWrapper<>(callback);
        JsonObject json = new JsonObject();
        json.addProperty("group_id", groupId);
        json.addProperty("group_type", groupType);
        // is_member 1 means true; a missing field or any other value means false.
        ResultCallback<JSONObject> raw = mapped(callback, wrapper, response -> response.optInt("is_member", 0) == 1);
        if (!requests().request(SdkOpCode.kOPIsGroupMember, json.toString(), "isGroupMember", raw)) {
            raw.onError(notSent());
        }
        return wrapper;
    }

    public CallbackWrapper<ResultCallback<GroupMemberOperateResult>> kickGroupMember(long groupId,
            List<? extends User> users, ResultCallback<GroupMemberOperateResult> callback) {
        CallbackWrapper<ResultCallback<GroupMemberOperateResult>> wrapper = new CallbackWrapper<>(callback);
        JsonObject json = new JsonObject();
        json.addProperty("group_id", groupId);
        json.add("users", usersJson(users));
        ResultCallback<JSONObject> raw = mapped(callback, wrapper,
                response -> GsonUtil.getObject(response.toString(), GroupMemberOperateResult.class));
        if (!requests().request(SdkOpCode.kOPKickGroupMember, json.toString(), "kickGroupMember", raw)) {
            raw.onError(notSent());
        }
        return wrapper;
    }

    public Single<Boolean> inviteToGroup(long groupId, int groupType, List<User> users) {
        JsonObject json = new JsonObject();
        json.addProperty("group_id", groupId);
        json.addProperty("group_type", groupType);
        json.add("users", usersJson(users));
        // Any successful reply maps to true; a failure comes as an error, never as false.
        return single(SdkOpCode.kOPInviteToGroup, json.toString(), response -> Boolean.TRUE);
    }

    /**
     * Creates a group owned by the login user with the param's users and the members of its
     * copied groups; the new group's info, with the invitees who must agree first (need_inviters).
     */
    public Single<GroupInfo> createGroup(CreateGroupParam param) {
        JsonObject json = new JsonObject();
        json.add("users", usersJson(param.users));
        json.addProperty("name", param.name == null ? "" : param.name);
        json.addProperty("ext", param.ext == null ? "" : param.ext);
        json.addProperty("mask", param.mask);
        JsonArray copied = new JsonArray();
        if (param.copy_group_ids != null) {
            for (Long id : param.copy_group_ids) {
                copied.add(id);
            }
        }
        json.add("copy_group_ids", copied);
        // No data maps to null, which single turns into an error.
        return single(SdkOpCode.kOPCreateGroup, json.toString(), response -> {
            JSONObject data = response.optJSONObject("data");
            if (data == null) {
                return null;
            }
            GroupInfo info = new GroupMapper().transform(GsonUtil.getObject(data.toString(), Group.class));
            JSONArray inviters = response.optJSONArray("need_inviters");
            if (inviters != null) {
                info.setNeed_inviters(GsonUtil.getObjects(inviters.toString(), User.class));
            }
            info.setInviter_id18n(response.optString("inviter_id18n"));
            AppCache.cacheGroup(info);
            return info;
        });
    }

    /** Whether the login user chats anonymously in the group. */
    public boolean isAnonymousEnable(long groupId) {
        // Only the cache is read, written by enableAnonymous and cleared by disableAnonymous; no
        // request is made.
        return AppCache.getCachedGroupAnonymous(groupId) != null;
    }

    public CallbackWrapper<ResultCallback<Anonymous>> enableAnonymous(final long groupId, ResultCallback<Anonymous> callback) {
        CallbackWrapper<ResultCallback<Anonymous>> wrapper = new CallbackWrapper<>(callback);
        ResultCallback<JSONObject> raw = mapped(callback, wrapper, response -> {
            JSONObject data = response.optJSONObject("data");
            // The Anonymous identity is read from "data" or the top level and cached for the
            // group, which makes isAnonymousEnable true whenever it parses.
            Anonymous anonymous = GsonUtil.getObject((data != null ? data : response).toString(), Anonymous.class);
            AppCache.cacheGroupAnonymous(groupId, anonymous);
            return anonymous;
        });
        if (!requests().request(SdkOpCode.kOPSetGroupAnonymous, anonymousJson(groupId, 1), "enableAnonymous", raw)) {
            raw.onError(notSent());
        }
        return wrapper;
    }

    public void disableAnonymous(long groupId) {
        // The cache is cleared first, whatever the server answers, and the request has no
        // callback.
        AppCache.cacheGroupAnonymous(groupId, null);
        requests().request(SdkOpCode.kOPSetGroupAnonymous, anonymousJson(groupId, 0), "disableAnonymous", null);
    }

    private static String anonymousJson(long groupId, int enable) {
        JsonObject json = new JsonObject();
        json.addProperty("group_id", groupId);
        json.addProperty("enable", enable);
        return json.toString();
    }

    public Single<SetGroupTopMsgResult> setGroupTopMsg(SetGroupTopMsgParam param) {
        return single(SdkOpCode.kOPSetGroupTopMsg, GsonUtil.toJson(param),
                response -> GsonUtil.getObject(response.toString(), SetGroupTopMsgResult.class));
    }

    public Single<SyncGroupTopMsgResult> syncGroupTopMsg(SyncGroupTopMsgParam param) {
        return single(SdkOpCode.kOPSyncGroupTopMsg, GsonUtil.toJson(param),
                response -> GsonUtil.getObject(response.toString(), SyncGroupTopMsgResult.class));
    }

    /**
     * Sets (type 1) or takes back (type 2) an emoji reply on a message of the chat; is_emoji 1: the
     * emoji is a Unicode emoji.
     */
    public Single<SetMsgEmojiReplyResult> setMsgEmojiReply(ChatTarget target, String msgId, int type, String emoji) {
        JsonObject json = new JsonObject();
        json.add("source", sessionJson(target));
        json.addProperty("msgid", msgId);
        json.addProperty("type", type);
        json.addProperty("emoji", emoji);
        json.addProperty("is_emoji", 1);
        return single(SdkOpCode.kOPSetMsgEmojiReply, json.toString(),
                response -> GsonUtil.getObject(response.toString(), SetMsgEmojiReplyResult.class))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The emoji replies, with their users, of messages of the chat source (a message's emojiReplyMsgSource). */
    public Single<MsgEmojiReplyData> getMsgEmojiReply(EmojiReplyMsgSource source, List<String> msgIds) {
        JsonObject json = new JsonObject();
        json.add("source", new JsonParser().parse(GsonUtil.toJson(source)));
        json.add("msgids", new JsonParser().parse(GsonUtil.toJson(msgIds)));
        return single(SdkOpCode.kOPGetMsgEmojiReply, json.toString(),
                response -> GsonUtil.getObject(response.toString(), MsgEmojiReplyData.class))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Relates a message to a (topic) group. */
    public void setMsgRelGroup(MsgRelGroupParam param, Callback callback) {
        Callback main = mainCallback(callback, null);
        if (!requests().request(SdkOpCode.kOPSetMsgRelGroup, GsonUtil.toJson(param), "setMsgRelGroup", main)) {
            main.onError(notSent());
        }
    }
}
