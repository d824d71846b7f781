/*
 * Maps each reply or notice code from the IM engine to a factory that builds a new CallbackParser
 * for it. The static block fills one table keyed by the int code of SdkOpCode and SdkNoticeCode
 * constants. getParser looks a code up and calls its factory, else falls back to a ResultParser
 * without converter for any other request code, or null. ResultParser checks the reply's error,
 * converts successful replies and calls the matching callback kind. NoticeParser subclasses
 * forward decoded payloads to the NoticeHandler from LibHandlerStub or to WeaverIMClient. Since
 * both code sets share one HashMap, a later put with an equal code replaces the earlier factory.
 */
package com.zalmevel.app.imlib.sdk;

import android.os.RemoteException;

import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.NoticeHandler;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.callback.PageResultCallback;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.callback.parser.CallbackParser;
import com.zalmevel.app.imlib.callback.parser.GetPagedMessageParser;
import com.zalmevel.app.imlib.callback.parser.NotifyDataReceiveStatusParser;
import com.zalmevel.app.imlib.callback.parser.NotifyFailedGroupMsgStatusParser;
import com.zalmevel.app.imlib.callback.parser.NotifyFailedSingleMsgStatusParser;
import com.zalmevel.app.imlib.callback.parser.session.GetSessionCallbackParser;
import com.zalmevel.app.imlib.callback.parser.session.NotifySessionChangeParser;
import com.zalmevel.app.imlib.callback.parser.session.SessionExtNotifyParser;
import com.zalmevel.app.imlib.callback.result.CorpConfig;
import com.zalmevel.app.imlib.callback.result.GetAttendStateResult;
import com.zalmevel.app.imlib.callback.result.GetDingMsgResult;
import com.zalmevel.app.imlib.callback.result.GetMsgReadStatusResult;
import com.zalmevel.app.imlib.callback.result.GetNotificationConfigResult;
import com.zalmevel.app.imlib.callback.result.GetSdkInfoResult;
import com.zalmevel.app.imlib.callback.result.GroupSquareSearchAdvanceSessionResult;
import com.zalmevel.app.imlib.callback.result.LoginResult;
import com.zalmevel.app.imlib.callback.result.NotifyModGroupRelInfoResult;
import com.zalmevel.app.imlib.callback.result.NotifySendStrongRemindMsgResult;
import com.zalmevel.app.imlib.callback.result.NotifySetGroupTopMsgResult;
import com.zalmevel.app.imlib.callback.result.NotifySetUserSelfGroupInfoResult;
import com.zalmevel.app.imlib.callback.result.RawMsgAdvanceSessionResult;
import com.zalmevel.app.imlib.callback.result.RawSearchAdvanceSessionResult;
import com.zalmevel.app.imlib.callback.result.RawSearchSessionResult;
import com.zalmevel.app.imlib.callback.result.SendMsgResult;
import com.zalmevel.app.imlib.callback.result.SetSessionStatusResult;
import com.zalmevel.app.imlib.constant.ConnectionStatus;
import com.zalmevel.app.imlib.ipc.LibHandlerStub;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.IMSession;
import com.zalmevel.app.imlib.model.Group;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.model.Msg;
import com.zalmevel.app.imlib.model.MsgEmojiReplyData;
import com.zalmevel.app.imlib.model.SearchMsgItem;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.model.UserStatus;
import com.zalmevel.app.util.cache.GsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parser of each reply and notice code. Replies of requests whose callers want a typed value
 * get a converter; the others hand the raw reply (JSONObject) to a ResultCallback, or call
 * Callback.onSuccess(). Notices go to the NoticeHandlers (LibHandlerStub) or to WeaverIMClient.
 */
public class ParserMap {

    /** Turns a successful reply into the value its ResultCallback expects. */
    public interface Converter {
        /**
         * Only runs after the reply's error code counted as success; any exception it throws
         * becomes an error with the UNKNOWN code and the exception message, and onSuccess is then
         * not called.
         */
        Object convert(JSONObject response) throws Exception;
    }

