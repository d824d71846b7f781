// Stands in for the native IM engine (library "imsdk"): answers each request op code of
// IMSdkEngine.AsyncRequest through SdkPlugin.onResponse, computed from the in-memory ImServer.
package standin.imengine;

import com.zalmevel.app.imlib.constant.SdkErrorCode;
import com.zalmevel.app.imlib.model.Msg;
import com.zalmevel.app.imlib.sdk.SdkNoticeCode;
import com.zalmevel.app.imlib.sdk.SdkOpCode;
import com.zalmevel.app.imlib.sdk.SdkPlugin;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.imlib.utils.MsgTypeS;
import com.zalmevel.app.util.cache.GsonUtil;

import standin.imengine.ImServer.DevRec;
import standin.imengine.ImServer.GroupRec;
import standin.imengine.ImServer.MemberRec;
import standin.imengine.ImServer.SessionRec;
import standin.imengine.ImServer.UserRec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The engine: one login user per process (the device), requests handled one at a time on the
 * engine's thread, replies and notices sent to the host plugin. Every reply carries the envelope
 * {"ret":{"ret":code,"msg":text}} (0 = success, codes of SdkErrorCode otherwise).
 */
public class ImEngine {

    public static final String VERSION = "imsdk-standin 1.0";
    private static final int PAGE_SIZE = 20;
    private static final int MAX_TOP_MSGS = 10;

    private static ImEngine instance;

    static synchronized ImEngine get() {
        if (instance == null) {
            instance = new ImEngine();
        }
        return instance;
    }

    /**
     * A new, empty server and engine. The host binding (plugin, config, device type) is kept, since
     * the app may have started the engine before a test resets it.
     */
    static synchronized void reset() {
        ImEngine old = instance;
        instance = null;
        if (old != null) {
            old.executor.shutdownNow();
            ImEngine fresh = get();
            fresh.plugin = old.plugin;
            fresh.config = old.config;
            fresh.devType = old.devType;
        }
    }

