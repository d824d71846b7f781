// Stand-in for the app's HTTP server: its messaging endpoints outside the IM engine (share of
// entities and files to chats, the apps pinned above the conversation list, the user's IM
// preference settings, each team's entity quick-entry items and chat configuration, each user's conversation-list
// groups, the messages each user watches and puts on the later list (with the automatic reply settings), the dings of the team, their pages and their removal, the team's common
// words page), answered from what each signed-in user sent before.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hooked in by one line in the StandInServer constructor; tests reach it with
 * {@code MessageApi.of(server.sessions())}. Paths as NewAPIConst names them.
 */
public final class MessageApi {

    static final String SHARE_COMMON = "/api/common/share";
    static final String SHARE_DOC = "/api/doc/share";
    static final String TOP_MENU_LIST = "/api/im/session/topMenuList";
    static final String SET_TOP_MENU = "/api/im/session/setTopMenu";
    static final String PREFERENCE_GET = "/api/im/preference/get";
    static final String PREFERENCE_SAVE = "/api/im/preference/save";
    static final String QUICK_ENTRY = "/api/im/entity/quickEntry";
    static final String INSTRUCTION_LIST = "/api/im/instruction/list";
    static final String CHAT_OPERATION_MENU = "/api/im/chat/operationMenu";
    static final String MSG_WATCH = "/sp/im/message/watch";
    static final String DING_DETAIL = "/api/im/ding/detail";
    static final String DING_DELETE = "/api/im/ding/delete";
    static final String DING_PAGE = "/sp/im/ding/detail";
    /** The page that makes a ding (NewAPIConst.createDingAPI). */
    static final String DING_CREATE = "/api/im/ding/create";
    static final String GET_SESSION_GROUP = "/api/im/session/getGroup";
    static final String SET_SESSION_GROUP = "/api/im/session/setGroup";
    /** The team's common words page (NewAPIConst.COMMON_WORDS_URL). */
    static final String COMMON_WORDS = "/sp/im/commonWords";
    static final String DEAL_LATER_ADD = "/api/im/dealLater/add";
    static final String DEAL_LATER_CONFIG = "/api/im/dealLater/config";
    static final String DEAL_LATER_SAVE_AUTO_REPLY = "/api/im/dealLater/saveAutoReply";

    /**
     * The conversation-list groups, id to name: "-2" heads the shown groups, "-1" the others
     * (ids as GetSessionMenuConfigData names them). Until a user saves, every group is shown.
     */
    private static final String[][] SESSION_GROUPS = {
            {"-2", "显示"}, {"1", "未读"}, {"2", "单聊"}, {"3", "群聊"}, {"4", "系统推送"}, {"5", "@我"},
            {"6", "免打扰"}, {"7", "密聊"}, {"8", "话题"}, {"-1", "更多"}};

    private static final Map<Sessions, MessageApi> APIS = new ConcurrentHashMap<>();