    /** Success: 0 <= code < 1000, as the engine's codes go (ErrorMsg.isSuccess plus no negatives). */
    public static boolean isSuccess(ErrorMsg errorMsg) {
        // A null ErrorMsg fails; the getErrorCode() >= 0 test runs before isSuccess, so a negative
        // code such as -1 fails whatever isSuccess would return.
        return errorMsg != null && errorMsg.getErrorCode() >= 0 && errorMsg.isSuccess();
    }

    /** Delivers a reply to a Callback, a ResultCallback or a PageResultCallback. */
    public static class ResultParser extends CallbackParser {

        /**
         * Null means no conversion: a ResultCallback then receives the raw JSONObject and a
         * PageResultCallback an empty list.
         */
        private final Converter converter;

        public ResultParser(Converter converter) {
            this.converter = converter;
        }

        /**
         * Dispatches on the runtime type of the callback the base class resolved; a callback of
         * none of the three types gets nothing. A plain Callback never uses the converter and only
         * learns success or failure.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void parse(JSONObject response) throws JSONException, RemoteException {
            // Runs first so the base class can resolve the callback for this reply; the null check
            // below reads it.
            super.parse(response);
            // With no callback the reply is dropped without even reading its error.
            if (callback == null) {
                return;
            }
            ErrorMsg errorMsg = getResultMsg(response);
            boolean success = isSuccess(errorMsg);
            if (callback instanceof Callback) {
                if (success) {
                    ((Callback) callback).onSuccess();
                } else {
                    ((Callback) callback).onError(errorMsg);
                }
            } else if (callback instanceof ResultCallback) {
                // Errors return before the converter runs, so converters may assume a successful
                // reply body.
                if (!success) {
                    ((ResultCallback) callback).onError(errorMsg);
                    return;
                }
                Object value;
                try {
                    // Without a converter the caller gets the whole reply object, error fields
                    // included.
                    value = converter == null ? response : converter.convert(response);
                } catch (Exception e) {
                    ((ResultCallback) callback).onError(new ErrorMsg(ErrorMsg.UNKNOWN.getErrorCode(), String.valueOf(e.getMessage())));
                    return;
                }
                ((ResultCallback) callback).onSuccess(value);
            } else if (callback instanceof PageResultCallback) {
                if (!success) {
                    ((PageResultCallback) callback).onError(errorMsg);
                    return;
                }
                // The second onSuccess argument tells whether more pages follow: end_flag 0 gives
                // true, and a missing end_flag defaults to 1, so such a page counts as the last.
                List list;
                try {
                    // No converter, or a converter returning something that is not a List, yields
                    // an empty page rather than an error.
                    Object value = converter == null ? null : converter.convert(response);
                    list = value instanceof List ? (List) value : new ArrayList();
                } catch (Exception e) {
                    ((PageResultCallback) callback).onError(new ErrorMsg(ErrorMsg.UNKNOWN.getErrorCode(), String.valueOf(e.getMessage())));
                    return;
                }
                ((PageResultCallback) callback).onSuccess(list, response.optInt("end_flag", 1) == 0);
            }
        }
    }

    /** Handles a notice; callback is not used. */
    private abstract static class NoticeParser extends CallbackParser {

        /**
         * notice is called after the base parse whatever the response holds; a JSONException from
         * notice propagates out of parse.
         */
        @Override
        public void parse(JSONObject response) throws JSONException, RemoteException {
            super.parse(response);
            notice(response);
        }

        /**
         * The subclasses here mostly read the payload with opt getters, so a missing key gives 0,
         * an empty string or null instead of throwing.
         */
        abstract void notice(JSONObject response) throws JSONException;
    }

    /** Makes a parser; each reply gets its own, since a parser holds the callback it resolved. */
    private interface Factory {
        /**
         * Called once per getParser lookup; every factory here returns a new instance, so parser
         * state is never shared between replies.
         */
        CallbackParser create();
    }

    /**
     * Written only by the static block below and afterwards only read by getParser.
     */
    private static final Map<Integer, Factory> PARSERS = new HashMap<>();

    /**
     * Both put overloads store under getCode(), so request and notice codes share one key space.
     */
    private static void put(SdkOpCode op, Factory factory) {
        PARSERS.put(op.getCode(), factory);
    }