    /** Raised inside a handler to answer with an error code. */
    private static final class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final ImServer server = new ImServer();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "im-engine");
        thread.setDaemon(true);
        return thread;
    });

    private volatile SdkPlugin plugin;
    private JSONObject config = new JSONObject();
    private int devType = 1;
    private boolean sensitiveLog;
    private boolean showLog;
    private int netType;
    private boolean foreground = true;

    private JSONObject loginParams;
    private String paramsCid;
    private String paramsUid;
    /** Key of the logged-in user, null when logged out. */
    private String current;
    private String authToken;
    private String pendingExtends = "";

    private final Set<String> changedSessions = new LinkedHashSet<>();
    private final List<Object[]> notices = new ArrayList<>();
    private final Map<String, String> channelKeys = new LinkedHashMap<>();
    private final List<JSONObject> faqs = new ArrayList<>();
    private final Map<Long, CompletableFuture<Object[]>> httpCalls = new ConcurrentHashMap<>();
    private String imToken;
    private final Map<Integer, Integer> requestCounts = new ConcurrentHashMap<>();

    public ImServer server() {
        return server;
    }

    /** The logged-in user's key ("cid|uid"), or null. */
    public synchronized String loginUser() {
        synchronized (server) {
            return current;
        }
    }

    /** Whether the app last told the engine that it is in the foreground (OnAppStatusChange). */
    public boolean isAppInForeground() {
        synchronized (server) {
            return foreground;
        }
    }

    /** Waits until the engine handled everything asked of it so far. */
    public void awaitIdle() throws Exception {
        executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    // ================================================================ direct (synchronous) calls

    boolean init(SdkPlugin plugin, String sdkConfig) {
        if (plugin == null) {
            return false;
        }
        this.plugin = plugin;
        synchronized (server) {
            try {
                config = sdkConfig == null || sdkConfig.isEmpty() ? new JSONObject() : new JSONObject(sdkConfig);
            } catch (JSONException e) {
                return false;
            }
        }
        return true;
    }

    boolean unInit() {
        synchronized (server) {
            if (current != null) {
                deviceOffline(current);
                current = null;
            }
        }
        plugin = null;
        return true;
    }

    boolean setDevType(int type) {
        synchronized (server) {
            if (type <= 0) {
                return false;
            }
            devType = type;
            return true;
        }
    }

    boolean setSensitiveLog(long type) {
        sensitiveLog = type != 0;
        return true;
    }

    boolean onNetTypeChange(int type) {
        netType = type;
        return true;
    }

    boolean onAppStatusChange(int status) {
        synchronized (server) {
            foreground = status == 1;
            DevRec device = currentDevice();
            if (device != null) {
                device.status = foreground ? 1 : 2;
            }
        }
        return true;
    }

    boolean showLog(boolean show, long level) {
        showLog = show;
        return true;
    }

    String newCliMsgId() {
        return String.valueOf(server.nextId());
    }

    String maxMsgId() {
        synchronized (server) {
            long max = 0;
            for (JSONObject message : visibleMessages()) {
                max = Math.max(max, ImServer.id(message));
            }
            return String.valueOf(max);
        }
    }

    String minMsgId() {
        synchronized (server) {
            long min = 0;
            for (JSONObject message : visibleMessages()) {
                long id = ImServer.id(message);
                min = min == 0 ? id : Math.min(min, id);
            }
            return String.valueOf(min);
        }
    }

    /** The home sessions of the login user, as the kOPGetHomeSessionList reply. */
    String localHomeSession() {
        synchronized (server) {
            try {
                if (current == null) {
                    return error(SdkErrorCode.KLoginUserNotLogin, "not logged in").toString();
                }
                JSONObject reply = ok();
                reply.put("datas", sessionArray(sortedSessions(null)));
                reply.put("ver_read_flag", "0");
                return reply.toString();
            } catch (JSONException e) {
                return "{}";
            }
        }
    }

    boolean asyncRequest(final long reqId, final int opCode, final String json) {
        if (plugin == null) {
            return false;
        }
        requestCounts.merge(opCode, 1, Integer::sum);
        executor.execute(() -> handle(reqId, opCode, json));
        return true;
    }

    /** How many requests of the op code the app has made so far (to see that lookups are shared). */
    public int requestCount(SdkOpCode op) {
        Integer count = requestCounts.get(op.getCode());
        return count == null ? 0 : count;
    }

    // ================================================================ server-side actions of other users

    /** Another user (another device) sends a text message to a user; notices reach the login user. */
    public void sendFromUser(final String fromCid, final String fromUid, final String toCid, final String toUid,
            final String text) {
        fromOthers(() -> {
            server.user(fromCid, fromUid);
            server.user(toCid, toUid);
            JSONObject body = textBody(fromCid, fromUid, text);
            JSONObject message = storeSingle(fromCid, fromUid, toCid, toUid, String.valueOf(server.nextId()),
                    1, body, "", subTitleOf(body));
            announce(message);
        });
    }

    /**
     * Another user sends a message of the given body (type, dt, ...) to a user; the sender fields are filled in.
     * The message's kind is the body's "kind" (taken out of the body), else its type.
     */
    public void sendBodyFromUser(final String fromCid, final String fromUid, final String toCid, final String toUid,
            final String bodyJson) {
        fromOthers(() -> {
            JSONObject body = new JSONObject(bodyJson);
            int kind = body.optInt("kind", body.optInt("type", 1));
            body.remove("kind");
            body.put("scid", fromCid);
            body.put("suid", fromUid);
            learnNames(Collections.singletonList(ImServer.key(fromCid, fromUid)));
            body.put("sname", server.user(fromCid, fromUid).name);
            server.user(toCid, toUid);
            announce(storeSingle(fromCid, fromUid, toCid, toUid, String.valueOf(server.nextId()),
                    kind, body, "", subTitleOf(body)));
        });
    }

    /** The op codes the engine was asked, in order. */
    public final List<Integer> handledOps = Collections.synchronizedList(new ArrayList<Integer>());

    /** A member reads every message of a group. */
    public void readFromMember(final long groupId, final String cid, final String uid) {
        executor.execute(() -> {
            synchronized (server) {
                GroupRec group = server.groups.get(groupId);
                for (JSONObject message : group == null ? new ArrayList<JSONObject>() : group.messages) {
                    Set<String> readers = group.readers.get(message.optString("ser_msgid"));
                    if (readers == null) {
                        readers = new HashSet<>();
                        group.readers.put(message.optString("ser_msgid"), readers);
                    }
                    readers.add(ImServer.key(cid, uid));
                }
            }
        });
    }

    /** Another member sends a text message to a group. */
    public void sendFromMember(final long groupId, final String fromCid, final String fromUid, final String text) {
        fromOthers(() -> {
            GroupRec group = server.groups.get(groupId);
            if (group != null && group.members.containsKey(ImServer.key(fromCid, fromUid))) {
                JSONObject body = textBody(fromCid, fromUid, text);
                JSONObject message = storeGroup(group, fromCid, fromUid, String.valueOf(server.nextId()), 1,
                        body, subTitleOf(body));
                announce(message);
            }
        });
    }

    /** Another member sets an emoji reply on a group message. */
    public void emojiReplyFromMember(final long groupId, final String cid, final String uid, final String msgId,
            final String emoji) {
        executor.execute(() -> {
            synchronized (server) {
                try {
                    GroupRec group = server.groups.get(groupId);
                    JSONObject message = group == null || !group.members.containsKey(ImServer.key(cid, uid))
                            ? null : findGroupMsg(group, msgId);
                    if (message != null) {
                        emojiReply(message, ImServer.key(cid, uid), emoji, 1);
                        noticeEmojiReply(new JSONObject().put("session_type", 2).put("group_id", groupId), message);
                    }
                } catch (Fail | JSONException ignored) {
                }
            }
            flush();
        });
    }

    /** Another user sends a pass-through message to a user. */
    public void transportFromUser(final String fromCid, final String fromUid, final String toCid, final String toUid,
            final String content) {
        fromOthers(() -> {
            transport(ImServer.key(fromCid, fromUid), ImServer.key(toCid, toUid), content,
                    SdkNoticeCode.kNotiTransportTech, 0);
        });
    }

    /** Another user sends a strong remind (its body msg) to a user; the login user among them is told at once. */
    public void strongRemindFromUser(final String fromCid, final String fromUid, final String toCid, final String toUid,
            final String msg) {
        fromOthers(() -> {
            server.strongReminds.put(String.valueOf(server.nextId()), new JSONObject().put("msg", msg));
            if (ImServer.key(toCid, toUid).equals(current)) {
                notice(SdkNoticeCode.kNotiSendStrongRemindMsg, new JSONObject().put("op_type", 0)
                        .put("user", ImServer.userJson(fromCid, fromUid)).put("msg", msg));
            }
        });
    }

    /** Another user sends a strong remind as the app's send request (level, sname, title, id, msg, sessions) makes it. */
    public void strongRemindRequestFromUser(final String fromCid, final String fromUid, final JSONObject req) {
        fromOthers(() -> remind(ImServer.key(fromCid, fromUid), req));
    }

    /**
     * A system group (seeded with putSysGroup) sends a system message (title, content, task id) to a
     * user; the login user among them is told at once. Unknown groups send nothing.
     */
    public void sysMessageToUser(final long sysGroup, final String toCid, final String toUid, final String taskId,
            final String title, final String content) {
        fromOthers(() -> {
            if (server.sysGroups.containsKey(sysGroup)) {
                JSONObject body = new JSONObject().put("type", "1")
                        .put("td", new JSONObject().put("txt", new JSONObject().put("v", title)))
                        .put("dt", new JSONArray().put(new JSONObject().put("txt", new JSONObject().put("v", content))))
                        .put("sys", new JSONObject().put("group", String.valueOf(sysGroup)));
                String id = String.valueOf(server.nextId());
                JSONObject message = new JSONObject().put("ser_msgid", id).put("cli_msgid", id)
                        .put("to_cid", toCid).put("to_uid", toUid).put("msgtime", ImServer.now())
                        .put("task_id", taskId).put("msg", body.toString());
                String key = ImServer.key(toCid, toUid);
                List<JSONObject> received = server.sysMessages.get(key);
                if (received == null) {
                    received = new ArrayList<>();
                    server.sysMessages.put(key, received);
                }
                received.add(message);
                if (key.equals(current)) {
                    notice(SdkNoticeCode.kNotiSysMsg, new JSONObject().put("datas", new JSONArray().put(message)));
                }
            }
        });
    }

    /** The owner destroys a group; its members (the login user among them) are told. */
    public void destroyFromOwner(final long groupId, final String cid, final String uid) {
        fromOthers(() -> {
            GroupRec group = server.groups.get(groupId);
            MemberRec owner = group == null ? null : group.members.get(ImServer.key(cid, uid));
            if (owner != null && owner.role == 3 && group.state == 0) {
                group.state = 1;
                if (group.members.containsKey(current)) {
                    notice(SdkNoticeCode.kNotiDestroyGroup, new JSONObject().put("group_id", groupId)
                            .put("time", ImServer.now()).put("operator", ImServer.userJson(cid, uid)));
                }
            }
        });
    }

    /** An owner or admin removes a member from a group; the members before the removal (the login user among them) are told. */
    public void kickFromAdmin(final long groupId, final String adminCid, final String adminUid, final String cid,
            final String uid) {
        fromOthers(() -> {
            GroupRec group = server.groups.get(groupId);
            MemberRec admin = group == null ? null : group.members.get(ImServer.key(adminCid, adminUid));
            MemberRec target = group == null ? null : group.members.get(ImServer.key(cid, uid));
            if (admin != null && isAdmin(admin) && target != null && target.role < admin.role) {
                boolean told = group.members.containsKey(current);
                group.members.remove(ImServer.key(cid, uid));
                if (told) {
                    notice(SdkNoticeCode.kNotiKickGroupMember, new JSONObject()
                            .put("group", new JSONObject().put("group_id", groupId).put("name", group.name))
                            .put("operator", ImServer.userJson(adminCid, adminUid))
                            .put("users", new JSONArray().put(ImServer.userJson(cid, uid))));
                }
            }
        });
    }

    /** Another user's action: runs on the engine's thread, then what it told the login user is sent. */
    private void fromOthers(Action action) {
        executor.execute(() -> {
            synchronized (server) {
                try {
                    action.run();
                } catch (JSONException ignored) {
                }
            }
            flush();
        });
    }

    private interface Action {
        void run() throws JSONException;
    }

    /** An owner or admin turns a group switch (the on_off bit of the flag, e.g. 13 secret) on or off; its members are told. */
    public void groupOnOffFromAdmin(final long groupId, final String adminCid, final String adminUid, final int flag,
            final int onOff) {
        fromOthers(() -> {
            GroupRec group = server.groups.get(groupId);
            MemberRec admin = group == null ? null : group.members.get(ImServer.key(adminCid, adminUid));
            if (admin != null && isAdmin(admin) && group.state == 0) {
                group.onOff = onOff == 1 ? group.onOff | (1 << (flag - 1)) : group.onOff & ~(1 << (flag - 1));
                if (group.members.containsKey(current)) {
                    notice(SdkNoticeCode.kNotiSetGroupOnOff, new JSONObject().put("group_id", groupId)
                            .put("flag", flag).put("on_off", onOff));
                }
            }
        });
    }

    /** A member renames a group; its members (the login user among them) are told. */
    public void renameFromMember(final long groupId, final String cid, final String uid, final String name) {
        fromOthers(() -> {
            GroupRec group = server.groups.get(groupId);
            if (group != null && group.state == 0 && group.members.containsKey(ImServer.key(cid, uid))) {
                group.name = name;
                if (group.members.containsKey(current)) {
                    sessionChanged(current, ImServer.groupSessionKey(groupId)); // the session row carries the name
                    notice(SdkNoticeCode.kNotiModifyGroupInfo, new JSONObject().put("group_id", groupId)
                            .put("type", group.type).put("name", name));
                }
            }
        });
    }

    /** A member pins (pin) or unpins a group message; its members (the login user among them) are told. */
    public void pinFromMember(final long groupId, final String cid, final String uid, final String msgId, final boolean pin) {
        executor.execute(() -> {
            synchronized (server) {
                try {
                    GroupRec group = server.groups.get(groupId);
                    MemberRec member = group == null || group.state != 0 ? null : group.members.get(ImServer.key(cid, uid));
                    if (member != null) {
                        setTopMsg(group, member, msgId, pin ? 1 : 2);
                        if (group.members.containsKey(current)) {
                            notice(SdkNoticeCode.kNotiSetGroupTopMsg, new JSONObject().put("group_id", groupId)
                                    .put("msgid", msgId).put("type", pin ? 1 : 2).put("user", ImServer.userJson(cid, uid)));
                        }
                    }
                } catch (Fail | JSONException ignored) {
                }
            }
            flush();
        });
    }

    /**
     * An owner or admin sets a topic group's status (its ext "status", 2 ended); its members are told
     * (notice 213, emask 1: the ext changed) with the group's name, type and ext as they now stand.
     */
    public void topicStatusFromAdmin(final long groupId, final String adminCid, final String adminUid, final int status) {
        fromOthers(() -> {
            GroupRec group = server.groups.get(groupId);
            MemberRec admin = group == null ? null : group.members.get(ImServer.key(adminCid, adminUid));
            if (admin != null && isAdmin(admin) && group.state == 0) {
                group.ext.put("status", status);
                if (group.members.containsKey(current)) {
                    notice(SdkNoticeCode.kNotiModGroupRelInfo, new JSONObject().put("group_id", groupId)
                            .put("mask", 0).put("emask", 1).put("data", new JSONObject().put("groupinfo",
                                    new JSONObject().put("gt_id", group.gtId).put("name", group.name)
                                            .put("ext", new JSONObject(group.ext.toString())))));
                }
            }
        });
    }

    /** The login user, on another device, sets his own remark for a group; the login user is told. */
    public void remarkFromOtherDevice(final long groupId, final String remark) {
        fromOthers(() -> {
            GroupRec group = server.groups.get(groupId);
            MemberRec me = group == null || current == null ? null : group.members.get(current);
            if (me != null) {
                me.remark = remark;
                notice(SdkNoticeCode.KNotiSetUserSelfGroupInfo, new JSONObject().put("group_id", groupId)
                        .put("user", ImServer.userJson(me.cid, me.uid)).put("info", new JSONObject().put("remark", remark)));
            }
        });
    }

    /** A member invites a user into a group; the members (the login user among them) are told. */
    public void inviteFromMember(final long groupId, final String cid, final String uid, final String inviteeCid,
            final String inviteeUid) {
        fromOthers(() -> {
            GroupRec group = server.groups.get(groupId);
            MemberRec inviter = group == null ? null : group.members.get(ImServer.key(cid, uid));
            if (inviter != null && group.state == 0 && (!group.bit(5) || isAdmin(inviter))
                    && join(group, inviteeCid, inviteeUid, cid, uid)) {
                notice(SdkNoticeCode.kNotiInviteToGroup, new JSONObject()
                        .put("group", new JSONObject().put("group_id", groupId).put("name", group.name))
                        .put("inviter", ImServer.userJson(cid, uid))
                        .put("users", new JSONArray().put(ImServer.userJson(inviteeCid, inviteeUid))));
            }
        });
    }

    /** An owner or admin lets a user who asked to join into a group; the members (the login user among them) are told. */
    public void admitFromAdmin(final long groupId, final String adminCid, final String adminUid, final String cid,
            final String uid) {
        fromOthers(() -> {
            GroupRec group = server.groups.get(groupId);
            MemberRec admin = group == null ? null : group.members.get(ImServer.key(adminCid, adminUid));
            if (admin != null && isAdmin(admin) && group.state == 0 && join(group, cid, uid, adminCid, adminUid)) {
                notice(SdkNoticeCode.kNotiGroupApplyReply, new JSONObject().put("group_id", groupId)
                        .put("deal", ImServer.userJson(adminCid, adminUid)).put("applicant", ImServer.userJson(cid, uid))
                        .put("time", ImServer.now()));
            }
        });
    }

    /** Adds a user, not yet in the group, as a member; whether the login user (now) is in the group to be told. */
    private boolean join(GroupRec group, String cid, String uid, String byCid, String byUid) {
        if (group.members.containsKey(ImServer.key(cid, uid)) || group.members.size() >= group.maxNum) {
            return false;
        }
        server.user(cid, uid);
        ImServer.addMember(group, cid, uid, 0, byCid, byUid);
        server.groupSession(ImServer.key(cid, uid), group);
        return group.members.containsKey(current);
    }

    /** A member other than the owner leaves a group; the members who stay (the login user among them) are told. */
    public void exitFromMember(final long groupId, final String cid, final String uid) {
        fromOthers(() -> {
            GroupRec group = server.groups.get(groupId);
            MemberRec member = group == null ? null : group.members.get(ImServer.key(cid, uid));
            if (member != null && member.role != 3 && group.state == 0) {
                group.members.remove(ImServer.key(cid, uid));
                if (group.members.containsKey(current)) {
                    notice(SdkNoticeCode.kNotiExitGroup, new JSONObject()
                            .put("group", new JSONObject().put("group_id", groupId).put("name", group.name))
                            .put("user", ImServer.userJson(cid, uid)));
                }
            }
        });
    }

    /**
     * A member dings (必达) a group message: the message gets a ding of a new id (its body's "tk"), and the
     * members (the login user among them) are told with the dinged message body and its source message id.
     */
    public void dingFromMember(final long groupId, final String cid, final String uid, final String msgId) {
        fromOthers(() -> {
            GroupRec group = server.groups.get(groupId);
            JSONObject message = group == null || group.state != 0
                    || !group.members.containsKey(ImServer.key(cid, uid)) ? null : findGroupMsg(group, msgId);
            if (message != null) {
                JSONObject body = new JSONObject(message.optString("msg"))
                        .put("tk", new JSONObject().put("id", String.valueOf(server.nextId())));
                message.put("msg", body.toString());
                if (group.members.containsKey(current)) {
                    notice(SdkNoticeCode.kNotiGetDingMsgRemind, new JSONObject().put("msg", body.toString())
                            .put("source", new JSONArray().put(new JSONObject()
                                    .put("msgid", message.optString("ser_msgid")).put("group_id", groupId))));
                }
            }
        });
    }

    /** The chat's line in the message list that the other user's client (this app) sends with its message. */
    private static String subTitleOf(JSONObject body) {
        Msg msg = GsonUtil.getObject(body.toString(), Msg.class);
        String text = IMUtils.getRichSubTitle(msg);
        return text.isEmpty() ? MsgTypeS.getTypeString(msg) : text;
    }

    private JSONObject textBody(String cid, String uid, String text) throws JSONException {
        learnNames(Collections.singletonList(ImServer.key(cid, uid)));
        UserRec sender = server.user(cid, uid);
        JSONObject body = new JSONObject();
        body.put("type", "1");
        body.put("scid", cid);
        body.put("suid", uid);
        body.put("sname", sender.name);
        JSONObject txt = new JSONObject();
        txt.put("v", text);
        JSONObject part = new JSONObject();
        part.put("txt", txt);
        body.put("dt", new JSONArray().put(part));
        return body;
    }

    // ================================================================ request handling

    private void handle(long reqId, int opCode, String json) {
        handledOps.add(opCode);
        JSONObject reply;
        synchronized (server) {
            changedSessions.clear();
            try {
                JSONObject request = json == null || json.trim().isEmpty() ? new JSONObject() : new JSONObject(json);
                reply = dispatch(opCode, request);
            } catch (Fail fail) {
                reply = error(fail.code, fail.getMessage());
            } catch (JSONException e) {
                reply = error(SdkErrorCode.KParserError, "bad request: " + e.getMessage());
            } catch (RuntimeException e) {
                reply = error(SdkErrorCode.KServerInnerError, String.valueOf(e));
            }
            queueSessionChanges();
        }
        deliver(String.format(Locale.ENGLISH, "{\"reqid\":\"%d\",\"opcode\":\"%d\"}", reqId, opCode), reply);
        flush();
    }

    private void deliver(String key, JSONObject body) {
        SdkPlugin host = plugin;
        if (host != null) {
            host.onResponse(key, body.toString(), "");
        }
    }

    /** Sends the notices queued while handling, after the reply. */
    private void flush() {
        List<Object[]> pending;
        synchronized (server) {
            queueSessionChanges();
            pending = new ArrayList<>(notices);
            notices.clear();
        }
        for (Object[] notice : pending) {
            deliver(String.format(Locale.ENGLISH, "{\"reqid\":\"-1\",\"opcode\":\"%d\"}", (Integer) notice[0]),
                    (JSONObject) notice[1]);
        }
    }

    private void notice(SdkNoticeCode code, JSONObject body) {
        notices.add(new Object[]{code.getCode(), body});
    }

    /** One session-change notice with the login user's sessions changed by the request. */
    private void queueSessionChanges() {
        if (changedSessions.isEmpty() || current == null) {
            changedSessions.clear();
            return;
        }
        JSONArray datas = new JSONArray();
        LinkedHashMap<String, SessionRec> mine = server.sessionsOf(current);
        for (String key : changedSessions) {
            SessionRec session = key.startsWith("o:") ? otherTeamSession(key.substring(2)) : mine.get(key);
            if (session != null && !session.deleted) {
                datas.put(sessionJson(key, session));
            }
        }
        changedSessions.clear();
        if (datas.length() > 0) {
            try {
                notice(SdkNoticeCode.kNotiSessionChange, new JSONObject().put("datas", datas));
            } catch (JSONException ignored) {
            }
        }
    }

    private void sessionChanged(String userKey, String sessionKey) {
        List<String> account = current == null ? null : server.identities.get(current);
        if (userKey.equals(current)) {
            changedSessions.add(sessionKey);
        } else if (account != null && account.contains(userKey)) {
            // a session of another team of the login user's account: that team's entry (type 8) changed
            changedSessions.add("o:" + userKey);
        }
    }

    private JSONObject dispatch(int opCode, JSONObject req) throws Fail, JSONException {
        SdkOpCode op = SdkOpCode.fromCode(opCode);
        if (op == null) {
            throw new Fail(SdkErrorCode.KServerNoSupport, "unknown op " + opCode);
        }
        switch (op) {
            case kOPGetSdkInfo:
                return sdkInfo();
            case kOPSetLoginParams:
                return setLoginParams(req);
            case kOPLogin:
                return login(req);
            case kOPUpdateExtends:
                return updateExtends(req);
            default:
                break;
        }
        if (current == null) {
            throw new Fail(SdkErrorCode.KLoginUserNotLogin, "not logged in");
        }
        switch (op) {
            case kOPLogout: return logout();
            case kOPGetAppKey: return appKey();
            case kOPSetOtherDevOffline: return otherDeviceOffline(req);
            case kOPSetStatusChange: return statusChange(req);
            case kOPSetAppPush: me().appPush = req.optInt("flag"); return ok();
            case kOPGetAppPush: return ok().put("flag", me().appPush);
            case kOPGetUserOnlineStatus: return onlineStatus(req);
            case kOPGetCheckInState: return attendState(req);
            case kOPGetUserInfo: return userInfo(req);
            case kOPGetUserIdentityList: return userIdentities(req);
            case kOPGetRobotInfo: return robotInfo(req);
            case kOPGetWorkCondition: return workConditions(req);
            case kOPGetCorpConfig: return corpConfig(req);
            case kOPGetNotificationConfig: return notificationConfig(req);
            case kOPSetNotificationConfig: return setNotificationConfig(req);
            case kOPTransportTech: return transportTech(req);
            case kOPGroupTransportTech: return groupTransportTech(req);
            case kOPGetCallId: return ok().put("channel_id", "ch" + server.nextId());
            case kOPGetAvCallKey: return avCallKey(req);
            case kOPUploadAvCallReport: return avCallReport(req);
            case kOPSendStrongRemindMsg: return strongRemind(req);
            case kOPCancelStrongRemindMsg: return cancelStrongRemind(req);
            case kOPSendSingleMsg: return sendSingle(req);
            case kOPGetSingleMsgByMsgid: return singleMsgById(req);
            case kOPGetSingleMsg:
            case kOPGetSingleMsgByKind:
            case kOPGetLocalSingleMsg: return history(req);
            case kOPSetSingleMsgReadStatus: return setSingleRead(req);
            case kOPGetSingleMsgReadStatus: return singleReadStatus(req);
            case kOPSaveFailedSingleMsg: return saveFailed(req);
            case kOPDeleteSavedFailedSingleMsg: return removeFailed(req);
            case kOPRestartSendSingleMsg: return resendFailed(req);
            case kOPCancleSendSingleMsg: return removeFailed(req);
            case kOPClearLocalHistorySingleMsg: return clearHistory(req);
            case kOPSendGroupMsg: return sendGroup(req);
            case kOPSetGroupMsgReadStatus: return setGroupRead(req);
            case kOPGetGroupMsgReadStatusPage: return groupReadStatusPage(req);
            case kOPGetGroupMsg: return groupHistory(req);
            case kOPGetSysMsg: return sysHistory(req);
            case kOPEditMsg: return editMsg(req);
            case kOPDelMsg: return delMsgs(req);
            case kOPSetGroupTopMsg: return setGroupTopMsg(req);
            case kOPSyncGroupTopMsg: return syncGroupTopMsg(req);
            case kOPSetMsgRelGroup: return msgRelGroup(req);
            case kOPAddEntityShare: return addEntityShare(req);
            case kOPSetMsgEmojiReply: return setMsgEmojiReply(req);
            case kOPGetMsgEmojiReply: return getMsgEmojiReply(req);
            case kOPGetHomeSessionList: return sessionPage(null, null, Integer.MAX_VALUE, "datas");
            case kOPGetPageSessionList:
                return sessionPage(null, req.optString("last_msgid"), req.optInt("page_size", PAGE_SIZE), "datas");
            case kOPGetHomeViewSessionList:
                return sessionPage(req.optInt("view"), null, Integer.MAX_VALUE, "datas");
            case kOPGetPageViewSessionList:
                return sessionPage(req.optInt("view"), req.optString("last_msg_id"), req.optInt("page_size", PAGE_SIZE), "datas");
            case kOPGetCustomerSessionList: return sessionPage(3, null, Integer.MAX_VALUE, "datas");
            case kOPGetOtherSessionList: return otherTeamSessions();
            case kOPSetSessionStatus: return setSessionStatus(req);
            case kOPDeleteSession: return deleteSession(req);
            case kOPSearchSession:
            case kOPSearchAdvance: return searchSessions(req);
            case kOPGetGroupSquareByPage: return groupSquare(req);
            case kOPMsgAdvSearch: return msgAdvSearch(req);
            case kOPSearchMsg: return searchMsg(req);
            case kOPGetSession: return getSession(req);
            case kOPGetSysGroups: return sysGroups(req);
            case kOPGetThirdSysGroups: return ok().put("datas", new JSONArray(server.thirdSysGroups));
            case kOPGetChatShareGroupList: return chatShareGroups(req);
            case kOPGetGroupInfo: return groupInfo(req);
            case kOPGetGroupMemberList: return groupMembers(req);
            case kOPIsGroupMember: return isGroupMember(req);
            case kOPKickGroupMember: return kick(req);
            case kOPInviteToGroup: return invite(req);
            case kOPCreateGroup: return createGroup(req);
            case kOPSetGroupAnonymous: return anonymous(req);
            case kOPGetGroupIdentityList: group(req.optLong("group_id")); return ok().put("datas", new JSONArray());
            case kOPGetDeletedFiles: return deletedFiles(req);
            case kOPGetLink: return link(req);
            case kOPExecMenuItem: return execMenuItem(req);
            case kOPGetXiaoeFaq: return xiaoeFaq(req);
            case kOPEntityQuickCheckAgain: return entityCheck(req);
            case kOPGetCustomGroupTypes: return ok().put("datas", new JSONArray(server.customGroupTypes));
            case kOPCheckChatLimit: return chatLimit(req);
            default:
                throw new Fail(SdkErrorCode.KServerNoSupport, "op not handled: " + op);
        }
    }

    // ================================================================ envelope and lookups

    private static JSONObject ok() {
        return error(0, "");
    }

    private static JSONObject error(int code, String msg) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("ret", new JSONObject().put("ret", code).put("msg", msg == null ? "" : msg));
        } catch (JSONException ignored) {
        }
        return reply;
    }

    private UserRec me() {
        String[] parts = current.split("\\|", 2);
        return server.user(parts[0], parts[1]);
    }

    private String myCid() {
        return me().cid;
    }

    private String myUid() {
        return me().uid;
    }

    private DevRec currentDevice() {
        if (current == null) {
            return null;
        }
        SdkPlugin host = plugin;
        String imei = host == null || host.getMobilePhoneImei() == null ? "" : host.getMobilePhoneImei();
        return me().devices.get(devType + "|" + imei);
    }

    private void deviceOffline(String userKey) {
        String[] parts = userKey.split("\\|", 2);
        UserRec user = server.user(parts[0], parts[1]);
        DevRec device = user.devices.get(devType + "|" + imei());
        if (device != null) {
            device.online = false;
        }
    }

    private String imei() {
        SdkPlugin host = plugin;
        String imei = host == null ? null : host.getMobilePhoneImei();
        return imei == null ? "" : imei;
    }

    private static String cidOf(JSONObject user) {
        return user == null ? "" : user.optString("cid");
    }

    private static String uidOf(JSONObject user) {
        return user == null ? "" : user.optString("uid");
    }

    private JSONObject peer(JSONObject req) throws Fail {
        JSONObject user = req.optJSONObject("user");
        if (user == null || cidOf(user).isEmpty() || uidOf(user).isEmpty()) {
            throw new Fail(SdkErrorCode.KNoUidAndCid, "no user");
        }
        return user;
    }

    private GroupRec group(long groupId) throws Fail {
        GroupRec group = server.groups.get(groupId);
        if (group == null) {
            throw new Fail(SdkErrorCode.KGroupInfoNotExist, "no group " + groupId);
        }
        if (group.state == 1) {
            throw new Fail(SdkErrorCode.KGroupDestoryed, "group destroyed");
        }
        return group;
    }

    private MemberRec member(GroupRec group) throws Fail {
        MemberRec member = group.members.get(current);
        if (member == null) {
            throw new Fail(SdkErrorCode.KGroupNotGroupUser, "not a member");
        }
        return member;
    }

    private static boolean isAdmin(MemberRec member) {
        return member.role == 2 || member.role == 3;
    }

    private static List<JSONObject> usersOf(JSONObject req) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray users = req.optJSONArray("users");
        if (users != null) {
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.optJSONObject(i);
                if (user != null && !cidOf(user).isEmpty() && !uidOf(user).isEmpty()) {
                    list.add(user);
                }
            }
        }
        return list;
    }

    private static Set<String> strings(JSONArray array) {
        Set<String> set = new LinkedHashSet<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                set.add(array.optString(i));
            }
        }
        return set;
    }

    // ================================================================ sdk, login, devices

    private JSONObject sdkInfo() throws JSONException {
        return ok().put("version", VERSION).put("devtype", devType).put("basepath", config.optString("basepath"))
                .put("papihost", config.optString("papihost")).put("loglevel", config.optInt("loglevel"))
                .put("sensitivelog", sensitiveLog ? 1 : 0).put("net_type", netType).put("show_log", showLog ? 1 : 0);
    }

    private JSONObject setLoginParams(JSONObject req) throws Fail {
        String cid = req.optString("cid");
        String uid = req.optString("uid");
        if (cid.isEmpty() || uid.isEmpty()) {
            throw new Fail(SdkErrorCode.KParamError, "cid and uid are needed");
        }
        String key = ImServer.key(cid, uid);
        if (current != null && !current.equals(key)) {
            deviceOffline(current);
            current = null;
            authToken = null;
        }
        loginParams = req;
        paramsCid = cid;
        paramsUid = uid;
        return ok();
    }

    private JSONObject login(JSONObject req) throws Fail, JSONException {
        if (paramsCid == null) {
            throw new Fail(SdkErrorCode.KLoginUserNotLogin, "login parameters not set");
        }
        if (loginParams.optJSONObject("token") == null) {
            throw new Fail(SdkErrorCode.KLoginTokenError, "no token request");
        }
        fetchToken(loginParams.optJSONObject("token"));
        UserRec user = server.user(paramsCid, paramsUid);
        String imei = imei();
        int warning = 0;
        for (DevRec other : user.devices.values()) {
            if (other.online && other.dev == devType && !other.imei.equals(imei)) {
                warning = 1;
            }
        }
        DevRec device = user.devices.get(devType + "|" + imei);
        if (device == null) {
            device = new DevRec();
            device.dev = devType;
            device.imei = imei;
            user.devices.put(devType + "|" + imei, device);
        }
        device.online = true;
        device.status = foreground ? 1 : 2;
        device.loginTime = ImServer.now();
        String ext = req.optString("extends");
        device.ext = ext.isEmpty() ? pendingExtends : ext;
        current = ImServer.key(paramsCid, paramsUid);
        authToken = UUID.randomUUID().toString().replace("-", "");
        learnNames(Collections.singletonList(current));
        JSONObject reply = ok();
        reply.put("user", ImServer.userJson(user.cid, user.uid));
        reply.put("name", user.name);
        reply.put("sys_id", user.sysId);
        reply.put("auth_token", authToken);
        reply.put("warning", warning);
        reply.put("im_third_session", 0);
        reply.put("func_onoff", server.funcOnOff);
        reply.put("msg_h5", 1);
        notice(SdkNoticeCode.kNotiConnectLoginStatusReport, new JSONObject().put("status", 2));
        return reply;
    }

    /**
     * Fetches the IM token as the token request of the login parameters says, through the host's
     * HTTP (SdkPlugin.httpPost, answered by OnHttpResponse with the body as its text); the server
     * must answer 200 with data.token. A URL without a server address (none set yet) is not fetched.
     */
    private void fetchToken(JSONObject token) throws Fail {
        String url = token.optString("url");
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return;
        }
        Object[] answer;
        try {
            answer = hostPost(url, token.optString("body"), token.optString("header"));
        } catch (Exception e) {
            throw new Fail(SdkErrorCode.KLoginTokenError, "token request failed: " + e.getMessage());
        }
        String value = "";
        try {
            JSONObject data = new JSONObject((String) answer[2]).optJSONObject("data");
            value = data == null ? "" : data.optString("token");
        } catch (JSONException | RuntimeException ignored) {
        }
        if ((Integer) answer[1] != 0 || (Long) answer[0] != 200L || value.isEmpty()) {
            throw new Fail(SdkErrorCode.KLoginTokenError, "token refused (HTTP " + answer[0] + ")");
        }
        imToken = value;
    }

    /** A POST through the host's HTTP (SdkPlugin.httpPost): its answer {status, error code, body or error}. */
    private Object[] hostPost(String url, String body, String header) throws Exception {
        long id = server.nextId();
        CompletableFuture<Object[]> call = new CompletableFuture<>();
        httpCalls.put(id, call);
        try {
            SdkPlugin host = plugin;
            if (host == null || !host.httpPost(id, url, body.getBytes(StandardCharsets.UTF_8), header, 30)) {
                throw new IllegalStateException("the host carries no HTTP");
            }
            return call.get(30, TimeUnit.SECONDS);
        } finally {
            httpCalls.remove(id);
        }
    }

    /**
     * Gives the users ("cid|uid") the IM server knows no name of the names and departments the app
     * server's directory has (its employee look-up, /api/hrm/employee/getById, asked with the login's
     * session header, as the token is). Users it does not name keep none. Every name the engine gives (user
     * info, session rows, the login reply, a new group's name, a message's sender) is taken after this.
     */
    private void learnNames(Iterable<String> userKeys) {
        JSONObject token = loginParams == null ? null : loginParams.optJSONObject("token");
        String papiHost = loginParams == null ? "" : loginParams.optString("papihost");
        JSONArray ids = new JSONArray();
        for (String key : userKeys) {
            if (server.users.get(key) == null || server.users.get(key).name.isEmpty()) {
                ids.put(key.split("\\|", 2)[1]);
            }
        }
        if (token == null || !papiHost.startsWith("http") || ids.length() == 0) {
            return;
        }
        try {
            Object[] answer = hostPost(papiHost + "/api/hrm/employee/getById",
                    new JSONObject().put("ids", ids).toString(), token.optString("header"));
            JSONObject data = new JSONObject((String) answer[2]).optJSONObject("data");
            JSONArray list = data == null ? null : data.optJSONArray("userList");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject employee = list.getJSONObject(i);
                for (String key : userKeys) {
                    String[] id = key.split("\\|", 2);
                    if (id[1].equals(employee.optString("id"))) {
                        server.nameUser(id[0], id[1], employee.optString("name"), employee.optString("department"));
                    }
                }
            }
        } catch (Exception ignored) {
            // no directory to ask: the users stay unnamed
        }
    }

    /** The host's answer to an HTTP request the engine made (status, error code, body or error). */
    boolean onHttpResponse(long callbackId, long httpCode, int errorCode, String errorInfo) {
        CompletableFuture<Object[]> call = httpCalls.get(callbackId);
        return call != null && call.complete(new Object[]{httpCode, errorCode, errorInfo == null ? "" : errorInfo});
    }

    /** The IM token fetched at the last login (null when none was fetched). */
    public String imToken() {
        synchronized (server) {
            return imToken;
        }
    }

    /** The device descriptor ("extends") of the login user's device, or null when logged out. */
    public String deviceExtends() {
        synchronized (server) {
            DevRec device = currentDevice();
            return device == null ? null : device.ext;
        }
    }

    /** The network type the app last told the engine (OnNetTypeChange). */
    public int netType() {
        return netType;
    }

    private JSONObject updateExtends(JSONObject req) {
        String ext = req.optString("extends");
        DevRec device = currentDevice();
        if (device != null) {
            device.ext = ext;
        } else {
            pendingExtends = ext;
        }
        return ok();
    }

    private JSONObject logout() throws JSONException {
        deviceOffline(current);
        current = null;
        authToken = null;
        notice(SdkNoticeCode.kNotiConnectLoginStatusReport, new JSONObject().put("status", 0));
        return ok();
    }

    private JSONObject appKey() throws JSONException {
        String cid = myCid();
        JSONObject corp = corp(cid);
        if (!corp.has("appkey")) {
            corp.put("appkey", UUID.randomUUID().toString().replace("-", ""));
        }
        return ok().put("appkey", corp.getString("appkey"));
    }

    private JSONObject corp(String cid) {
        JSONObject corp = server.corpConfigs.get(cid);
        if (corp == null) {
            corp = new JSONObject();
            server.corpConfigs.put(cid, corp);
        }
        return corp;
    }

    private JSONObject otherDeviceOffline(JSONObject req) throws Fail {
        int dev = req.optInt("dev");
        String imei = req.optString("imei");
        String mine = imei();
        for (DevRec device : me().devices.values()) {
            boolean same = device.dev == devType && device.imei.equals(mine);
            if (device.online && !same && device.dev == dev && (imei.isEmpty() || imei.equals(device.imei))) {
                device.online = false;
                return ok();
            }
        }
        throw new Fail(SdkErrorCode.KDataIsNotExist, "no such device online");
    }

    private JSONObject statusChange(JSONObject req) throws Fail {
        DevRec device = currentDevice();
        if (device == null) {
            throw new Fail(SdkErrorCode.KUserStatusError, "device not logged in");
        }
        device.status = (int) req.optLong("status");
        return ok();
    }

    // ================================================================ users

    private JSONObject onlineStatus(JSONObject req) throws JSONException {
        JSONArray datas = new JSONArray();
        for (JSONObject u : usersOf(req)) {
            JSONArray devs = new JSONArray();
            UserRec user = server.findUser(cidOf(u), uidOf(u));
            if (user != null) {
                for (DevRec device : user.devices.values()) {
                    if (device.online) {
                        devs.put(new JSONObject().put("dev", device.dev).put("status", device.status)
                                .put("logintime", device.loginTime).put("imei", device.imei));
                    }
                }
            }
            datas.put(new JSONObject().put("user", ImServer.userJson(cidOf(u), uidOf(u))).put("dev_infos", devs));
        }
        return ok().put("datas", datas);
    }

    private JSONObject attendState(JSONObject req) throws JSONException {
        JSONArray datas = new JSONArray();
        for (JSONObject u : usersOf(req)) {
            UserRec user = server.findUser(cidOf(u), uidOf(u));
            datas.put(new JSONObject().put("user", ImServer.userJson(cidOf(u), uidOf(u)))
                    .put("state", user == null ? 0 : user.attendState));
        }
        return ok().put("datas", datas);
    }

    private JSONObject userDetail(UserRec user) throws JSONException {
        return new JSONObject().put("user", ImServer.userJson(user.cid, user.uid)).put("account", user.uid)
                .put("name", user.name).put("pinyin", user.pinyin).put("mobile", user.mobile).put("email", user.email)
                .put("head_pic", user.headPic).put("work_state", user.workState).put("sysId", user.sysId)
                .put("type", user.type).put("state", 0).put("gcid", user.cid).put("department", user.department);
    }

    private JSONObject userInfo(JSONObject req) throws JSONException {
        List<String> keys = new ArrayList<>();
        for (JSONObject u : usersOf(req)) {
            keys.add(ImServer.key(cidOf(u), uidOf(u)));
        }
        learnNames(keys);
        JSONArray datas = new JSONArray();
        for (JSONObject u : usersOf(req)) {
            UserRec user = server.findUser(cidOf(u), uidOf(u));
            if (user != null) {
                datas.put(userDetail(user));
            }
        }
        return ok().put("datas", datas);
    }

    private JSONObject userIdentities(JSONObject req) throws Fail, JSONException {
        GroupRec group = group(ImServer.parseLong(req.optString("group_id")));
        JSONArray datas = new JSONArray();
        for (JSONObject u : usersOf(req)) {
            if (group.members.containsKey(ImServer.key(cidOf(u), uidOf(u)))) {
                datas.put(new JSONObject().put("user", ImServer.userJson(cidOf(u), uidOf(u)))
                        .put("ids", new JSONArray()).put("identityInfos", new JSONArray()));
            }
        }
        return ok().put("datas", datas);
    }

    private JSONObject robotInfo(JSONObject req) throws Fail, JSONException {
        UserRec user = server.findUser(req.optString("cid"), req.optString("uid"));
        if (user == null || !user.robot) {
            throw new Fail(SdkErrorCode.KNotFound, "no such robot");
        }
        JSONArray datas = new JSONArray().put(new JSONObject().put("status", 1).put("flag_mask", 0).put("name", user.name));
        return ok().put("data", new JSONObject().put("datas", datas)).put("datas", datas);
    }

    private JSONObject workConditions(JSONObject req) throws JSONException {
        Set<String> uids = strings(req.optJSONArray("uids"));
        JSONArray datas = new JSONArray();
        for (UserRec user : server.users.values()) {
            if (uids.contains(user.uid) && user.cid.equals(myCid())) {
                datas.put(new JSONObject().put("uid", user.uid).put("work_state", user.workState));
            }
        }
        return ok().put("datas", datas);
    }

    private JSONObject corpConfig(JSONObject req) throws JSONException {
        String cid = req.optString("cid", myCid());
        JSONObject config = new JSONObject(corp(cid).toString());
        config.remove("appkey");
        return ok().put("cid", cid).put("mask", req.optInt("mask")).put("config", config);
    }

    private JSONObject notificationConfig(JSONObject req) throws Fail, JSONException {
        JSONObject u = req.optJSONObject("user");
        UserRec user = u == null ? me() : server.findUser(cidOf(u), uidOf(u));
        if (user == null) {
            throw new Fail(SdkErrorCode.KDBUserNotExist, "no such user");
        }
        return ok().put("user", ImServer.userJson(user.cid, user.uid)).put("mask", req.optInt("mask"))
                .put("config", new JSONObject(user.notificationConfig.toString()));
    }

    private JSONObject setNotificationConfig(JSONObject req) throws JSONException {
        JSONObject config = me().notificationConfig;
        Iterator<String> keys = req.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            config.put(key, req.get(key));
        }
        return ok();
    }

    // ================================================================ pass-through and calls

    private void transport(String fromKey, String toKey, String content, SdkNoticeCode code, long groupId)
            throws JSONException {
        String[] from = fromKey.split("\\|", 2);
        JSONObject item = new JSONObject().put("from", ImServer.userJson(from[0], from[1])).put("content", content)
                .put("time", ImServer.now());
        if (groupId != 0) {
            item.put("group_id", groupId);
        }
        List<JSONObject> inbox = server.transports.get(toKey);
        if (inbox == null) {
            inbox = new ArrayList<>();
            server.transports.put(toKey, inbox);
        }
        inbox.add(item);
        if (toKey.equals(current) && !fromKey.equals(current)) {
            notice(code, new JSONObject(item.toString()));
        }
    }

    private JSONObject transportTech(JSONObject req) throws Fail, JSONException {
        List<JSONObject> users = usersOf(req);
        if (users.isEmpty()) {
            throw new Fail(SdkErrorCode.KNoUidAndCid, "no users");
        }
        for (JSONObject u : users) {
            if (server.findUser(cidOf(u), uidOf(u)) == null) {
                // data no one can receive: the engine reports it (data receive status, type 1 =
                // pass-through to users) with the failure code
                notice(SdkNoticeCode.kNotiDataReceiveStatusReport, new JSONObject().put("type", 1)
                        .put("failed_code", SdkErrorCode.KDBUserNotExist)
                        .put("msg", "no such user " + cidOf(u) + "/" + uidOf(u)));
                continue;
            }
            transport(current, ImServer.key(cidOf(u), uidOf(u)), req.optString("content"),
                    SdkNoticeCode.kNotiTransportTech, 0);
        }
        return ok();
    }

    private JSONObject groupTransportTech(JSONObject req) throws Fail, JSONException {
        GroupRec group = group(req.optLong("group_id"));
        member(group);
        for (String key : group.members.keySet()) {
            if (!key.equals(current)) {
                transport(current, key, req.optString("content"), SdkNoticeCode.kNotiGroupTransportTech, group.id);
            }
        }
        return ok();
    }

    private JSONObject avCallKey(JSONObject req) throws Fail, JSONException {
        String channel = req.optString("channel_id");
        if (channel.isEmpty()) {
            throw new Fail(SdkErrorCode.KParamError, "no channel");
        }
        String key = channelKeys.get(channel);
        if (key == null) {
            key = UUID.randomUUID().toString().replace("-", "");
            channelKeys.put(channel, key);
        }
        server.callReports.add(req);
        JSONObject data = new JSONObject().put("channelKey", key).put("ipList", new JSONArray())
                .put("mode", req.optInt("media_type")).put("verifyDomainName", "").put("whetherPrivate", "0");
        return ok().put("data", data);
    }

    private JSONObject avCallReport(JSONObject req) throws Fail {
        if (req.optString("channel_id").isEmpty()) {
            throw new Fail(SdkErrorCode.KParamError, "no channel");
        }
        server.callReports.add(req);
        return ok();
    }

    private JSONObject strongRemind(JSONObject req) throws Fail, JSONException {
        String id = req.optString("id");
        if (id.isEmpty()) {
            throw new Fail(SdkErrorCode.KParamError, "no id");
        }
        server.strongReminds.put(id, req);
        remind(current, req);
        return ok();
    }

    /**
     * Hands a strong remind (the send request: level, sname, title, id, msg, sessions) to each user
     * session: a notice of op_type level whose body carries msg as content and the sender's name and
     * title as push texts; the login user among them is told at once.
     */
    private void remind(String fromKey, JSONObject req) throws JSONException {
        String[] from = fromKey.split("\\|", 2);
        JSONObject push = new JSONObject().put("t", new JSONObject().put("v", req.optString("sname")))
                .put("d", new JSONObject().put("id18n", req.optString("id")).put("v", req.optString("title")));
        String msg = new JSONObject().put("dt", new JSONArray().put(new JSONObject()
                .put("content", req.optString("msg")).put("push", push))).toString();
        JSONArray sessions = req.optJSONArray("sessions");
        for (int i = 0; sessions != null && i < sessions.length(); i++) {
            JSONObject session = sessions.getJSONObject(i);
            String toKey = ImServer.key(cidOf(session), uidOf(session));
            JSONObject notice = new JSONObject().put("op_type", req.optInt("level"))
                    .put("user", ImServer.userJson(from[0], from[1])).put("msg", msg);
            server.remindsTo.computeIfAbsent(toKey, k -> new ArrayList<>()).add(notice);
            if (toKey.equals(current) && !fromKey.equals(current)) {
                notice(SdkNoticeCode.kNotiSendStrongRemindMsg, new JSONObject(notice.toString()));
            }
        }
    }

    private JSONObject cancelStrongRemind(JSONObject req) throws Fail {
        if (server.strongReminds.remove(req.optString("id")) == null) {
            throw new Fail(SdkErrorCode.KDataIsNotExist, "no such remind");
        }
        return ok();
    }

    // ================================================================ single messages

    private JSONObject message(String fromCid, String fromUid, String toCid, String toUid, long groupId, int groupType,
            String cliMsgId, int kind, String msg, String token) throws JSONException {
        long ser = server.nextId();
        return new JSONObject().put("from_cid", fromCid).put("from_uid", fromUid).put("to_cid", toCid)
                .put("to_uid", toUid).put("cli_msgid", cliMsgId).put("ser_msgid", String.valueOf(ser))
                .put("cli_msg_status", 0).put("msg", msg).put("msgtime", ImServer.now()).put("kind", kind)
                .put("secret_token", token == null ? "" : token).put("read_status", false).put("group_id", groupId)
                .put("groupType", groupType).put("version", 0);
    }

    /** Stores a single message and updates both users' sessions; returns the stored message. */
    private JSONObject storeSingle(String fromCid, String fromUid, String toCid, String toUid, String cliMsgId, int kind,
            Object body, String token, String subTitle) throws JSONException {
        String fromKey = ImServer.key(fromCid, fromUid);
        String toKey = ImServer.key(toCid, toUid);
        List<JSONObject> conversation = server.conversation(fromKey, toKey);
        for (JSONObject existing : conversation) {
            if (cliMsgId.equals(existing.optString("cli_msgid")) && fromCid.equals(existing.optString("from_cid"))
                    && fromUid.equals(existing.optString("from_uid"))) {
                return existing;
            }
        }
        String msg = body.toString();
        JSONObject message = message(fromCid, fromUid, toCid, toUid, 0, 0, cliMsgId, kind, msg, token);
        conversation.add(message);
        boolean secret = token != null && !token.isEmpty();
        long id = ImServer.id(message);
        SessionRec mine = server.singleSession(fromKey, toCid, toUid, secret);
        touch(mine, id, msg, subTitle);
        sessionChanged(fromKey, ImServer.singleSessionKey(toCid, toUid, secret));
        if (!toKey.equals(fromKey)) {
            SessionRec theirs = server.singleSession(toKey, fromCid, fromUid, secret);
            touch(theirs, id, msg, subTitle);
            theirs.unread++;
            theirs.readFlag = 0;
            sessionChanged(toKey, ImServer.singleSessionKey(fromCid, fromUid, secret));
        }
        return message;
    }

    private static void touch(SessionRec session, long id, String msg, String subTitle) {
        session.lastMsgId = id;
        session.lastMsg = msg;
        session.subTitle = subTitle == null ? "" : subTitle;
        session.updateTm = ImServer.now();
        session.deleted = false;
    }

    /** Tells the login user of a message that reached them from someone else. */
    private void announce(JSONObject message) throws JSONException {
        if (current == null || (myCid().equals(message.optString("from_cid")) && myUid().equals(message.optString("from_uid")))) {
            return;
        }
        long groupId = message.optLong("group_id");
        if (groupId != 0) {
            GroupRec group = server.groups.get(groupId);
            if (group != null && group.members.containsKey(current)) {
                notice(SdkNoticeCode.kNotiSendGroupMsg, new JSONObject().put("data", new JSONObject(message.toString())));
            }
        } else if (myCid().equals(message.optString("to_cid")) && myUid().equals(message.optString("to_uid"))) {
            notice(SdkNoticeCode.kNotiSendSingleMsg, new JSONObject().put("data", new JSONObject(message.toString())));
        }
    }

    private JSONObject sendSingle(JSONObject req) throws Fail, JSONException {
        JSONObject to = peer(req);
        String cli = req.optString("cli_msgid");
        String msg = req.optString("msg");
        if (cli.isEmpty() || msg.isEmpty()) {
            throw new Fail(SdkErrorCode.KParamError, "cli_msgid and msg are needed");
        }
        String token = req.optString("secret_token");
        if (!token.isEmpty() && !token.equals(authToken)) {
            throw new Fail(SdkErrorCode.KUserIdentifyExpired, "secret token not valid");
        }
        if (server.findUser(cidOf(to), uidOf(to)) == null) {
            // the failed message is also reported as such (failed single message status)
            JSONObject failedMessage = new JSONObject().put("from_cid", myCid()).put("from_uid", myUid())
                    .put("to_cid", cidOf(to)).put("to_uid", uidOf(to)).put("cli_msgid", cli).put("ser_msgid", cli)
                    .put("msg", msg).put("kind", req.optInt("kind")).put("msgtime", ImServer.now())
                    .put("cli_msg_status", 3);
            notice(SdkNoticeCode.kNotiFailedSingleMsgStatus, new JSONObject().put("failed_datas", new JSONArray().put(failedMessage)));
            throw new Fail(SdkErrorCode.KDBUserNotExist, "no such user " + cidOf(to) + "/" + uidOf(to));
        }
        JSONObject message = storeSingle(myCid(), myUid(), cidOf(to), uidOf(to), cli, req.optInt("kind"), msg, token,
                req.optString("sub_title"));
        server.failedOf(current, ImServer.singleSessionKey(cidOf(to), uidOf(to), !token.isEmpty())).remove(cli);
        announce(message);
        return ok().put("cli_msgid", cli).put("ser_msgid", message.getString("ser_msgid"))
                .put("msgtime", message.getLong("msgtime"));
    }

    /** The login user's messages with a peer (secret or not), after any clearing. */
    private List<JSONObject> visibleSingle(String peerCid, String peerUid, boolean secret) {
        String peerKey = ImServer.key(peerCid, peerUid);
        SessionRec session = server.sessionsOf(current).get(ImServer.singleSessionKey(peerCid, peerUid, secret));
        long cleared = session == null ? 0 : session.clearedBefore;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject message : server.conversation(current, peerKey)) {
            boolean isSecret = !message.optString("secret_token").isEmpty();
            if (isSecret == secret && ImServer.id(message) > cleared) {
                list.add(message);
            }
        }
        return list;
    }

    private List<JSONObject> visibleMessages() {
        List<JSONObject> list = new ArrayList<>();
        if (current == null) {
            return list;
        }
        for (Map.Entry<String, List<JSONObject>> entry : server.singleMessages.entrySet()) {
            String[] pair = entry.getKey().split("#", 2);
            if (pair[0].equals(current) || pair[1].equals(current)) {
                list.addAll(entry.getValue());
            }
        }
        for (GroupRec group : server.groups.values()) {
            if (group.members.containsKey(current)) {
                list.addAll(group.messages);
            }
        }
        return list;
    }

    private JSONObject findSingle(JSONObject peer, String msgId) {
        for (JSONObject message : server.conversation(current, ImServer.key(cidOf(peer), uidOf(peer)))) {
            if (msgId.equals(message.optString("ser_msgid")) || msgId.equals(message.optString("cli_msgid"))) {
                return message;
            }
        }
        return null;
    }

    private JSONObject singleMsgById(JSONObject req) throws Fail, JSONException {
        JSONObject peer = peer(req);
        JSONObject message = findSingle(peer, req.optString("msgid"));
        if (message == null) {
            throw new Fail(SdkErrorCode.KDataIsNotExist, "no such message");
        }
        return ok().put("data", new JSONObject(message.toString()));
    }

    /**
     * One page of history, newest first: ids below cond.start (none = from the newest) and above
     * cond.end (none = to the oldest), at most count (20 when unset); kind 0 = all kinds.
     * end_flag 1 while older messages remain, 0 on the last page. Saved failed messages of the
     * page's range come in failed_datas (their client id in ser_msgid).
     */
    private JSONObject history(JSONObject req) throws Fail, JSONException {
        JSONObject peer = peer(req);
        boolean secret = !req.optString("secret_token").isEmpty();
        return historyPage(req, visibleSingle(cidOf(peer), uidOf(peer), secret),
                server.failedOf(current, ImServer.singleSessionKey(cidOf(peer), uidOf(peer), secret)).values(),
                new JSONObject().put("session_type", secret ? 9 : 1).put("cid", cidOf(peer)).put("uid", uidOf(peer)));
    }

    /** A page of the given messages as history describes it; source names the chat for emoji replies. */
    private JSONObject historyPage(JSONObject req, Iterable<JSONObject> messages, Iterable<JSONObject> failed,
                                   JSONObject source) throws JSONException {
        JSONObject cond = req.optJSONObject("cond");
        long start = cond == null ? 0 : ImServer.parseLong(cond.optString("start"));
        long end = cond == null ? 0 : ImServer.parseLong(cond.optString("end"));
        int count = req.optInt("count") > 0 ? req.optInt("count") : PAGE_SIZE;
        int kind = req.optInt("kind");
        List<JSONObject> matching = new ArrayList<>();
        for (JSONObject message : messages) {
            long id = ImServer.id(message);
            if ((start == 0 || id < start) && id > end && (kind == 0 || message.optInt("kind") == kind)) {
                matching.add(message);
            }
        }
        Collections.sort(matching, (x, y) -> Long.compare(ImServer.id(y), ImServer.id(x)));
        boolean more = matching.size() > count;
        List<JSONObject> page = more ? matching.subList(0, count) : matching;
        long lower = more ? ImServer.id(page.get(page.size() - 1)) : end;
        JSONArray datas = new JSONArray();
        for (JSONObject message : page) {
            JSONObject copy = new JSONObject(message.toString());
            JSONObject replies = message.optJSONObject("emoji_reply");
            if (replies != null && replies.length() > 0) {
                // a message with emoji replies names its chat; kOPGetMsgEmojiReply gives the replies
                copy.put("emojiReplyMsgSource", new JSONObject(source.toString()));
            }
            datas.put(copy);
        }
        JSONArray failedDatas = new JSONArray();
        for (JSONObject message : failed) {
            long id = ImServer.id(message);
            if ((start == 0 || id < start) && id > lower) {
                failedDatas.put(new JSONObject(message.toString()));
            }
        }
        return ok().put("datas", datas).put("failed_datas", failedDatas).put("sending_datas", new JSONArray())
                .put("end_flag", more ? 1 : 0);
    }

    private JSONObject setSingleRead(JSONObject req) throws Fail {
        JSONObject peer = peer(req);
        Set<String> ids = strings(req.optJSONArray("msgids"));
        int[] read = new int[2];
        for (JSONObject message : server.conversation(current, ImServer.key(cidOf(peer), uidOf(peer)))) {
            boolean toMe = myCid().equals(message.optString("to_cid")) && myUid().equals(message.optString("to_uid"));
            boolean listed = ids.contains(message.optString("ser_msgid")) || ids.contains(message.optString("cli_msgid"));
            if (toMe && listed && !message.optBoolean("read_status")) {
                try {
                    message.put("read_status", true);
                    if (req.optInt("flag", 1) == 2) {
                        message.put("state", 1);
                    }
                } catch (JSONException ignored) {
                }
                read[message.optString("secret_token").isEmpty() ? 0 : 1]++;
            }
        }
        for (int i = 0; i < 2; i++) {
            String key = ImServer.singleSessionKey(cidOf(peer), uidOf(peer), i == 1);
            SessionRec session = server.sessionsOf(current).get(key);
            if (session != null && read[i] > 0) {
                session.unread = Math.max(0, session.unread - read[i]);
                session.readFlag = session.unread == 0 ? 1 : 0;
                sessionChanged(current, key);
            }
        }
        return ok();
    }

    private JSONObject singleReadStatus(JSONObject req) throws Fail, JSONException {
        JSONObject peer = peer(req);
        JSONArray datas = new JSONArray();
        for (String id : strings(req.optJSONArray("msgids"))) {
            JSONObject message = findSingle(peer, id);
            if (message != null) {
                datas.put(new JSONObject().put("msgid", id).put("read_status", message.optBoolean("read_status")));
            }
        }
        return ok().put("datas", datas);
    }

    private JSONObject saveFailed(JSONObject req) throws Fail, JSONException {
        JSONObject peer = peer(req);
        String cli = req.optString("cli_msgid");
        if (cli.isEmpty() || req.optString("msg").isEmpty()) {
            throw new Fail(SdkErrorCode.KParamError, "cli_msgid and msg are needed");
        }
        JSONObject message = new JSONObject().put("from_cid", myCid()).put("from_uid", myUid())
                .put("to_cid", cidOf(peer)).put("to_uid", uidOf(peer)).put("cli_msgid", cli).put("ser_msgid", cli)
                .put("msg", req.optString("msg")).put("kind", req.optInt("kind"))
                .put("msgtime", req.optLong("msgtime", ImServer.now())).put("cli_msg_status", 3);
        server.failedOf(current, ImServer.singleSessionKey(cidOf(peer), uidOf(peer), false)).put(cli, message);
        sessionExt(cidOf(peer), uidOf(peer), false, message);
        return ok();
    }

    /**
     * Tells the host that a single chat's session ext changed: the (latest) failed message kept for
     * it (msg_id, msg_tm in seconds, sort_id, msg_data = the message), or none when message is null.
     */
    private void sessionExt(String peerCid, String peerUid, boolean secret, JSONObject message) throws JSONException {
        JSONObject session = new JSONObject().put("session_type", secret ? 9 : 1)
                .put("user", ImServer.userJson(peerCid, peerUid)).put("group_id", 0)
                .put("session_id", ImServer.singleSessionKey(peerCid, peerUid, secret));
        JSONObject ext = new JSONObject().put("msg_id", "").put("msg_tm", "").put("sort_id", "").put("msg_data", "")
                .put("draft_data", "").put("draft_tm", 0);
        if (message != null) {
            ext.put("msg_id", message.optString("cli_msgid")).put("msg_tm", String.valueOf(message.optLong("msgtime")))
                    .put("sort_id", message.optString("cli_msgid")).put("msg_data", message.toString());
        }
        notice(SdkNoticeCode.kSessionExtNoti, new JSONObject().put("datas",
                new JSONArray().put(new JSONObject().put("session", session).put("session_ext", ext))));
    }

    private JSONObject takeFailed(JSONObject req) throws Fail {
        JSONObject peer = peer(req);
        String cli = req.optString("cli_msgid");
        for (boolean secret : new boolean[]{false, true}) {
            LinkedHashMap<String, JSONObject> kept = server.failedOf(current,
                    ImServer.singleSessionKey(cidOf(peer), uidOf(peer), secret));
            JSONObject message = kept.remove(cli);
            if (message != null) {
                JSONObject latest = null;
                for (JSONObject other : kept.values()) {
                    latest = other;
                }
                try {
                    sessionExt(cidOf(peer), uidOf(peer), secret, latest);
                } catch (JSONException ignored) {
                }
                return message;
            }
        }
        throw new Fail(SdkErrorCode.KDataIsNotExist, "no such failed message");
    }

    private JSONObject removeFailed(JSONObject req) throws Fail {
        takeFailed(req);
        return ok();
    }

    private JSONObject resendFailed(JSONObject req) throws Fail, JSONException {
        JSONObject failedMessage = takeFailed(req);
        JSONObject peer = peer(req);
        JSONObject message = storeSingle(myCid(), myUid(), cidOf(peer), uidOf(peer),
                failedMessage.getString("cli_msgid"), failedMessage.optInt("kind"), failedMessage.getString("msg"), "", "");
        announce(message);
        return ok().put("cli_msgid", message.getString("cli_msgid")).put("ser_msgid", message.getString("ser_msgid"))
                .put("msgtime", message.getLong("msgtime"));
    }

    private JSONObject clearHistory(JSONObject req) throws Fail {
        JSONObject peer = peer(req);
        for (boolean secret : new boolean[]{false, true}) {
            String key = ImServer.singleSessionKey(cidOf(peer), uidOf(peer), secret);
            SessionRec session = server.sessionsOf(current).get(key);
            if (session != null) {
                session.clearedBefore = server.lastId();
                session.lastMsg = "";
                session.unread = 0;
                session.readFlag = 1;
                sessionChanged(current, key);
            }
            server.failedOf(current, key).clear();
        }
        return ok();
    }

    // ================================================================ group messages, any-target ops

    private JSONObject storeGroup(GroupRec group, String fromCid, String fromUid, String cli, int kind, Object body,
            String subTitle) throws JSONException {
        for (JSONObject existing : group.messages) {
            if (cli.equals(existing.optString("cli_msgid")) && fromUid.equals(existing.optString("from_uid"))
                    && fromCid.equals(existing.optString("from_cid"))) {
                return existing;
            }
        }
        String msg = body.toString();
        JSONObject message = message(fromCid, fromUid, "", "", group.id, group.type, cli, kind, msg, "");
        group.messages.add(message);
        String fromKey = ImServer.key(fromCid, fromUid);
        long id = ImServer.id(message);
        for (String key : group.members.keySet()) {
            SessionRec session = server.groupSession(key, group);
            touch(session, id, msg, subTitle);
            if (!key.equals(fromKey)) {
                session.unread++;
                session.readFlag = 0;
            }
            sessionChanged(key, ImServer.groupSessionKey(group.id));
        }
        return message;
    }

    private JSONObject sendGroup(JSONObject req) throws Fail, JSONException {
        GroupRec group = group(req.optLong("group_id"));
        MemberRec me = member(group);
        String cli = req.optString("cli_msgid");
        String msg = req.optString("msg");
        if (group.bit(8) && !isAdmin(me)) {
            // the refused message is also reported as such (failed group message status)
            JSONObject failedMessage = new JSONObject().put("from_cid", myCid()).put("from_uid", myUid())
                    .put("group_id", group.id).put("groupType", group.type).put("cli_msgid", cli).put("ser_msgid", cli)
                    .put("msg", msg).put("kind", req.optInt("kind")).put("msgtime", ImServer.now())
                    .put("cli_msg_status", 3);
            // kept for the sender (the client saves no failed group messages): group history pages bring it
            server.failedOf(current, ImServer.groupSessionKey(group.id)).put(cli, failedMessage);
            notice(SdkNoticeCode.kNotiFailedGroupMsgStatus, new JSONObject().put("failed_datas", new JSONArray().put(failedMessage)));
            throw new Fail(SdkErrorCode.KNoPermission, "the group is muted");
        }
        if (cli.isEmpty() || msg.isEmpty()) {
            throw new Fail(SdkErrorCode.KParamError, "cli_msgid and msg are needed");
        }
        JSONObject message = storeGroup(group, myCid(), myUid(), cli, req.optInt("kind"), msg, req.optString("sub_title"));
        server.failedOf(current, ImServer.groupSessionKey(group.id)).remove(cli);
        return ok().put("cli_msgid", cli).put("ser_msgid", message.getString("ser_msgid"))
                .put("msgtime", message.getLong("msgtime"));
    }

    private JSONObject findGroupMsg(GroupRec group, String msgId) {
        for (JSONObject message : group.messages) {
            if (msgId.equals(message.optString("ser_msgid")) || msgId.equals(message.optString("cli_msgid"))) {
                return message;
            }
        }
        return null;
    }

    /** One page of a group's history, paged as history() pages a single chat (refused messages in failed_datas). */
    private JSONObject groupHistory(JSONObject req) throws Fail, JSONException {
        GroupRec group = group(req.optLong("group_id"));
        member(group);
        return historyPage(req, group.messages, server.failedOf(current, ImServer.groupSessionKey(group.id)).values(),
                new JSONObject().put("session_type", group.type == 1 ? 7 : 2).put("group_id", group.id));
    }

    /** One page of the system messages the login user received from the system group sys_group, paged as history() pages a chat. */
    private JSONObject sysHistory(JSONObject req) throws JSONException {
        String group = String.valueOf(req.optLong("sys_group"));
        List<JSONObject> received = new ArrayList<>();
        List<JSONObject> all = server.sysMessages.get(current);
        for (JSONObject message : all == null ? Collections.<JSONObject>emptyList() : all) {
            JSONObject sys = new JSONObject(message.getString("msg")).optJSONObject("sys");
            if (sys != null && group.equals(sys.optString("group"))) {
                received.add(message);
            }
        }
        return historyPage(req, received, Collections.<JSONObject>emptyList(),
                new JSONObject().put("session_type", 4).put("sys_group", group));
    }

    private JSONObject setGroupRead(JSONObject req) throws Fail {
        GroupRec group = group(req.optLong("group_id"));
        member(group);
        int read = 0;
        for (String id : strings(req.optJSONArray("msgids"))) {
            JSONObject message = findGroupMsg(group, id);
            if (message == null || (myCid().equals(message.optString("from_cid")) && myUid().equals(message.optString("from_uid")))) {
                continue;
            }
            String ser = message.optString("ser_msgid");
            Set<String> readers = group.readers.get(ser);
            if (readers == null) {
                readers = new HashSet<>();
                group.readers.put(ser, readers);
            }
            if (readers.add(current)) {
                read++;
            }
        }
        SessionRec session = server.sessionsOf(current).get(ImServer.groupSessionKey(group.id));
        if (session != null && read > 0) {
            session.unread = Math.max(0, session.unread - read);
            session.readFlag = session.unread == 0 ? 1 : 0;
            sessionChanged(current, ImServer.groupSessionKey(group.id));
        }
        return ok();
    }

    private JSONObject groupReadStatusPage(JSONObject req) throws Fail, JSONException {
        GroupRec group = group(req.optLong("group_id"));
        member(group);
        JSONObject message = findGroupMsg(group, req.optString("msgid"));
        if (message == null) {
            throw new Fail(SdkErrorCode.KDataIsNotExist, "no such message");
        }
        String senderKey = ImServer.key(message.optString("from_cid"), message.optString("from_uid"));
        Set<String> readers = group.readers.get(message.optString("ser_msgid"));
        List<JSONObject> read = new ArrayList<>();
        List<JSONObject> unread = new ArrayList<>();
        for (MemberRec member : group.members.values()) {
            String key = ImServer.key(member.cid, member.uid);
            if (key.equals(senderKey)) {
                continue;
            }
            boolean hasRead = readers != null && readers.contains(key);
            JSONObject status = new JSONObject().put("user", ImServer.userJson(member.cid, member.uid)).put("team", "")
                    .put("status", hasRead ? 1 : 0).put("time", hasRead ? message.optLong("msgtime") : 0);
            (hasRead ? read : unread).add(status);
        }
        List<JSONObject> list = req.optInt("ptype") == 1 ? read : unread;
        int size = req.optInt("size");
        int page = Math.max(1, req.optInt("page"));
        int from = size <= 0 ? 0 : Math.min(list.size(), (page - 1) * size);
        int to = size <= 0 ? list.size() : Math.min(list.size(), from + size);
        return ok().put("datas", new JSONArray(list.subList(from, to))).put("read_count", read.size())
                .put("unread_count", unread.size());
    }

    /** The login user's copy of a message in the session named by a SessionParam. */
    private JSONObject findInSession(JSONObject session, String msgId) throws Fail {
        if (session == null) {
            throw new Fail(SdkErrorCode.KParamError, "no session");
        }
        long groupId = session.optLong("group_id");
        if (groupId != 0 && session.optInt("session_type") != 1 && session.optInt("session_type") != 9) {
            GroupRec group = group(groupId);
            member(group);
            return findGroupMsg(group, msgId);
        }
        return findSingle(session, msgId);
    }

    private JSONObject editMsg(JSONObject req) throws Fail, JSONException {
        JSONObject message = findInSession(req.optJSONObject("session"), req.optString("msgid"));
        if (message == null) {
            throw new Fail(SdkErrorCode.KDataIsNotExist, "no such message");
        }
        if (!myCid().equals(message.optString("from_cid")) || !myUid().equals(message.optString("from_uid"))) {
            throw new Fail(SdkErrorCode.KNoPermission, "only the sender edits a message");
        }
        String msg = req.optString("msg");
        if (msg.isEmpty()) {
            throw new Fail(SdkErrorCode.KParamError, "no msg");
        }
        message.put("msg", msg);
        if (req.optInt("kind") > 0) {
            message.put("kind", req.optInt("kind"));
        }
        message.put("version", message.optInt("version") + 1);
        long id = ImServer.id(message);
        for (Map.Entry<String, LinkedHashMap<String, SessionRec>> entry : server.sessions.entrySet()) {
            for (Map.Entry<String, SessionRec> session : entry.getValue().entrySet()) {
                if (session.getValue().lastMsgId == id) {
                    session.getValue().lastMsg = msg;
                    sessionChanged(entry.getKey(), session.getKey());
                }
            }
        }
        return ok();
    }

    private JSONObject delMsgs(JSONObject req) throws Fail {
        Set<String> ids = strings(req.optJSONArray("msgids"));
        if (ids.isEmpty()) {
            throw new Fail(SdkErrorCode.KParamError, "no msgids");
        }
        for (Map.Entry<String, List<JSONObject>> entry : server.singleMessages.entrySet()) {
            String[] pair = entry.getKey().split("#", 2);
            if (pair[0].equals(current) || pair[1].equals(current)) {
                removeIds(entry.getValue(), ids);
            }
        }
        for (GroupRec group : server.groups.values()) {
            if (group.members.containsKey(current)) {
                removeIds(group.messages, ids);
                server.failedOf(current, ImServer.groupSessionKey(group.id)).keySet().removeAll(ids);
            }
        }
        return ok();
    }

    private static void removeIds(List<JSONObject> messages, Set<String> ids) {
        Iterator<JSONObject> it = messages.iterator();
        while (it.hasNext()) {
            JSONObject message = it.next();
            if (ids.contains(message.optString("ser_msgid")) || ids.contains(message.optString("cli_msgid"))) {
                it.remove();
            }
        }
    }

    private JSONObject setGroupTopMsg(JSONObject req) throws Fail, JSONException {
        GroupRec group = group(req.optLong("group_id"));
        setTopMsg(group, member(group), req.optString("msgid"), req.optInt("type"));
        return ok();
    }

    /** The member pins (type 1) or unpins (type 2) a group message; the newest pin comes first. */
    private void setTopMsg(GroupRec group, MemberRec me, String msgId, int type) throws Fail, JSONException {
        if (group.bit(16) && !isAdmin(me)) {
            throw new Fail(SdkErrorCode.KNoPermission, "only admins pin messages");
        }
        JSONObject message = findGroupMsg(group, msgId);
        if (message == null) {
            throw new Fail(SdkErrorCode.KDataIsNotExist, "no such message");
        }
        String ser = message.optString("ser_msgid");
        Iterator<JSONObject> it = group.pinned.iterator();
        while (it.hasNext()) {
            if (ser.equals(it.next().optString("msgid"))) {
                it.remove();
            }
        }
        if (type == 1) {
            if (group.pinned.size() >= MAX_TOP_MSGS) {
                throw new Fail(SdkErrorCode.KGroupTopMsgLimit, "too many pinned messages");
            }
            group.pinned.add(0, new JSONObject().put("msgid", ser).put("user", ImServer.userJson(me.cid, me.uid))
                    .put("time", ImServer.now()));
        }
        group.onOff = group.pinned.isEmpty() ? group.onOff & ~(1 << 16) : group.onOff | (1 << 16);
    }

    private JSONObject syncGroupTopMsg(JSONObject req) throws Fail, JSONException {
        GroupRec group = group(req.optLong("group_id"));
        member(group);
        JSONArray datas = new JSONArray();
        JSONArray infos = new JSONArray();
        for (JSONObject pin : group.pinned) {
            JSONObject message = findGroupMsg(group, pin.optString("msgid"));
            if (message != null) {
                datas.put(new JSONObject(message.toString()));
                infos.put(new JSONObject(pin.toString()));
            }
        }
        return ok().put("group_id", group.id).put("datas", datas).put("infos", infos);
    }

    /**
     * Sets (type 1) or takes back (type 2) the login user's emoji reply on a message of the session
     * "source"; the chat's members get notice 452 with the message's replies as they now stand.
     */
    private JSONObject setMsgEmojiReply(JSONObject req) throws Fail, JSONException {
        JSONObject source = req.optJSONObject("source");
        JSONObject message = findInSession(source, req.optString("msgid"));
        if (message == null) {
            throw new Fail(SdkErrorCode.KDataIsNotExist, "no such message");
        }
        String emoji = req.optString("emoji");
        if (emoji.isEmpty()) {
            throw new Fail(SdkErrorCode.KParamError, "no emoji");
        }
        emojiReply(message, current, emoji, req.optInt("type"));
        noticeEmojiReply(source, message);
        return ok().put("source", source).put("msgid", ImServer.id(message)).put("type", req.optInt("type"))
                .put("emoji", emoji).put("is_emoji", req.optInt("is_emoji"));
    }

    /** Records on the message (key "emoji_reply": emoji -> user keys) that the user set or took back the emoji. */
    private void emojiReply(JSONObject message, String userKey, String emoji, int type) throws Fail, JSONException {
        JSONObject replies = message.optJSONObject("emoji_reply");
        if (replies == null) {
            replies = new JSONObject();
            message.put("emoji_reply", replies);
        }
        JSONArray users = replies.optJSONArray(emoji);
        if (users == null) {
            users = new JSONArray();
        }
        int at = -1;
        for (int i = 0; i < users.length(); i++) {
            if (userKey.equals(users.optString(i))) {
                at = i;
            }
        }
        if (type == 1) {
            if (at >= 0) {
                throw new Fail(SdkErrorCode.KGroupMsgEmojiReplySetRepeated, "emoji already set");
            }
            users.put(userKey);
        } else {
            if (at < 0) {
                throw new Fail(SdkErrorCode.KGroupMsgEmojiReplyUnsetRepeated, "emoji not set");
            }
            users.remove(at);
        }
        if (users.length() == 0) {
            replies.remove(emoji);
        } else {
            replies.put(emoji, users);
        }
    }

    /** Notice 452 to the login user, when in the chat: the message's replies (MsgEmojiReplyData). */
    private void noticeEmojiReply(JSONObject source, JSONObject message) throws JSONException {
        long groupId = message.optLong("group_id");
        if (current == null || (groupId != 0 && (server.groups.get(groupId) == null
                || !server.groups.get(groupId).members.containsKey(current)))) {
            return;
        }
        JSONArray msgIds = new JSONArray();
        JSONArray self = new JSONArray();
        JSONArray list = new JSONArray();
        emojiReplies(message, msgIds, self, list);
        notice(SdkNoticeCode.kNotiSetMsgEmojiReply, new JSONObject().put("source", new JSONObject(source.toString()))
                .put("msgids", msgIds).put("self_emoji", self).put("list", list));
    }

    /** The replies of the messages "msgids" of the session "source" (MsgEmojiReplyData, as notice 452). */
    private JSONObject getMsgEmojiReply(JSONObject req) throws Fail, JSONException {
        JSONArray msgIds = new JSONArray();
        JSONArray self = new JSONArray();
        JSONArray list = new JSONArray();
        for (String id : strings(req.optJSONArray("msgids"))) {
            JSONObject message = findInSession(req.optJSONObject("source"), id);
            if (message != null) {
                emojiReplies(message, msgIds, self, list);
            }
        }
        return ok().put("source", req.optJSONObject("source")).put("msgids", msgIds).put("self_emoji", self)
                .put("list", list);
    }

    /** Adds the message's id, the login user's emojis on it and each emoji with its count and users. */
    private void emojiReplies(JSONObject message, JSONArray msgIds, JSONArray selfEmoji, JSONArray list)
            throws JSONException {
        long id = ImServer.id(message);
        JSONArray self = new JSONArray();
        JSONObject replies = message.optJSONObject("emoji_reply");
        Iterator<String> emojis = replies == null ? Collections.<String>emptyIterator() : replies.keys();
        while (emojis.hasNext()) {
            String emoji = emojis.next();
            JSONArray keys = replies.optJSONArray(emoji);
            JSONArray users = new JSONArray();
            for (int i = 0; i < keys.length(); i++) {
                String[] pair = keys.optString(i).split("\\|", 2);
                users.put(ImServer.userJson(pair[0], pair[1]));
                if (keys.optString(i).equals(current)) {
                    self.put(emoji);
                }
            }
            list.put(new JSONObject().put("msgid", id).put("emoji", emoji).put("count", keys.length()).put("users", users));
        }
        msgIds.put(id);
        selfEmoji.put(new JSONObject().put("msgid", id).put("emojis", self));
    }

    /** Records the topic groups made from a message (the request lists all of them). */
    private JSONObject msgRelGroup(JSONObject req) throws Fail {
        if (req.has("group_id")) {
            member(group(req.optLong("group_id")));
        }
        Set<Long> related = new LinkedHashSet<>();
        for (String id : strings(req.optJSONArray("rel_group_ids"))) {
            if (server.groups.containsKey(ImServer.parseLong(id))) {
                related.add(ImServer.parseLong(id));
            }
        }
        server.msgRelGroups.put(req.optString("msgid"), related);
        return ok();
    }

    private JSONObject addEntityShare(JSONObject req) {
        JSONArray sessions = req.optJSONArray("sessions");
        JSONArray entities = req.optJSONArray("entities");
        if (sessions == null || entities == null) {
            return ok();
        }
        for (int e = 0; e < entities.length(); e++) {
            JSONObject entity = entities.optJSONObject(e);
            if (entity == null || entity.optString("entity_id").isEmpty()) {
                continue;
            }
            Set<String> shared = server.entityShares.get(entity.optString("entity_id"));
            if (shared == null) {
                shared = new LinkedHashSet<>();
                server.entityShares.put(entity.optString("entity_id"), shared);
            }
            for (int s = 0; s < sessions.length(); s++) {
                JSONObject session = sessions.optJSONObject(s);
                if (session != null && session.optLong("group_id") != 0) {
                    shared.add(String.valueOf(session.optLong("group_id")));
                }
            }
        }
        return ok();
    }

    // ================================================================ sessions

    private JSONObject sessionJson(String key, SessionRec s) {
        JSONObject json = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("session_type", s.type);
            info.put("fuser", ImServer.userJson(s.peerCid, s.peerUid));
            info.put("tcid", myCid());
            info.put("tuid", myUid());
            info.put("delta_flag", 0);
            info.put("session_id", key);
            info.put("group", 0);
            info.put("group_id", s.groupId);
            info.put("unread_count", s.unread);
            info.put("update_tm", s.updateTm);
            info.put("remind_flag", 0);
            info.put("remind_msgid", "");
            info.put("last_msgid", String.valueOf(s.lastMsgId));
            info.put("title", s.lastMsg);
            info.put("top_status", s.top);
            info.put("reminder", s.reminder);
            info.put("read_flag", s.readFlag);
            info.put("secret", s.secret ? 1 : 0);
            info.put("topic", 0);
            info.put("source", 0);
            info.put("order", 0);
            info.put("terminal", 0);
            json.put("info", info);
            String name = "";
            String avatar = "";
            int mask = 0;
            String taskId = "";
            String remark = "";
            if (s.groupId != 0) {
                GroupRec group = server.groups.get(s.groupId);
                if (group != null) {
                    name = group.name;
                    avatar = group.avatar;
                    mask = group.mask;
                    taskId = group.taskId;
                    remark = group.members.containsKey(current) ? group.members.get(current).remark : "";
                }
            } else {
                learnNames(Collections.singletonList(ImServer.key(s.peerCid, s.peerUid)));
                UserRec peer = server.findUser(s.peerCid, s.peerUid);
                if (peer != null) {
                    name = peer.name;
                    avatar = peer.headPic == 0 ? "" : String.valueOf(peer.headPic);
                }
            }
            json.put("avatar", avatar);
            json.put("name", name);
            json.put("team_name", "");
            json.put("task_id", taskId);
            json.put("mask", mask);
            json.put("remark", remark);
            json.put("ext", new JSONObject());
            json.put("sub_title", s.subTitle);
            json.put("gt_id", "");
            json.put("title", name);
            json.put("session_ext", new JSONObject().put("msg_id", String.valueOf(s.lastMsgId))
                    .put("msg_tm", String.valueOf(s.updateTm)).put("sort_id", String.valueOf(s.lastMsgId))
                    .put("msg_data", "").put("draft_data", "").put("draft_tm", 0));
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * The login user's sessions, pinned first, then newest message first. view: null = all,
     * 1 = one-to-one (plain and secret), 2 = groups, other values = that session type.
     */
    private List<Map.Entry<String, SessionRec>> sortedSessions(Integer view) {
        List<Map.Entry<String, SessionRec>> list = new ArrayList<>();
        for (Map.Entry<String, SessionRec> entry : server.sessionsOf(current).entrySet()) {
            SessionRec s = entry.getValue();
            boolean wanted = view == null || view == 0
                    || (view == 1 ? s.type == 1 || s.type == 9 : view == 2 ? s.type == 2 || s.type == 7 : s.type == view);
            if (!s.deleted && wanted) {
                list.add(entry);
            }
        }
        Collections.sort(list, (a, b) -> {
            int top = Integer.compare(b.getValue().top, a.getValue().top);
            return top != 0 ? top : Long.compare(b.getValue().lastMsgId, a.getValue().lastMsgId);
        });
        return list;
    }

    private JSONArray sessionArray(List<Map.Entry<String, SessionRec>> list) {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, SessionRec> entry : list) {
            array.put(sessionJson(entry.getKey(), entry.getValue()));
        }
        return array;
    }

    /**
     * One entry (session type 8, fuser = the identity) per other identity of the login user's
     * account, with the unread messages of all that identity's conversations.
     */
    private JSONObject otherTeamSessions() throws JSONException {
        JSONArray array = new JSONArray();
        List<String> identities = server.identities.get(current);
        if (identities != null) {
            for (String key : identities) {
                if (key.equals(current)) {
                    continue;
                }
                array.put(sessionJson("o:" + key, otherTeamSession(key)));
            }
        }
        return ok().put("datas", array).put("ver_read_flag", "0");
    }

    /** The entry of the account's identity (user key) in another team: its conversations' unread and last message. */
    private SessionRec otherTeamSession(String key) {
        SessionRec team = new SessionRec();
        team.type = 8;
        team.peerCid = key.substring(0, key.indexOf('|'));
        team.peerUid = key.substring(key.indexOf('|') + 1);
        for (SessionRec s : server.sessionsOf(key).values()) {
            if (!s.deleted) {
                team.unread += s.unread;
                if (s.lastMsgId > team.lastMsgId) {
                    team.lastMsgId = s.lastMsgId;
                    team.lastMsg = s.lastMsg;
                    team.subTitle = s.subTitle;
                    team.updateTm = s.updateTm;
                }
            }
        }
        team.readFlag = team.unread == 0 ? 1 : 0;
        return team;
    }

    /** A page of sessions after the one whose last message is lastMsgId (none = from the top). */
    private JSONObject sessionPage(Integer view, String lastMsgId, int pageSize, String field) throws JSONException {
        List<Map.Entry<String, SessionRec>> list = sortedSessions(view);
        int from = 0;
        if (lastMsgId != null && !lastMsgId.isEmpty() && !"0".equals(lastMsgId)) {
            long last = ImServer.parseLong(lastMsgId);
            from = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getValue().lastMsgId == last) {
                    from = i + 1;
                    break;
                }
            }
        }
        int size = pageSize <= 0 ? PAGE_SIZE : pageSize;
        int to = (int) Math.min((long) list.size(), (long) from + size);
        return ok().put(field, sessionArray(list.subList(from, to))).put("ver_read_flag", to < list.size() ? "1" : "0");
    }

    /** The login user's session named by a SessionParam ({"session_type","cid","uid","group_id"}). */
    private String sessionKey(JSONObject session) throws Fail {
        if (session == null) {
            throw new Fail(SdkErrorCode.KParamError, "no session");
        }
        int type = session.optInt("session_type");
        if (session.optLong("group_id") != 0 && type != 1 && type != 9) {
            GroupRec group = group(session.optLong("group_id"));
            member(group);
            server.groupSession(current, group);
            return ImServer.groupSessionKey(group.id);
        }
        if (cidOf(session).isEmpty() || uidOf(session).isEmpty()) {
            throw new Fail(SdkErrorCode.KNoUidAndCid, "no peer");
        }
        server.singleSession(current, cidOf(session), uidOf(session), type == 9);
        return ImServer.singleSessionKey(cidOf(session), uidOf(session), type == 9);
    }

    private JSONObject setSessionStatus(JSONObject req) throws Fail, JSONException {
        String key = sessionKey(req.optJSONObject("session"));
        SessionRec s = server.sessionsOf(current).get(key);
        if (req.has("read_flag") && !req.isNull("read_flag")) {
            if (req.optInt("read_flag") == 1) {
                markAllRead(s);
                s.unread = 0;
                s.readFlag = 1;
            } else {
                s.readFlag = 0;
            }
        }
        if (req.has("top_status") && !req.isNull("top_status")) {
            s.top = req.optInt("top_status");
        }
        if (req.has("reminder") && !req.isNull("reminder")) {
            s.reminder = req.optInt("reminder");
        }
        s.deleted = false;
        sessionChanged(current, key);
        return ok().put("session", sessionJson(key, s));
    }

    private void markAllRead(SessionRec s) {
        if (s.groupId != 0) {
            GroupRec group = server.groups.get(s.groupId);
            if (group == null) {
                return;
            }
            for (JSONObject message : group.messages) {
                Set<String> readers = group.readers.get(message.optString("ser_msgid"));
                if (readers == null) {
                    readers = new HashSet<>();
                    group.readers.put(message.optString("ser_msgid"), readers);
                }
                readers.add(current);
            }
            return;
        }
        for (JSONObject message : server.conversation(current, ImServer.key(s.peerCid, s.peerUid))) {
            if (myCid().equals(message.optString("to_cid")) && myUid().equals(message.optString("to_uid"))) {
                try {
                    message.put("read_status", true);
                } catch (JSONException ignored) {
                }
            }
        }
    }

    private JSONObject deleteSession(JSONObject req) throws Fail {
        JSONObject session = req.optJSONObject("session");
        int type = session == null ? 0 : session.optInt("session_type");
        // the session of a group that was destroyed, or that the user was removed from, may still be deleted
        String key = session != null && session.optLong("group_id") != 0 && type != 1 && type != 9
                ? ImServer.groupSessionKey(session.optLong("group_id")) : sessionKey(session);
        SessionRec s = server.sessionsOf(current).get(key);
        if (s == null) {
            throw new Fail(SdkErrorCode.KDataIsNotExist, "no such session");
        }
        s.deleted = true;
        s.unread = 0;
        s.readFlag = 1;
        return ok();
    }

    private JSONObject getSession(JSONObject req) throws Fail, JSONException {
        JSONObject session = req.optJSONObject("session");
        if (session == null) {
            throw new Fail(SdkErrorCode.KParamError, "no session");
        }
        String key = session.optLong("group_id") != 0 && session.optInt("session_type") != 1
                && session.optInt("session_type") != 9
                ? ImServer.groupSessionKey(session.optLong("group_id"))
                : ImServer.singleSessionKey(cidOf(session), uidOf(session), session.optInt("session_type") == 9);
        SessionRec s = server.sessionsOf(current).get(key);
        if (s == null || s.deleted) {
            throw new Fail(SdkErrorCode.KDataIsNotExist, "no such session");
        }
        return ok().put("data", sessionJson(key, s));
    }

    private static String keyword(JSONObject req) {
        for (String name : new String[]{"keyword", "key", "content", "name"}) {
            if (!req.optString(name).isEmpty()) {
                return req.optString(name).toLowerCase(Locale.ROOT);
            }
        }
        return "";
    }

    /** Sessions whose name holds the keyword (no keyword: none). */
    private JSONObject searchSessions(JSONObject req) throws JSONException {
        String keyword = keyword(req);
        List<Map.Entry<String, SessionRec>> found = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (Map.Entry<String, SessionRec> entry : sortedSessions(null)) {
                String name = sessionJson(entry.getKey(), entry.getValue()).optString("name");
                if (name.toLowerCase(Locale.ROOT).contains(keyword)) {
                    found.add(entry);
                }
            }
        }
        return ok().put("datas", sessionArray(found));
    }

    private JSONObject groupJson(GroupRec g) throws JSONException {
        return new JSONObject().put("state", g.state).put("group_id", g.id).put("module", "").put("mask", g.mask)
                .put("task_id", g.taskId).put("type", g.type).put("avatar", g.avatar).put("name", g.name)
                .put("user_num", g.members.size()).put("announce", g.announce).put("create_time", g.createTime)
                .put("destroy_time", 0).put("host_cid", g.hostCid).put("host_uid", g.hostUid).put("on_off", g.onOff)
                .put("rs_onoff", 0).put("max_num", g.maxNum).put("corp_id", g.corpId).put("ext", new JSONObject(g.ext.toString()))
                .put("real_host_cid", g.hostCid).put("real_host_uid", g.hostUid)
                .put("remark", g.members.containsKey(current) ? g.members.get(current).remark : "").put("history", 0)
                .put("identity_status", 0).put("gt_id", g.gtId);
    }

    /** Groups open in the group square (switch 12) whose name holds the keyword, one page. */
    private JSONObject groupSquare(JSONObject req) throws JSONException {
        String keyword = keyword(req);
        List<JSONObject> found = new ArrayList<>();
        for (GroupRec group : server.groups.values()) {
            if (group.state == 0 && group.bit(12) && group.name.toLowerCase(Locale.ROOT).contains(keyword)) {
                found.add(groupJson(group));
            }
        }
        int size = req.optInt("size", req.optInt("page_size", PAGE_SIZE));
        size = size <= 0 ? PAGE_SIZE : size;
        int page = Math.max(1, req.optInt("page", 1));
        int from = Math.min(found.size(), (page - 1) * size);
        int to = Math.min(found.size(), from + size);
        return ok().put("datas", new JSONArray(found.subList(from, to))).put("total", found.size());
    }

    /** Messages of the login user whose text holds the keyword, each with its session. */
    private List<JSONObject[]> matchingMessages(String keyword) throws JSONException {
        List<JSONObject[]> found = new ArrayList<>();
        if (keyword.isEmpty()) {
            return found;
        }
        for (Map.Entry<String, SessionRec> entry : sortedSessions(null)) {
            SessionRec s = entry.getValue();
            List<JSONObject> messages;
            if (s.groupId != 0) {
                GroupRec group = server.groups.get(s.groupId);
                messages = group == null ? new ArrayList<JSONObject>() : group.messages;
            } else {
                messages = visibleSingle(s.peerCid, s.peerUid, s.secret);
            }
            for (JSONObject message : messages) {
                if (ImServer.text(message.optString("msg")).toLowerCase(Locale.ROOT).contains(keyword)) {
                    found.add(new JSONObject[]{sessionJson(entry.getKey(), s), new JSONObject(message.toString())});
                }
            }
        }
        return found;
    }

    private JSONObject msgAdvSearch(JSONObject req) throws JSONException {
        Map<String, JSONObject> bySession = new LinkedHashMap<>();
        for (JSONObject[] hit : matchingMessages(keyword(req))) {
            String id = hit[0].getJSONObject("info").getString("session_id");
            JSONObject item = bySession.get(id);
            if (item == null) {
                item = new JSONObject().put("session", hit[0]).put("count", 0).put("datas", new JSONArray());
                bySession.put(id, item);
            }
            item.put("count", item.getInt("count") + 1);
            item.getJSONArray("datas").put(hit[1]);
        }
        return ok().put("datas", new JSONArray(bySession.values()));
    }

    private JSONObject searchMsg(JSONObject req) throws JSONException {
        JSONArray datas = new JSONArray();
        for (JSONObject[] hit : matchingMessages(keyword(req))) {
            datas.put(new JSONObject().put("session", hit[0]).put("msg", hit[1]));
        }
        return ok().put("datas", datas);
    }

    private JSONObject sysGroups(JSONObject req) throws JSONException {
        JSONArray datas = new JSONArray();
        for (String id : strings(req.optJSONArray("group_ids"))) {
            JSONObject group = server.sysGroups.get(ImServer.parseLong(id));
            if (group != null) {
                datas.put(new JSONObject(group.toString()));
            }
        }
        return ok().put("datas", datas);
    }

    private JSONObject chatShareGroups(JSONObject req) throws JSONException {
        JSONArray datas = new JSONArray();
        Set<String> shared = server.entityShares.get(req.optString("entity_id"));
        if (shared != null) {
            for (String id : shared) {
                GroupRec group = server.groups.get(Long.parseLong(id));
                if (group != null && group.members.containsKey(current)) {
                    String key = ImServer.groupSessionKey(group.id);
                    datas.put(sessionJson(key, server.groupSession(current, group)));
                }
            }
        }
        return ok().put("datas", datas);
    }

    // ================================================================ groups

    private JSONObject groupInfo(JSONObject req) throws JSONException {
        JSONArray datas = new JSONArray();
        for (String id : strings(req.optJSONArray("group_ids"))) {
            GroupRec group = server.groups.get(ImServer.parseLong(id));
            if (group != null) {
                datas.put(groupJson(group));
            }
        }
        return ok().put("datas", datas);
    }

    /** Members, owner and admins first; pages count from 0, size 0 gives all of them. */
    private JSONObject groupMembers(JSONObject req) throws Fail, JSONException {
        GroupRec group = group(req.optLong("group_id"));
        List<MemberRec> members = new ArrayList<>(group.members.values());
        Collections.sort(members, (a, b) -> Integer.compare(b.role, a.role));
        int page = req.optInt("page");
        int size = req.optInt("size");
        int from = 0;
        int to = members.size();
        if (size > 0) {
            from = Math.min(members.size(), Math.max(0, page) * size);
            to = Math.min(members.size(), from + size);
        }
        JSONArray datas = new JSONArray();
        for (MemberRec m : members.subList(from, to)) {
            UserRec user = server.user(m.cid, m.uid);
            datas.put(new JSONObject().put("cid", m.cid).put("uid", m.uid).put("u_type", 0).put("name", user.name)
                    .put("role_type", m.role).put("add_time", m.addTime).put("invite_cid", m.inviteCid)
                    .put("invite_uid", m.inviteUid).put("invite_time", m.addTime).put("time", m.addTime).put("rule", 0));
        }
        return ok().put("datas", datas).put("total", members.size()).put("has_more", to < members.size() ? 1 : 0);
    }

    private JSONObject isGroupMember(JSONObject req) throws JSONException {
        GroupRec group = server.groups.get(req.optLong("group_id"));
        boolean member = group != null && group.state == 0 && group.members.containsKey(current);
        return ok().put("is_member", member ? 1 : 0);
    }

    private JSONObject kick(JSONObject req) throws Fail, JSONException {
        GroupRec group = group(req.optLong("group_id"));
        MemberRec me = member(group);
        if (!isAdmin(me)) {
            throw new Fail(SdkErrorCode.KNoPermission, "only the owner and admins remove members");
        }
        List<JSONObject> users = usersOf(req);
        if (users.isEmpty()) {
            throw new Fail(SdkErrorCode.KGroupUserEmpty, "no users");
        }
        JSONArray datas = new JSONArray();
        for (JSONObject u : users) {
            String key = ImServer.key(cidOf(u), uidOf(u));
            MemberRec target = group.members.get(key);
            int ret;
            if (target == null) {
                ret = SdkErrorCode.KGroupNotGroupUser;
            } else if (target.role == 3 || (target.role == 2 && me.role != 3)) {
                ret = SdkErrorCode.KNoPermission;
            } else {
                group.members.remove(key);
                ret = 0;
            }
            datas.put(new JSONObject().put("user", ImServer.userJson(cidOf(u), uidOf(u))).put("ret", ret));
        }
        return ok().put("datas", datas);
    }

    private JSONObject invite(JSONObject req) throws Fail {
        GroupRec group = group(req.optLong("group_id"));
        MemberRec me = member(group);
        if (group.bit(5) && !isAdmin(me)) {
            throw new Fail(SdkErrorCode.KNoPermission, "only admins invite");
        }
        List<JSONObject> users = usersOf(req);
        if (users.isEmpty()) {
            throw new Fail(SdkErrorCode.KGroupUserEmpty, "no users");
        }
        List<JSONObject> joining = new ArrayList<>();
        for (JSONObject u : users) {
            if (!group.members.containsKey(ImServer.key(cidOf(u), uidOf(u)))) {
                joining.add(u);
            }
        }
        if (joining.isEmpty()) {
            throw new Fail(SdkErrorCode.KGroupUserSelfPass, "already members");
        }
        if (group.members.size() + joining.size() > group.maxNum) {
            throw new Fail(SdkErrorCode.KGroupUserNumLimit, "the group is full");
        }
        for (JSONObject u : joining) {
            join(group, cidOf(u), uidOf(u), myCid(), myUid());
        }
        return ok();
    }

    /**
     * A new group: the login user its owner, the listed users and the members of the copied groups
     * (groups the login user is in) its members; unnamed, it is named after its first members.
     */
    private JSONObject createGroup(JSONObject req) throws Fail, JSONException {
        GroupRec group = new GroupRec(server.nextId());
        group.hostCid = myCid();
        group.hostUid = myUid();
        group.createTime = ImServer.now();
        if (req.optInt("mask") > 0) {
            group.mask = req.optInt("mask");
        }
        String ext = req.optString("ext");
        group.ext = ext.trim().startsWith("{") ? new JSONObject(ext) : new JSONObject();
        ImServer.addMember(group, myCid(), myUid(), 3, "", "");
        for (JSONObject u : usersOf(req)) {
            if (!cidOf(u).isEmpty() && !uidOf(u).isEmpty() && !group.members.containsKey(ImServer.key(cidOf(u), uidOf(u)))) {
                server.user(cidOf(u), uidOf(u));
                ImServer.addMember(group, cidOf(u), uidOf(u), 0, myCid(), myUid());
            }
        }
        for (String id : strings(req.optJSONArray("copy_group_ids"))) {
            GroupRec copied = group(ImServer.parseLong(id));
            member(copied);
            for (MemberRec m : copied.members.values()) {
                if (!group.members.containsKey(ImServer.key(m.cid, m.uid))) {
                    ImServer.addMember(group, m.cid, m.uid, 0, myCid(), myUid());
                }
            }
        }
        if (group.members.size() > group.maxNum) {
            throw new Fail(SdkErrorCode.KGroupUserNumLimit, "too many members");
        }
        group.name = req.optString("name");
        if (group.name.isEmpty()) {
            learnNames(group.members.keySet());
            List<String> names = new ArrayList<>();
            for (MemberRec m : group.members.values()) {
                if (names.size() < 3) {
                    UserRec user = server.user(m.cid, m.uid);
                    names.add(user.name.isEmpty() ? m.uid : user.name);
                }
            }
            group.name = String.join("、", names);
        }
        server.groups.put(group.id, group);
        for (String key : group.members.keySet()) {
            server.groupSession(key, group);
            sessionChanged(key, ImServer.groupSessionKey(group.id));
        }
        return ok().put("data", groupJson(group)).put("need_inviters", new JSONArray()).put("inviter_id18n", "");
    }

    private JSONObject anonymous(JSONObject req) throws Fail, JSONException {
        GroupRec group = group(req.optLong("group_id"));
        MemberRec me = member(group);
        if (req.optInt("enable") == 1) {
            if (!group.bit(1)) {
                throw new Fail(SdkErrorCode.KNoPermission, "anonymous chat is off in this group");
            }
            if (me.anonymousName == null) {
                int taken = 0;
                for (MemberRec m : group.members.values()) {
                    if (m.anonymousName != null) {
                        taken++;
                    }
                }
                me.anonymousName = "Anonymous " + (taken + 1);
            }
            return ok().put("data", new JSONObject().put("name", me.anonymousName));
        }
        me.anonymousName = null;
        return ok();
    }

    // ================================================================ files, links, robots, limits

    private JSONObject deletedFiles(JSONObject req) throws JSONException {
        JSONArray datas = new JSONArray();
        for (String id : strings(req.optJSONArray("files"))) {
            if (!id.isEmpty()) {
                datas.put(new JSONObject().put("id", id).put("status", server.deletedFiles.contains(id) ? "1" : "0"));
            }
        }
        return ok().put("datas", datas);
    }

    private JSONObject link(JSONObject req) throws Fail, JSONException {
        if (!req.has("linkType")) {
            throw new Fail(SdkErrorCode.KParamError, "no linkType");
        }
        String param = req.optJSONObject("param") == null ? req.optString("param") : req.getJSONObject("param").toString();
        String url;
        try {
            url = config.optString("papihost") + "/mobile/im/link?type=" + req.optInt("linkType") + "&param="
                    + URLEncoder.encode(param, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new Fail(SdkErrorCode.KServerInnerError, e.toString());
        }
        return ok().put("url", url);
    }

    private JSONObject execMenuItem(JSONObject req) throws Fail, JSONException {
        if (req.optString("inst_id").isEmpty()) {
            throw new Fail(SdkErrorCode.KParamError, "no inst_id");
        }
        String key = sessionKey(req.optJSONObject("session"));
        JSONObject answer = new JSONObject().put("inst_id", req.optString("inst_id")).put("session_id", key)
                .put("input", req.optString("data")).put("time", ImServer.now());
        // run on a message (msgid): the answer is a card message (args) quoting that message's text
        String data = req.optString("data");
        JSONObject input = data.startsWith("{") ? new JSONObject(data) : new JSONObject();
        if (!input.optString("msgid").isEmpty()) {
            JSONObject text = new JSONObject().put("txt", new JSONObject().put("v", input.optString("content")));
            answer.put("args", new JSONObject().put("type", "1").put("dt", new JSONArray().put(text)).toString());
        }
        return ok().put("data", answer);
    }

    private JSONObject xiaoeFaq(JSONObject req) throws Fail, JSONException {
        if (req.optString("content").isEmpty()) {
            throw new Fail(SdkErrorCode.KParamError, "no content");
        }
        JSONObject faq = new JSONObject(req.toString()).put("id", String.valueOf(server.nextId()));
        faqs.add(faq);
        return ok().put("data", new JSONObject().put("id", faq.getString("id")).put("question", req.optString("content")));
    }

    /** Each rule passes ("1") when the user is known to the server in the login user's company. */
    private JSONObject entityCheck(JSONObject req) throws JSONException {
        boolean known = server.findUser(myCid(), req.optString("uid")) != null;
        JSONObject data = new JSONObject();
        JSONObject rules = req.optJSONObject("rules");
        if (rules != null) {
            Iterator<String> keys = rules.keys();
            while (keys.hasNext()) {
                data.put(keys.next(), known ? "1" : "0");
            }
        }
        return ok().put("data", data);
    }

    /** The users one may chat with: those the server knows. */
    private JSONObject chatLimit(JSONObject req) throws JSONException {
        JSONArray datas = new JSONArray();
        for (JSONObject u : usersOf(req)) {
            if (server.findUser(cidOf(u), uidOf(u)) != null) {
                datas.put(ImServer.userJson(cidOf(u), uidOf(u)));
            }
        }
        return ok().put("datas", datas);
    }
}