    private final Sessions sessions;
    /** The shares accepted, in order: the body sent plus "sharer" (cid/employee id) and "kind". */
    private final List<JsonObject> shares = new ArrayList<>();
    /** The pinnable apps of the server, by id. */
    private final Map<Long, JsonObject> topMenus = new LinkedHashMap<>();
    /** Per user (cid/employee id): the ids of the apps switched off. */
    private final Map<String, List<Long>> menusOff = new ConcurrentHashMap<>();
    /** Per user (cid/employee id): the preference settings saved, key to value. */
    private final Map<String, Map<String, String>> preferences = new ConcurrentHashMap<>();
    /** Per user (cid/employee id): the group ids saved, in order, headers included. */
    private final Map<String, List<String>> sessionGroups = new ConcurrentHashMap<>();
    /** Per team (cid): the entity quick-entry items of chats, in order. */
    private final Map<String, List<JsonObject>> quickEntries = new ConcurrentHashMap<>();
    /** Per team (cid): the chat instructions, in order. */
    private final Map<String, List<JsonObject>> instructions = new ConcurrentHashMap<>();
    /**
     * Per team (cid): its chat configuration, for a team that has one: "+" panel items
     * ("shareMenu"), message menus ("msgMenu"), emoji reply on and file secrecy levels ("secretLevels").
     */
    private final Map<String, JsonObject> chatConfigs = new ConcurrentHashMap<>();
    /** Per user (cid/employee id): the messages watched, by message id, each with the chat it is in. */
    private final Map<String, Map<String, JsonObject>> watches = new ConcurrentHashMap<>();
    /** Per user (cid/employee id): the "deal with later" list, by message id (what add was sent). */
    private final Map<String, Map<String, JsonObject>> dealLater = new ConcurrentHashMap<>();
    /** Per user (cid/employee id): the automatic reply settings of "deal with later" saved. */
    private final Map<String, JsonObject> autoReplies = new ConcurrentHashMap<>();
    /** The dings, by id: "id", "creator" (cid/employee id), "deleted". */
    private final Map<String, JsonObject> dings = new ConcurrentHashMap<>();

    public MessageApi(Sessions sessions) {
        this.sessions = sessions;
        APIS.put(sessions, this);
    }

    /** The messaging endpoints of the server with these sessions, null when it has none. */
    public static MessageApi of(Sessions sessions) {
        return APIS.get(sessions);
    }

    void register(Map<String, AppApi.Endpoint> routes) {
        routes.put(SHARE_COMMON, r -> share(r, "entity"));
        routes.put(SHARE_DOC, r -> share(r, "file"));
        routes.put(TOP_MENU_LIST, this::topMenuList);
        routes.put(SET_TOP_MENU, this::setTopMenu);
        routes.put(PREFERENCE_GET, this::preferenceGet);
        routes.put(PREFERENCE_SAVE, this::preferenceSave);
        routes.put(QUICK_ENTRY, this::quickEntry);
        routes.put(INSTRUCTION_LIST, this::instructionList);
        routes.put(CHAT_OPERATION_MENU, this::chatOperationMenu);
        routes.put(MSG_WATCH, this::watch);
        routes.put(DING_DETAIL, this::dingDetail);
        routes.put(DING_DELETE, this::dingDelete);
        routes.put(DING_PAGE, this::dingPage);
        routes.put(DING_CREATE, this::dingCreate);
        routes.put(GET_SESSION_GROUP, this::getSessionGroup);
        routes.put(SET_SESSION_GROUP, this::setSessionGroup);
        routes.put(COMMON_WORDS, this::commonWords);
        routes.put(DEAL_LATER_ADD, this::dealLaterAdd);
        routes.put(DEAL_LATER_CONFIG, this::dealLaterConfig);
        routes.put(DEAL_LATER_SAVE_AUTO_REPLY, this::dealLaterSaveAutoReply);
    }

    /** seed: an app that users may pin above the conversation list (on for everyone until switched off). */
    public synchronized void putTopMenu(long id, String name, String linkUrl) {
        JsonObject menu = new JsonObject();
        menu.addProperty("id", id);
        menu.addProperty("groupId", id);
        menu.addProperty("name", name);
        menu.addProperty("linkUrl", linkUrl);
        menu.addProperty("showorder", topMenus.size() + 1);
        topMenus.put(id, menu);
    }

    /** seed: a preference setting the user (cid/employee id) saved before. */
    public void putPreference(String cid, String employeeId, String key, String value) {
        Map<String, String> saved = preferences.computeIfAbsent(cid + "/" + employeeId, k -> new LinkedHashMap<>());
        synchronized (saved) {
            saved.put(key, value);
        }
    }

    /** seed: an entity quick-entry item of the team's chats (menuCode, menuName, singleChatDetail, ext, ...). */
    public synchronized void putQuickEntry(String cid, JsonObject item) {
        quickEntries.computeIfAbsent(cid, k -> new ArrayList<>()).add(item.deepCopy());
    }