    private static void put(SdkNoticeCode notice, Factory factory) {
        PARSERS.put(notice.getCode(), factory);
    }

    /**
     * Deserialises the entire reply, error fields and all, into the given class by round-tripping
     * it through its JSON string.
     */
    private static Converter gson(final Class<?> clazz) {
        return response -> GsonUtil.getObject(response.toString(), clazz);
    }

    /**
     * Reads the reply's "datas" array as a list of the class; a missing array or a null result
     * from GsonUtil both give an empty list, so this converter never returns null.
     */
    private static Converter datas(final Class<?> clazz) {
        return response -> {
            JSONArray array = response.optJSONArray("datas");
            if (array == null) {
                return new ArrayList<>();
            }
            List<?> list = GsonUtil.getObjects(array.toString(), clazz);
            return list == null ? new ArrayList<>() : list;
        };
    }

    /** A Message from the reply's "data", with its body parsed. */
    public static Message toMessage(JSONObject json) {
        // Null input, as optJSONObject gives for a missing key, yields null.
        if (json == null) {
            return null;
        }
        Message message = GsonUtil.getObject(json.toString(), Message.class);
        // The body is parsed only when the Message lacks its parsed form but has the raw one; a
        // body that fails to parse is swallowed, leaving msgO null while the Message is still
        // returned.
        if (message != null && message.getMsgO() == null && message.getMsg() != null) {
            try {
                message.setMsgO(GsonUtil.getObjectForParser(message.getMsg(), Msg.class));
            } catch (Exception ignored) {
            }
        }
        return message;
    }

    /** The messages of a notice: its "datas" list, else its one "data". */
    private static List<Message> toMessages(JSONObject response) {
        // "datas" wins even when "data" is also present; entries that are not objects become null
        // in toMessage and are skipped.
        JSONArray datas = response.optJSONArray("datas");
        List<Message> messages = new ArrayList<>();
        if (datas != null) {
            for (int i = 0; i < datas.length(); i++) {
                Message message = toMessage(datas.optJSONObject(i));
                if (message != null) {
                    messages.add(message);
                }
            }
        } else {
            Message message = toMessage(response.optJSONObject("data"));
            if (message != null) {
                // The single-message case returns an immutable list; with neither key usable the
                // result is the empty, mutable ArrayList.
                messages = Collections.singletonList(message);
            }
        }
        return messages;
    }

    /**
     * Missing "cid" or "uid" keys become empty strings, while a null object gives null.
     */
    private static User user(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new User(json.optString("cid"), json.optString("uid"));
    }

    /**
     * A null array yields an empty list; a non-object entry adds a null User instead of being
     * skipped, so positions match the array.
     */
    private static List<User> users(JSONArray array) {
        List<User> users = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            users.add(user(array.optJSONObject(i)));
        }
        return users;
    }

