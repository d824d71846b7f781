// Stands in for the native IM engine and the IM server behind it: the server-side data (users and
// their devices, groups with roles, messages, each user's sessions) kept in memory.
package standin.imengine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the IM server knows. Not thread-safe by itself: the engine reaches it under its lock.
 * Tests may seed it (users, groups) through the methods marked "seed".
 */
public class ImServer {

    /** A user of the organisation, with the devices logged in to IM. */
    public static class UserRec {
        public final String cid;
        public final String uid;
        public String name = "";
        public String department = "";
        public String pinyin = "";
        public String mobile = "";
        public String email = "";
        public String sysId = "";
        public String workState = "";
        public long headPic;
        public int type;
        public boolean robot;
        public int attendState;
        public int appPush = 1;
        public JSONObject notificationConfig = new JSONObject();
        final Map<String, DevRec> devices = new LinkedHashMap<>();

        UserRec(String cid, String uid) {
            this.cid = cid;
            this.uid = uid;
        }
    }

    static class DevRec {
        int dev;
        String imei = "";
        int status = 1;
        long loginTime;
        String ext = "";
        boolean online;
    }

    /** A group member; role 3 owner, 2 admin, 0 member. */
    public static class MemberRec {
        public final String cid;
        public final String uid;
        public int role;
        long addTime;
        String inviteCid = "";
        String inviteUid = "";
        String anonymousName;
        /** The member's own remark for the group (setUserSelfGroupInfo). */
        String remark = "";

        MemberRec(String cid, String uid, int role) {
            this.cid = cid;
            this.uid = uid;
            this.role = role;
        }
    }

    public static class GroupRec {
        public final long id;
        public String name = "";
        public String avatar = "";
        public String announce = "";
        public String taskId = "";
        public String corpId = "";
        /** 0 a group, 1 an assistant group (as the app's chat targets tell them apart). */
        public int type;
        public int mask = 1;
        /** Switch bits, 1-based from the right, as GroupMapper reads them. */
        public int onOff;
        public long maxNum = 500;
        public int state;
        /** The group's extension (a topic group's source message), as given at creation. */
        public JSONObject ext = new JSONObject();
        /** The group's custom group type (gt_id; see putCustomGroupType), "" for none. */
        public String gtId = "";
        long createTime;
        String hostCid = "";
        String hostUid = "";
        final LinkedHashMap<String, MemberRec> members = new LinkedHashMap<>();
        final List<JSONObject> messages = new ArrayList<>();
        final Map<String, Set<String>> readers = new HashMap<>();
        final List<JSONObject> pinned = new ArrayList<>();

        GroupRec(long id) {
            this.id = id;
        }

        boolean bit(int position) {
            return ((onOff >> (position - 1)) & 1) == 1;
        }
    }

    /** One user's view of a conversation. */
    static class SessionRec {
        int type;
        String peerCid = "";
        String peerUid = "";
        long groupId;
        int unread;
        int readFlag = 1;
        int top;
        /**
         * 0 = the chat reminds (ConversationItemMapper: disturb = reminder == 0; such chats count in
         * the unread badge and show no do-not-disturb icon), 1 = muted.
         */
        int reminder;
        long lastMsgId;
        String lastMsg = "";
        String subTitle = "";
        long updateTm;
        long clearedBefore;
        boolean deleted;
        boolean secret;
    }

    final Map<String, UserRec> users = new LinkedHashMap<>();
    final Map<Long, GroupRec> groups = new LinkedHashMap<>();
    /** Single-chat messages by conversation (the two users' keys, sorted). */
    final Map<String, List<JSONObject>> singleMessages = new HashMap<>();
    /** Each user's sessions, by session key. */
    final Map<String, LinkedHashMap<String, SessionRec>> sessions = new HashMap<>();
    /** Failed single messages a user saved, by peer session key then client id. */
    final Map<String, Map<String, LinkedHashMap<String, JSONObject>>> failed = new HashMap<>();
    /** Pass-through messages each user received (the server's outbox for offline users). */
    final Map<String, List<JSONObject>> transports = new HashMap<>();
    final Map<String, JSONObject> corpConfigs = new HashMap<>();
    final Map<String, JSONObject> strongReminds = new LinkedHashMap<>();
    /** Strong-remind notices each user received (op_type, user, msg), by user key. */
    final Map<String, List<JSONObject>> remindsTo = new HashMap<>();
    final List<JSONObject> callReports = new ArrayList<>();
    final Map<String, Set<String>> entityShares = new HashMap<>();
    final Set<String> deletedFiles = new HashSet<>();
    final Map<Long, JSONObject> sysGroups = new LinkedHashMap<>();
    /** System messages each user received, by user key. */
    final Map<String, List<JSONObject>> sysMessages = new HashMap<>();
    final List<JSONObject> thirdSysGroups = new ArrayList<>();
    final List<JSONObject> customGroupTypes = new ArrayList<>();
    /** The topic groups made from each message, by message id. */
    final Map<String, Set<Long>> msgRelGroups = new HashMap<>();
    /** The identities of one account by each of its keys (the account's teams). */
    final Map<String, List<String>> identities = new HashMap<>();
    /** The organisation's function switches (FunctionSwitchOnOff bits), told to each login; seed. */
    public long funcOnOff;
    private long lastId;