    /** seed: a chat instruction of the team (instId, status, name, url, openMode, param, ext, ...). */
    public synchronized void putInstruction(String cid, JsonObject instruction) {
        instructions.computeIfAbsent(cid, k -> new ArrayList<>()).add(instruction.deepCopy());
    }

    /**
     * seed: the demo configuration of the team's chats. The "+" panel: the built-in items, common
     * words (-12), burn after reading (-24) and a link to the workbench page. The message menus: the
     * built-in ones by name (emoji reply "收到" -31 among them), a link to the chat partner's card page and
     * an instruction (open mode 8) whose answer is appended to the message as a card. Emoji reply
     * and deal later (稍后处理, chatInfo msgHandleLater) on. Files are sent with a secrecy level: public, internal or secret. Three common words.
     */
    public void putDemoChatConfig(String cid) {
        JsonArray panel = new JsonArray();
        int[][] items = {{-1, 1}, {-2, 1}, {-3, 1}, {-25, 1}, {-6, 1}, {-4, 1}, {-8, 1}, {-7, 1}, {-5, 1}, {-9, 2},
                {-10, 3}, {-13, 1}, {-14, 3}, {-15, 3}, {-16, 3}, {-26, 3}, {-12, 1}, {-24, 1}, {1, 1}};
        for (int[] item : items) {
            JsonObject menu = new JsonObject();
            menu.addProperty("id", String.valueOf(item[0]));
            menu.addProperty("func", item[0]);
            menu.addProperty("attr", item[1]);
            menu.addProperty("showOrder", panel.size() + 1);
            menu.add("groupDetail", new JsonArray());
            menu.add("singleDetail", new JsonArray());
            panel.add(menu);
        }
        panel.get(15).getAsJsonObject().addProperty("name", "多人消息");
        panel.get(16).getAsJsonObject().addProperty("name", "常用语");
        panel.get(17).getAsJsonObject().addProperty("name", "阅后即焚");
        panel.get(18).getAsJsonObject().addProperty("name", "工作台");
        panel.get(18).getAsJsonObject().addProperty("linkUrl", AppApi.WORKBENCH_PAGE);
        JsonArray msgMenu = new JsonArray();
        String[] builtIn = {"复制", "转发", "回复", "引用", "关注", "转待办", "撤回", "删除", "多选", "转安排", "转备忘", "分享",
                "必达", "表情回应", "转文字", "重发", "转话题", "置顶", "翻译", "稍后处理", "表情", "添加问答", "转协作文档",
                "听筒播放", "保存到相册"};
        for (int i = 0; i < builtIn.length; i++) {
            msgMenu.add(messageMenu(String.valueOf(-1 - i), -1 - i, builtIn[i]));
        }
        msgMenu.add(messageMenu("-30", -30, "群发助手"));
        msgMenu.add(messageMenu("-31", -31, "收到"));
        JsonObject link = messageMenu("m1", 1, "对方名片");
        link.addProperty("linkUrl", AppApi.CARD_PAGE);
        msgMenu.add(link);
        JsonObject instruct = messageMenu("m2", 0, "引用卡片");
        instruct.addProperty("instructId", "3101");
        instruct.addProperty("openMode", 8);
        instruct.addProperty("menuCode", "quoteCard");
        msgMenu.add(instruct);
        JsonArray levels = new JsonArray();
        String[][] secrecy = {{"1", "公开", "0"}, {"2", "内部", "365"}, {"3", "机密", "30"}};
        for (String[] level : secrecy) {
            JsonObject option = new JsonObject();
            option.addProperty("id", level[0]);
            option.addProperty("content", level[1]);
            option.addProperty("defaultSecretLevelValidity", level[2]);
            levels.add(option);
        }
        JsonArray words = new JsonArray();
        for (String phrase : new String[]{"收到，马上处理", "稍后回复您", "好的，谢谢"}) {
            words.add(phrase);
        }
        JsonObject config = new JsonObject();
        config.add("commonWords", words);
        config.add("shareMenu", panel);
        config.add("msgMenu", msgMenu);
        config.add("secretLevels", levels);
        chatConfigs.put(cid, config);
    }