    static {
        // session lists and paged messages
        Factory sessionParser = GetSessionCallbackParser::new;
        // The five session list requests share one parser type, and the constructor reference
        // still makes a new instance per lookup.
        put(SdkOpCode.kOPGetHomeSessionList, sessionParser);
        put(SdkOpCode.kOPGetPageSessionList, sessionParser);
        put(SdkOpCode.kOPGetHomeViewSessionList, sessionParser);
        put(SdkOpCode.kOPGetPageViewSessionList, sessionParser);
        put(SdkOpCode.kOPGetCustomerSessionList, sessionParser);
        Factory messageParser = GetPagedMessageParser::new;
        // The paged history requests, local and remote, single, group and system, all share
        // GetPagedMessageParser.
        put(SdkOpCode.kOPGetSingleMsg, messageParser);
        put(SdkOpCode.kOPGetSingleMsgByKind, messageParser);
        put(SdkOpCode.kOPGetLocalSingleMsg, messageParser);
        put(SdkOpCode.kOPGetGroupMsg, messageParser);
        put(SdkOpCode.kOPGetSysMsg, messageParser);

        // typed replies of the request clients
        put(SdkOpCode.kOPGetSdkInfo, () -> new ResultParser(gson(GetSdkInfoResult.class)));
        put(SdkOpCode.kOPLogin, () -> new ResultParser(gson(LoginResult.class)));
        // optString gives an empty string for a missing "appkey" and optInt gives 0 for a missing
        // "flag", so these small converters do not throw on absent keys.
        put(SdkOpCode.kOPGetAppKey, () -> new ResultParser(response -> response.optString("appkey")));
        put(SdkOpCode.kOPGetAppPush, () -> new ResultParser(response -> response.optInt("flag")));
        put(SdkOpCode.kOPGetCallId, () -> new ResultParser(response -> response.optString("channel_id")));
        put(SdkOpCode.kOPGetCorpConfig, () -> new ResultParser(gson(CorpConfig.class)));
        put(SdkOpCode.kOPGetNotificationConfig, () -> new ResultParser(gson(GetNotificationConfigResult.class)));
        put(SdkOpCode.kOPGetCheckInState, () -> new ResultParser(gson(GetAttendStateResult.class)));
        put(SdkOpCode.kOPGetUserOnlineStatus, () -> new ResultParser(datas(UserStatus.class)));
        put(SdkOpCode.kOPSendSingleMsg, () -> new ResultParser(gson(SendMsgResult.class)));
        // A reply without a "data" object makes toMessage return null, and onSuccess then receives
        // null.
        put(SdkOpCode.kOPGetSingleMsgByMsgid, () -> new ResultParser(response -> toMessage(response.optJSONObject("data"))));
        put(SdkOpCode.kOPGetSingleMsgReadStatus, () -> new ResultParser(gson(GetMsgReadStatusResult.class)));
        put(SdkOpCode.kOPGetOtherSessionList, () -> new ResultParser(datas(IMSession.class)));
        put(SdkOpCode.kOPSetSessionStatus, () -> new ResultParser(gson(SetSessionStatusResult.class)));
        put(SdkOpCode.kOPSearchSession, () -> new ResultParser(gson(RawSearchSessionResult.class)));
        put(SdkOpCode.kOPSearchAdvance, () -> new ResultParser(gson(RawSearchAdvanceSessionResult.class)));
        put(SdkOpCode.kOPGetGroupSquareByPage, () -> new ResultParser(gson(GroupSquareSearchAdvanceSessionResult.class)));
        put(SdkOpCode.kOPMsgAdvSearch, () -> new ResultParser(gson(RawMsgAdvanceSessionResult.class)));
        put(SdkOpCode.kOPSearchMsg, () -> new ResultParser(datas(SearchMsgItem.class)));

        // notices with their own parsers
        put(SdkNoticeCode.kNotiFailedSingleMsgStatus, NotifyFailedSingleMsgStatusParser::new);
        put(SdkNoticeCode.kNotiFailedGroupMsgStatus, NotifyFailedGroupMsgStatusParser::new);
        put(SdkNoticeCode.kNotiSessionChange, NotifySessionChangeParser::new);
        put(SdkNoticeCode.kSessionExtNoti, SessionExtNotifyParser::new);
        put(SdkNoticeCode.kNotiDataReceiveStatusReport, NotifyDataReceiveStatusParser::new);

        // notices handed to the NoticeHandlers
        put(SdkNoticeCode.kNotiSetGroupTopMsg, () -> new NoticeParser() {
            @Override
            void notice(JSONObject response) {
                // Each of these parsers fetches the NoticeHandler from the LibHandlerStub
                // singleton at delivery time instead of holding one.
                LibHandlerStub.getInstance().getNoticeHandler().onNotifySetGroupTopMsg(
                        GsonUtil.getObject(response.toString(), NotifySetGroupTopMsgResult.class));
            }
        });
        put(SdkNoticeCode.kNotiSetMsgEmojiReply, () -> new NoticeParser() {
            @Override
            void notice(JSONObject response) {
                LibHandlerStub.getInstance().getNoticeHandler().onNotifySetMsgEmojiReply(
                        GsonUtil.getObject(response.toString(), MsgEmojiReplyData.class));
            }
        });
        put(SdkNoticeCode.kNotiModGroupRelInfo, () -> new NoticeParser() {
            @Override
            void notice(JSONObject response) {
                LibHandlerStub.getInstance().getNoticeHandler().NotifyModGroupRelInfo(
                        GsonUtil.getObject(response.toString(), NotifyModGroupRelInfoResult.class));
            }
        });
        put(SdkNoticeCode.KNotiSetUserSelfGroupInfo, () -> new NoticeParser() {
            @Override
            void notice(JSONObject response) {
                LibHandlerStub.getInstance().getNoticeHandler().onNotifySetUserSelfGroupInfo(
                        GsonUtil.getObject(response.toString(), NotifySetUserSelfGroupInfoResult.class));
            }
        });
        put(SdkNoticeCode.kNotiGetDingMsgRemind, () -> new NoticeParser() {
            @Override
            void notice(JSONObject response) {
                // The same result object goes first to the NoticeHandler, then to WeaverIMClient.
                GetDingMsgResult result = GsonUtil.getObject(response.toString(), GetDingMsgResult.class);
                LibHandlerStub.getInstance().getNoticeHandler().getDingMsgResult(result);
                WeaverIMClient.getInstance().dispatchDing(result);
            }
        });
        put(SdkNoticeCode.kNotiSetGroupOnOff, () -> new NoticeParser() {
            @Override
            void notice(JSONObject response) {
                // Missing numeric keys default to 0 for group id, flag and on_off alike.
                LibHandlerStub.getInstance().getNoticeHandler().onGroupOnOff(
                        response.optLong("group_id"), response.optInt("flag"), response.optInt("on_off"));
            }
        });
        put(SdkNoticeCode.kNotiDestroyGroup, () -> new NoticeParser() {
            @Override
            void notice(JSONObject response) {
                LibHandlerStub.getInstance().getNoticeHandler().onGroupDestroyed(
                        response.optLong("group_id"), response.optLong("time"), user(response.optJSONObject("operator")));
            }
        });
        put(SdkNoticeCode.kNotiKickGroupMember, () -> new NoticeParser() {
            @Override
            void notice(JSONObject response) {
                // String.valueOf turns a missing "group" into the text "null" before it reaches
                // GsonUtil.
                LibHandlerStub.getInstance().getNoticeHandler().onPeopleBeKickGroup(
                        GsonUtil.getObject(String.valueOf(response.optJSONObject("group")), Group.class),
                        user(response.optJSONObject("operator")), users(response.optJSONArray("users")));
            }
        });
        put(SdkNoticeCode.kNotiInviteToGroup, () -> new NoticeParser() {
            @Override
            void notice(JSONObject response) {
                LibHandlerStub.getInstance().getNoticeHandler().onPeopleInvited(
                        GsonUtil.getObject(String.valueOf(response.optJSONObject("group")), Group.class),
                        user(response.optJSONObject("inviter")), users(response.optJSONArray("users")));
            }
        });
        put(SdkNoticeCode.kNotiExitGroup, () -> new NoticeParser() {
            @Override
            void notice(JSONObject response) {
                LibHandlerStub.getInstance().getNoticeHandler().onPeopleExitGroup(
                        GsonUtil.getObject(String.valueOf(response.optJSONObject("group")), Group.class),
                        user(response.optJSONObject("user")));
            }
        });
        put(SdkNoticeCode.kNotiGroupApplyReply, () -> new NoticeParser() {
            @Override
            void notice(JSONObject response) {
                LibHandlerStub.getInstance().getNoticeHandler().onGroupApplyReply(response.optLong("group_id"),
                        user(response.optJSONObject("deal")), user(response.optJSONObject("applicant")), response.optLong("time"));
            }
        });
        put(SdkNoticeCode.kNotiModifyGroupInfo, () -> new NoticeParser() {
            @Override
            void notice(JSONObject response) {
                // Only a notice carrying a "name" key is acted on; any other group-info change is
                // ignored here.
                if (response.has("name")) {
                    final long groupId = response.optLong("group_id");
                    final int type = response.optInt("type");
                    final String name = response.optString("name");
                    // The handler is read once now, so both asynchronous branches below report to
                    // the handler current when the notice arrived.
                    final NoticeHandler handler = LibHandlerStub.getInstance().getNoticeHandler();
                    // the group's info as it now stands (mask 0: name and members), then the name change
                    WeaverIMClient.getInstance().getGroupInfo(groupId).subscribe(info -> {
                        // On success the handler gets the fresh info before the name change; on
                        // failure only the name change is sent, so onGroupNameChanged fires in
                        // both cases.
                        handler.onGroupInfoChanged(info, 0);
                        handler.onGroupNameChanged(groupId, type, name);
                    }, e -> handler.onGroupNameChanged(groupId, type, name));
                }
            }
        });
        // Both pass-through notices share this parser and deliver only the sender and the content,
        // first to the NoticeHandler and then to WeaverIMClient.
        Factory transport = () -> new NoticeParser() {
            @Override
            void notice(JSONObject response) {
                User from = user(response.optJSONObject("from"));
                String content = response.optString("content");
                LibHandlerStub.getInstance().getNoticeHandler().onUserTransportReceived(from, content);
                WeaverIMClient.getInstance().dispatchTransport(from, content);
            }
        };
        put(SdkNoticeCode.kNotiTransportTech, transport);
        put(SdkNoticeCode.kNotiGroupTransportTech, transport);

        // notices for the client itself
        put(SdkNoticeCode.kNotiLogout, () -> new NoticeParser() {
            @Override
            void notice(JSONObject response) {
                // The payload is ignored; any logout notice reports DISCONNECTED.
                WeaverIMClient.getInstance().onConnectionStatusChanged(ConnectionStatus.DISCONNECTED);
            }
        });
        put(SdkNoticeCode.kNotiConnectLoginStatusReport, () -> new NoticeParser() {
            @Override
            void notice(JSONObject response) {
                // status: 0 disconnected, 1 connecting, 2 connected
                int status = response.optInt("status", -1);
                // Example: status 2 gives CONNECTED and 1 CONNECTING; 0, a missing status (read as
                // -1) or any other value gives DISCONNECTED.
                ConnectionStatus connectionStatus = status == 2 ? ConnectionStatus.CONNECTED
                        : status == 1 ? ConnectionStatus.CONNECTING : ConnectionStatus.DISCONNECTED;
                WeaverIMClient.getInstance().onConnectionStatusChanged(connectionStatus);
            }
        });
        // Single and group message notices share this parser; the list is dispatched even when
        // empty, for example when neither "datas" nor "data" yields a message.
        Factory newMessage = () -> new NoticeParser() {
            @Override
            void notice(JSONObject response) {
                WeaverIMClient.getInstance().dispatchNewMessages(toMessages(response));
            }
        };
        put(SdkNoticeCode.kNotiSendSingleMsg, newMessage);
        put(SdkNoticeCode.kNotiSendGroupMsg, newMessage);
        put(SdkNoticeCode.kNotiSysMsg, () -> new NoticeParser() {
            @Override
            void notice(JSONObject response) {
                // Same extraction as new messages, but delivered through the system message
                // dispatch.
                WeaverIMClient.getInstance().dispatchSystemMessages(toMessages(response));
            }
        });
        put(SdkNoticeCode.kNotiSendStrongRemindMsg, () -> new NoticeParser() {
            @Override
            void notice(JSONObject response) {
                // The whole notice is deserialised into the result and goes only to
                // WeaverIMClient, not to the NoticeHandler.
                WeaverIMClient.getInstance().dispatchStrongRemind(
                        GsonUtil.getObject(response.toString(), NotifySendStrongRemindMsgResult.class));
            }
        });
    }

    /**
     * Private, so the class is used only through its static members.
     */
    private ParserMap() {
    }

    /**
     * The parser of a reply or notice code; replies of other requests get the raw parser, unknown
     * notices null.
     */
    public static CallbackParser getParser(int opcode) {
        // A registered code always gets a new parser from its factory; the SdkOpCode check is a
        // linear scan over all constants and runs only when the table misses.
        Factory factory = PARSERS.get(opcode);
        if (factory != null) {
            return factory.create();
        }
        return SdkOpCode.fromCode(opcode) != null ? new ResultParser(null) : null;
    }
}