    // ------------------------------------------------------------------ seed

    /** seed: a user of the organisation (returned for further fields). */
    public synchronized UserRec putUser(String cid, String uid, String name) {
        UserRec user = user(cid, uid);
        user.name = name == null ? "" : name;
        return user;
    }

    /** seed: the name and department of a user the server has no name of yet (a name given before stays). */
    public synchronized void nameUser(String cid, String uid, String name, String department) {
        UserRec user = user(cid, uid);
        if (user.name.isEmpty()) {
            user.name = name;
            user.department = department;
        }
    }

    /** The name the server has of a user ("cid|uid"), "" when it has none. */
    public synchronized String nameOf(String userKey) {
        UserRec user = users.get(userKey);
        return user == null ? "" : user.name;
    }

    /** seed: a group; the host becomes its owner, the others plain members. */
    public synchronized GroupRec putGroup(long groupId, String name, String hostCid, String hostUid, String... memberKeys) {
        GroupRec group = new GroupRec(groupId);
        group.name = name;
        group.hostCid = hostCid;
        group.hostUid = hostUid;
        group.createTime = now();
        user(hostCid, hostUid);
        addMember(group, hostCid, hostUid, 3, "", "");
        for (String key : memberKeys) {
            String[] parts = key.split("\\|", 2);
            user(parts[0], parts[1]);
            addMember(group, parts[0], parts[1], 0, hostCid, hostUid);
        }
        groups.put(groupId, group);
        return group;
    }

    /** seed: the user muted (reminder 1) or unmuted (0) the single chat with the peer, e.g. on another device. */
    public synchronized void setReminder(String cid, String uid, String peerCid, String peerUid, int reminder) {
        singleSession(key(cid, uid), peerCid, peerUid, false).reminder = reminder;
    }

    /** seed: the identities ("cid|uid") one account holds in its teams. */
    public synchronized void linkIdentities(String... userKeys) {
        List<String> account = new ArrayList<>(Arrays.asList(userKeys));
        for (String key : userKeys) {
            identities.put(key, account);
        }
    }

    /** seed: a user logged in on another device (dev 1 phone, 2 PC, 11 pad) with that device id. */
    public synchronized void loginOtherDevice(String cid, String uid, int dev, String imei) {
        DevRec device = new DevRec();
        device.dev = dev;
        device.imei = imei;
        device.loginTime = now();
        device.online = true;
        user(cid, uid).devices.put(dev + "|" + imei, device);
    }

    /** seed: a file that was deleted on the file server. */
    public synchronized void markFileDeleted(String fileId) {
        deletedFiles.add(fileId);
    }

    /** seed: a system group ({"groupId",...} as SysGroup reads it). */
    public synchronized void putSysGroup(JSONObject sysGroup) {
        sysGroups.put(sysGroup.optLong("groupId"), sysGroup);
    }

    /** seed: a third-party system group ({"ginfo":{...}}). */
    public synchronized void putThirdSysGroup(JSONObject group) {
        thirdSysGroups.add(group);
    }

    /** seed: a custom group type of the organisation ({"id","show","color",...}). */
    public synchronized void putCustomGroupType(JSONObject type) {
        customGroupTypes.add(type);
    }

    /** The pass-through messages a user received so far. */
    public synchronized List<JSONObject> transportsOf(String cid, String uid) {
        List<JSONObject> list = transports.get(key(cid, uid));
        return list == null ? Collections.<JSONObject>emptyList() : new ArrayList<>(list);
    }

    /** The strong-remind notices a user received so far. */
    public synchronized List<JSONObject> remindsOf(String cid, String uid) {
        List<JSONObject> list = remindsTo.get(key(cid, uid));
        return list == null ? Collections.<JSONObject>emptyList() : new ArrayList<>(list);
    }

    /** The messages of a group so far, oldest first. */
    public synchronized List<JSONObject> groupMessagesOf(long groupId) {
        GroupRec group = groups.get(groupId);
        return group == null ? Collections.<JSONObject>emptyList() : new ArrayList<>(group.messages);
    }

    /** The groups a user is in, in the order they were made. */
    public synchronized List<GroupRec> groupsOf(String cid, String uid) {
        List<GroupRec> list = new ArrayList<>();
        for (GroupRec group : groups.values()) {
            if (group.members.containsKey(key(cid, uid))) {
                list.add(group);
            }
        }
        return list;
    }

    /** The ids of the topic groups a message was related to. */
    public synchronized Set<Long> relGroupsOf(String msgid) {
        Set<Long> related = msgRelGroups.get(msgid);
        return related == null ? Collections.<Long>emptySet() : new HashSet<>(related);
    }