    /** A message menu of all chats and message kinds, ordered by its func (custom ones last); the multi-select bar's for forward, watch, to-do and delete. */
    private static JsonObject messageMenu(String id, int func, String name) {
        JsonObject menu = new JsonObject();
        menu.addProperty("id", id);
        menu.addProperty("func", func);
        menu.addProperty("name", name);
        menu.addProperty("chatAttr", "1");
        JsonArray attr = new JsonArray();
        attr.add("0");
        menu.add("attr", attr);
        menu.addProperty("showOrder", func < 0 ? -func : 30);
        menu.addProperty("multiSelect", func == -2 || func == -5 || func == -6 || func == -8 ? 1 : 0);
        return menu;
    }

    /**
     * Adds the team's message menus (msgOperationMenu), emoji reply and deal-later switches and file secrecy levels
     * (secretLevelValidity, secretConfig) to the message info, when the team has a chat configuration.
     */
    void addChatConfig(String cid, JsonObject msgInfo) {
        JsonObject config = chatConfigs.get(cid);
        if (config == null) {
            return;
        }
        JsonObject menus = AppApi.ok(config.get("msgMenu").deepCopy());
        msgInfo.add("msgOperationMenu", menus);
        msgInfo.addProperty("emojiReply", 1);
        msgInfo.getAsJsonObject("chatInfo").addProperty("msgHandleLater", 1);
        msgInfo.addProperty("secretLevelValidity", 1);
        JsonObject options = new JsonObject();
        options.add("resourceOptionInfo", config.get("secretLevels").deepCopy());
        msgInfo.add("secretConfig", AppApi.ok(options));
    }

    /** seed: a ding that the user (cid/employee id) made on the ding page. */
    public void putDing(String id, String cid, String employeeId) {
        JsonObject ding = new JsonObject();
        ding.addProperty("id", id);
        ding.addProperty("creator", cid + "/" + employeeId);
        ding.addProperty("deleted", false);
        dings.put(id, ding);
    }

    /** Whether the ding was deleted (false also when there is no such ding). */
    public boolean isDingDeleted(String id) {
        JsonObject ding = dings.get(id);
        return ding != null && ding.get("deleted").getAsBoolean();
    }

    /** The ids of the messages the user (cid/employee id) watches, in the order watched. */
    public List<String> watchedBy(String cid, String employeeId) {
        Map<String, JsonObject> watched = watches.get(cid + "/" + employeeId);
        if (watched == null) {
            return new ArrayList<>();
        }
        synchronized (watched) {
            return new ArrayList<>(watched.keySet());
        }
    }

    /** The shares accepted so far. */
    public synchronized List<JsonObject> shares() {
        return new ArrayList<>(shares);
    }

    /** The group ids the user (cid/employee id) saved, in order, headers included; null before a save. */
    public List<String> sessionGroups(String cid, String employeeId) {
        List<String> saved = sessionGroups.get(cid + "/" + employeeId);
        return saved == null ? null : new ArrayList<>(saved);
    }

    private Sessions.Session session(ServerRequest r) throws IOException {
        Sessions.Session session = r.session(sessions);
        if (session == null) {
            r.sendJson(401, AppApi.notSignedIn());
        }
        return session;
    }

    private static String userKey(Sessions.Session session) {
        return session.cid + "/" + session.employeeId;
    }

    private static boolean has(JsonObject json, String name) {
        return json.has(name) && json.get(name).isJsonPrimitive() && !json.get(name).getAsString().trim().isEmpty();
    }

    /** A share needs what is shared (entity ids of a module, or file ids of stored files) and a receiver. */
    private void share(ServerRequest r, String kind) throws IOException {
        Sessions.Session session = session(r);
        if (session == null) {
            return;
        }
        JsonObject body = r.json();
        if (body == null) {
            r.sendJson(200, AppApi.fail(400, "The share is sent as JSON"));
            return;
        }
        if ("file".equals(kind)) {
            if (!has(body, "fids")) {
                r.sendJson(200, AppApi.fail(400, "No files to share"));
                return;
            }
            FileStore files = FileStore.of(sessions);
            for (String fid : body.get("fids").getAsString().split(",")) {
                if (files == null || files.get(fid.trim()) == null) {
                    r.sendJson(200, AppApi.fail(404, "No such file " + fid));
                    return;
                }
            }
        } else if (!has(body, "module") || !has(body, "entityIds")) {
            r.sendJson(200, AppApi.fail(400, "No module or entities to share"));
            return;
        }
        if (!has(body, "shareUsers") && !has(body, "shareGroups") && !has(body, "shareExternals") && !has(body, "weaOaIds")) {
            r.sendJson(200, AppApi.fail(400, "No one to share with"));
            return;
        }
        JsonObject record = body.deepCopy();
        record.addProperty("sharer", userKey(session));
        record.addProperty("kind", kind);
        synchronized (this) {
            shares.add(record);
        }
        r.sendJson(200, AppApi.ok(new JsonObject()));
    }

    /** The pinnable apps with each one's state for this user (isenable 1 off, 2 on). */
    private void topMenuList(ServerRequest r) throws IOException {
        Sessions.Session session = session(r);
        if (session == null) {
            return;
        }
        List<Long> off = menusOff.get(userKey(session));
        JsonArray data = new JsonArray();
        synchronized (this) {
            for (JsonObject menu : topMenus.values()) {
                JsonObject item = menu.deepCopy();
                item.addProperty("isenable", off != null && off.contains(menu.get("id").getAsLong()) ? 1 : 2);
                data.add(item);
            }
        }
        r.sendJson(200, AppApi.ok(data));
    }

    /** Switches one app on (isenable 1) or off (0) for this user. */
    private void setTopMenu(ServerRequest r) throws IOException {
        Sessions.Session session = session(r);
        if (session == null) {
            return;
        }
        long id;
        try {
            id = Long.parseLong(String.valueOf(r.param("menuId")).trim());
        } catch (NumberFormatException e) {
            r.sendJson(200, AppApi.fail(400, "No menu id"));
            return;
        }
        synchronized (this) {
            if (!topMenus.containsKey(id)) {
                r.sendJson(200, AppApi.fail(404, "No such menu " + id));
                return;
            }
            List<Long> off = menusOff.computeIfAbsent(userKey(session), k -> new ArrayList<>());
            off.remove(id);
            if ("0".equals(r.param("isenable"))) {
                off.add(id);
            }
        }
        r.sendJson(200, AppApi.ok(new JsonObject()));
    }

    /** The saved settings of this user named in "keys" (all when none are named). */
    private void preferenceGet(ServerRequest r) throws IOException {
        Sessions.Session session = session(r);
        if (session == null) {
            return;
        }
        Map<String, String> saved = preferences.get(userKey(session));
        JsonObject body = r.json();
        JsonArray keys = body != null && body.has("keys") && body.get("keys").isJsonArray() ? body.getAsJsonArray("keys") : null;
        JsonArray data = new JsonArray();
        if (saved != null) {
            synchronized (saved) {
                for (Map.Entry<String, String> entry : saved.entrySet()) {
                    boolean wanted = keys == null;
                    if (keys != null) {
                        for (JsonElement key : keys) {
                            wanted |= entry.getKey().equals(key.getAsString());
                        }
                    }
                    if (wanted) {
                        JsonObject item = new JsonObject();
                        item.addProperty("configKey", entry.getKey());
                        item.addProperty("configValue", entry.getValue());
                        data.add(item);
                    }
                }
            }
        }
        r.sendJson(200, AppApi.ok(data));
    }