    /** The members ("cid|uid") of a group. */
    public synchronized List<String> memberKeysOf(long groupId) {
        GroupRec group = groups.get(groupId);
        return group == null ? Collections.<String>emptyList() : new ArrayList<>(group.members.keySet());
    }

    // ------------------------------------------------------------------ helpers

    static String key(String cid, String uid) {
        return cid + "|" + uid;
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** Message ids: increasing numbers, so they sort by time (client and server ids alike). */
    synchronized long nextId() {
        long id = System.currentTimeMillis() * 1000L;
        if (id <= lastId) {
            id = lastId + 1;
        }
        lastId = id;
        return id;
    }

    synchronized long lastId() {
        return lastId;
    }

    UserRec user(String cid, String uid) {
        String key = key(cid, uid);
        UserRec user = users.get(key);
        if (user == null) {
            user = new UserRec(cid, uid);
            users.put(key, user);
        }
        return user;
    }

    UserRec findUser(String cid, String uid) {
        return users.get(key(cid, uid));
    }

    static MemberRec addMember(GroupRec group, String cid, String uid, int role, String inviteCid, String inviteUid) {
        MemberRec member = new MemberRec(cid, uid, role);
        member.addTime = now();
        member.inviteCid = inviteCid;
        member.inviteUid = inviteUid;
        group.members.put(key(cid, uid), member);
        return member;
    }

    static String pairKey(String a, String b) {
        return a.compareTo(b) <= 0 ? a + "#" + b : b + "#" + a;
    }

    static String singleSessionKey(String peerCid, String peerUid, boolean secret) {
        return (secret ? "x:" : "s:") + key(peerCid, peerUid);
    }

    static String groupSessionKey(long groupId) {
        return "g:" + groupId;
    }

    LinkedHashMap<String, SessionRec> sessionsOf(String userKey) {
        LinkedHashMap<String, SessionRec> map = sessions.get(userKey);
        if (map == null) {
            map = new LinkedHashMap<>();
            sessions.put(userKey, map);
        }
        return map;
    }

    SessionRec singleSession(String userKey, String peerCid, String peerUid, boolean secret) {
        LinkedHashMap<String, SessionRec> map = sessionsOf(userKey);
        String key = singleSessionKey(peerCid, peerUid, secret);
        SessionRec session = map.get(key);
        if (session == null) {
            session = new SessionRec();
            session.type = secret ? 9 : 1;
            session.peerCid = peerCid;
            session.peerUid = peerUid;
            session.secret = secret;
            session.updateTm = now();
            map.put(key, session);
        }
        return session;
    }

    SessionRec groupSession(String userKey, GroupRec group) {
        LinkedHashMap<String, SessionRec> map = sessionsOf(userKey);
        String key = groupSessionKey(group.id);
        SessionRec session = map.get(key);
        if (session == null) {
            session = new SessionRec();
            session.type = group.type == 1 ? 7 : 2;
            session.groupId = group.id;
            session.updateTm = now();
            map.put(key, session);
        }
        return session;
    }

    List<JSONObject> conversation(String userKeyA, String userKeyB) {
        String key = pairKey(userKeyA, userKeyB);
        List<JSONObject> list = singleMessages.get(key);
        if (list == null) {
            list = new ArrayList<>();
            singleMessages.put(key, list);
        }
        return list;
    }

    LinkedHashMap<String, JSONObject> failedOf(String userKey, String sessionKey) {
        Map<String, LinkedHashMap<String, JSONObject>> byPeer = failed.get(userKey);
        if (byPeer == null) {
            byPeer = new HashMap<>();
            failed.put(userKey, byPeer);
        }
        LinkedHashMap<String, JSONObject> map = byPeer.get(sessionKey);
        if (map == null) {
            map = new LinkedHashMap<>();
            byPeer.put(sessionKey, map);
        }
        return map;
    }

    static long id(JSONObject message) {
        String ser = message.optString("ser_msgid");
        return parseLong(ser.isEmpty() ? message.optString("cli_msgid") : ser);
    }

    static long parseLong(String value) {
        try {
            return value == null || value.isEmpty() ? 0L : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** The readable text of a message body (its text parts), for search. */
    static String text(String msg) {
        StringBuilder builder = new StringBuilder();
        try {
            JSONArray dt = new JSONObject(msg).optJSONArray("dt");
            if (dt != null) {
                for (int i = 0; i < dt.length(); i++) {
                    JSONObject part = dt.optJSONObject(i);
                    if (part == null) {
                        continue;
                    }
                    for (String name : new String[]{"txt", "file", "entity"}) {
                        JSONObject value = part.optJSONObject(name);
                        if (value != null) {
                            builder.append(value.optString("v")).append(value.optString("nm")).append(' ');
                        }
                    }
                }
            }
        } catch (JSONException ignored) {
            builder.append(msg);
        }
        return builder.toString();
    }

    static JSONObject userJson(String cid, String uid) {
        JSONObject json = new JSONObject();
        try {
            json.put("cid", cid);
            json.put("uid", uid);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