    /** The quick-entry items of the user's team. */
    private void quickEntry(ServerRequest r) throws IOException {
        Sessions.Session session = session(r);
        if (session == null) {
            return;
        }
        r.sendJson(200, AppApi.ok(teamItems(quickEntries, session.cid)));
    }

    /** The chat instructions of the user's team, as a page: data.data.datas. */
    private void instructionList(ServerRequest r) throws IOException {
        Sessions.Session session = session(r);
        if (session == null) {
            return;
        }
        JsonObject page = new JsonObject();
        page.add("datas", teamItems(instructions, session.cid));
        JsonObject data = new JsonObject();
        data.add("data", page);
        r.sendJson(200, AppApi.ok(data));
    }

    /** The "+" panel items of the user's team's chats; data null for a team with the built-in ones. */
    private void chatOperationMenu(ServerRequest r) throws IOException {
        Sessions.Session session = session(r);
        if (session == null) {
            return;
        }
        JsonObject config = chatConfigs.get(session.cid);
        r.sendJson(200, AppApi.ok(config == null ? null : config.get("shareMenu").deepCopy()));
    }

    /** Copies of the team's items of the per-team list. */
    private synchronized JsonArray teamItems(Map<String, List<JsonObject>> perTeam, String cid) {
        JsonArray items = new JsonArray();
        for (JsonObject item : perTeam.getOrDefault(cid, new ArrayList<>())) {
            items.add(item.deepCopy());
        }
        return items;
    }

    private void preferenceSave(ServerRequest r) throws IOException {
        Sessions.Session session = session(r);
        if (session == null) {
            return;
        }
        String key = r.param("configKey");
        if (key == null || key.trim().isEmpty()) {
            r.sendJson(200, AppApi.fail(400, "No configKey"));
            return;
        }
        Map<String, String> saved = preferences.computeIfAbsent(userKey(session), k -> new LinkedHashMap<>());
        synchronized (saved) {
            saved.put(key, r.param("configValue") == null ? "" : r.param("configValue"));
        }
        r.sendJson(200, AppApi.ok(new JsonObject()));
    }

    private static String sessionGroupName(String id) {
        for (String[] group : SESSION_GROUPS) {
            if (group[0].equals(id)) {
                return group[1];
            }
        }
        return null;
    }

    /** The user's groups in the order saved (the default until then); enabled 1 for those after "-2". */
    private void getSessionGroup(ServerRequest r) throws IOException {
        Sessions.Session session = session(r);
        if (session == null) {
            return;
        }
        List<String> ids = sessionGroups.get(userKey(session));
        if (ids == null) {
            ids = new ArrayList<>();
            for (String[] group : SESSION_GROUPS) {
                ids.add(group[0]);
            }
        }
        JsonArray data = new JsonArray();
        boolean shown = true;
        for (String id : ids) {
            shown = "-2".equals(id) || (shown && !"-1".equals(id));
            JsonObject item = new JsonObject();
            item.addProperty("groupId", id);
            item.addProperty("groupName", sessionGroupName(id));
            item.addProperty("enabled", shown ? 1 : 0);
            data.add(item);
        }
        r.sendJson(200, AppApi.ok(data));
    }

    /** Keeps the order of the groups sent ("sessionGroups"): known ids, each once, both headers. */
    private void setSessionGroup(ServerRequest r) throws IOException {
        Sessions.Session session = session(r);
        if (session == null) {
            return;
        }
        JsonObject body = r.json();
        if (body == null || !body.has("sessionGroups") || !body.get("sessionGroups").isJsonArray()) {
            r.sendJson(200, AppApi.fail(400, "No sessionGroups"));
            return;
        }
        List<String> ids = new ArrayList<>();
        for (JsonElement element : body.getAsJsonArray("sessionGroups")) {
            String id = element.isJsonObject() && has(element.getAsJsonObject(), "groupId")
                    ? element.getAsJsonObject().get("groupId").getAsString().trim() : null;
            if (id == null || sessionGroupName(id) == null || ids.contains(id)) {
                r.sendJson(200, AppApi.fail(400, "Unknown or repeated group " + id));
                return;
            }
            ids.add(id);
        }
        if (!ids.contains("-2") || !ids.contains("-1")) {
            r.sendJson(200, AppApi.fail(400, "The groups need both headers, -2 and -1"));
            return;
        }
        sessionGroups.put(userKey(session), ids);
        r.sendJson(200, AppApi.ok(new JsonObject()));
    }

    /** Puts the messages (msgIds) on the user's watch list, each with its chat (sessionType, cid/uid or groupId). */
    private void watch(ServerRequest r) throws IOException {
        Sessions.Session session = session(r);
        if (session == null) {
            return;
        }
        JsonObject body = r.json();
        JsonArray ids = body != null && body.has("msgIds") && body.get("msgIds").isJsonArray() ? body.getAsJsonArray("msgIds") : null;
        if (ids == null || ids.size() == 0) {
            r.sendJson(200, AppApi.fail(400, "No messages to watch"));
            return;
        }
        Map<String, JsonObject> watched = watches.computeIfAbsent(userKey(session), k -> new LinkedHashMap<>());
        synchronized (watched) {
            for (JsonElement id : ids) {
                JsonObject chat = body.deepCopy();
                chat.remove("msgIds");
                chat.remove("weakControlConfirm");
                watched.put(id.getAsString(), chat);
            }
        }
        r.sendJson(200, AppApi.ok(new JsonObject()));
    }

    /**
     * The ding "id": deleteType "2" when the asker made it and it still stands (it may be deleted with its
     * message), else "1" (only the message can be revoked).
     */
    private void dingDetail(ServerRequest r) throws IOException {
        Sessions.Session session = session(r);
        if (session == null) {
            return;
        }
        JsonObject ding = r.param("id") == null ? null : dings.get(r.param("id").trim());
        if (ding == null) {
            r.sendJson(200, AppApi.fail(404, "No such ding"));
            return;
        }
        JsonObject data = ding.deepCopy();
        boolean deletable = userKey(session).equals(ding.get("creator").getAsString()) && !ding.get("deleted").getAsBoolean();
        data.addProperty("deleteType", deletable ? "2" : "1");
        r.sendJson(200, AppApi.ok(data));
    }

    /** The page of the ding "id" (a ding's notification opens it): its id, and whether it was deleted. */
    private void dingPage(ServerRequest r) throws IOException {
        String id = r.param("id") == null ? "" : r.param("id").trim();
        if (id.isEmpty()) {
            r.sendHtml(404, Pages.page("Ding", "<h1>Ding</h1><p class=\"note\">No such ding.</p>", ""));
            return;
        }
        r.sendHtml(200, Pages.page("Ding", "<h1>Ding " + Pages.escape(id) + "</h1>"
                + (isDingDeleted(id) ? "<p class=\"note\">This ding was deleted.</p>" : ""), ""));
    }

    /**
     * Makes a ding (the main screen's "+", a chat's more panel and a message's menu open it, with the chat's
     * "id" and "type" or the message's "mid"): a form for its text; sent, the ding is the user's and its page
     * is linked.
     */
    private void dingCreate(ServerRequest r) throws IOException {
        Sessions.Session session = session(r);
        if (session == null) {
            return;
        }
        String content = r.param("content");
        if (!"POST".equals(r.method) || content == null || content.trim().isEmpty()) {
            StringBuilder form = new StringBuilder("<h1>New Ding</h1><form method=\"post\" action=\"" + DING_CREATE + "\">");
            for (String name : new String[]{"id", "type", "mid"}) {
                if (r.param(name) != null) {
                    form.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
                            .append(Pages.escape(r.param(name))).append("\">");
                }
            }
            r.sendHtml(200, Pages.page("Ding", form.append("<textarea name=\"content\"></textarea>")
                    .append("<button type=\"submit\">Send</button></form>").toString(), ""));
            return;
        }
        String id = "d" + (dings.size() + 1);
        putDing(id, session.cid, session.employeeId);
        dings.get(id).addProperty("content", content.trim());
        r.sendHtml(200, Pages.page("Ding", "<h1>Ding sent</h1><p>" + Pages.escape(content.trim()) + "</p><a href=\""
                + DING_PAGE + "?id=" + id + "\">Ding " + id + "</a>", ""));
    }

    /** The common words of the user's team, one button each; a tap hands the phrase to the JS command "commonWords". */
    private void commonWords(ServerRequest r) throws IOException {
        Sessions.Session session = session(r);
        if (session == null) {
            return;
        }
        JsonObject config = chatConfigs.get(session.cid);
        StringBuilder rows = new StringBuilder();
        for (JsonElement phrase : config == null ? new JsonArray() : config.getAsJsonArray("commonWords")) {
            rows.append("<button class=\"word\">").append(Pages.escape(phrase.getAsString())).append("</button>");
        }
        r.sendHtml(200, Pages.page("常用语", "<h1>常用语</h1>" + rows, "var words=document.querySelectorAll('.word');"
                + "for(var i=0;i<words.length;i++){words[i].onclick=function(){var text=this.textContent;"
                + "withBridge(function(bridge){if(bridge){bridge.callHandler('commonWords',{content:text},function(){});}});};}"));
    }

    /** Puts the message (msgId, its chat and summary) on the user's later list; code 1001 when it is there already. */
    private void dealLaterAdd(ServerRequest r) throws IOException {
        Sessions.Session session = session(r);
        if (session == null) {
            return;
        }
        JsonObject body = r.json();
        if (body == null || !has(body, "msgId")) {
            r.sendJson(200, AppApi.fail(400, "No msgId"));
            return;
        }
        Map<String, JsonObject> list = dealLater.computeIfAbsent(userKey(session), k -> new ConcurrentHashMap<>());
        String msgId = body.get("msgId").getAsString();
        if (list.putIfAbsent(msgId, body) != null) {
            r.sendJson(200, AppApi.fail(1001, "Already on the list"));
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", msgId);
        r.sendJson(200, AppApi.ok(data));
    }

    /** The user's automatic reply settings: saved ones, else off, no text, asked each time (type 1). */
    private void dealLaterConfig(ServerRequest r) throws IOException {
        Sessions.Session session = session(r);
        if (session == null) {
            return;
        }
        JsonObject config = autoReplies.get(userKey(session));
        if (config == null) {
            config = new JsonObject();
            config.addProperty("quickReplyContent", "");
            config.addProperty("autoReplyEnable", 0);
            config.addProperty("autoReplyType", 1);
        }
        r.sendJson(200, AppApi.ok(config.deepCopy()));
    }

    /** Keeps the user's automatic reply settings (quickReplyContent, autoReplyEnable, autoReplyType). */
    private void dealLaterSaveAutoReply(ServerRequest r) throws IOException {
        Sessions.Session session = session(r);
        if (session == null) {
            return;
        }
        JsonObject body = r.json();
        if (body == null) {
            r.sendJson(200, AppApi.fail(400, "No settings"));
            return;
        }
        autoReplies.put(userKey(session), body);
        r.sendJson(200, AppApi.ok(new JsonObject()));
    }

    /** Deletes the ding "id"; only its maker may. */
    private void dingDelete(ServerRequest r) throws IOException {
        Sessions.Session session = session(r);
        if (session == null) {
            return;
        }
        JsonObject ding = r.param("id") == null ? null : dings.get(r.param("id").trim());
        if (ding == null) {
            r.sendJson(200, AppApi.fail(404, "No such ding"));
            return;
        }
        if (!userKey(session).equals(ding.get("creator").getAsString())) {
            r.sendJson(200, AppApi.fail(403, "Only its maker deletes a ding"));
            return;
        }
        ding.addProperty("deleted", true);
        r.sendJson(200, AppApi.ok(new JsonObject()));
    }
}
