// Stand-in for the app's HTTP server: its JSON endpoints (start-up configuration, login and
// logout, account, team and message settings), answered from the in-memory directory and sessions.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The endpoints the client calls, at the paths the client names (NewAPIConst, HomePageManager,
 * CommonRequestHelper, OfflineDataUtil, UpdateHelper). Replies are {"code","status","msg","data"}
 * (BaseResponse / RxNetCallback: code 200 is success). A request that needs a login and carries
 * no open session gets HTTP 401 with {"code":-1}, which the client takes as "logged out".
 */
final class AppApi {

    // start-up, before login (NewAPIConst)
    static final String GLOBAL_MAP = "/api/app/global/map";
    static final String BASE_CONFIG = "/api/app/base/config";
    static final String BASE_PACKAGE = "/api/app/base/package";
    static final String WELCOME_INFO = "/api/app/welcome/info";
    static final String MODULE_LABELS = "/api/app/module/labels";
    static final String NEED_PERMISSION = "/api/app/permission/needRequest";
    static final String WX_APP_ID = "/api/app/wechat/appId";
    static final String WX_INVOICE = "/api/app/wechat/invoice";                // CommandChooseInvoice
    static final String VERSION_CHECK = "/api/app/version/check";              // UpdateHelper
    static final String OFFLINE_RESOURCES = "/api/app/offline/resource/list";  // OfflineDataUtil

    // passport (NewAPIConst); LOGIN is the server's own, posted to by the login page
    static final String LOGIN = "/papi/passport/login";
    static final String LOGOUT = "/papi/passport/logout";
    static final String CHECK_ETEAMSID = "/papi/passport/checkEteamsid";
    static final String IM_TOKEN = "/papi/passport/token/get";
    static final String SIBLING_TENANTS = "/papi/passport/tenant/siblingList";
    static final String AGREEMENTS = "/papi/passport/agreement/byAccount";
    static final String NORMAL_CHECK = "/papi/passport/login/normalCheck";
    static final String SWITCH_TEAM = "/papi/passport/login/switchTeam";
    static final String APP_CHANGE_TENANT = "/papi/passport/login/appChangeTenant";

    // after login
    static final String THEME = "/api/app/theme/config";
    static final String HOME_MENU = "/api/app/home/menuConfig";                // HomePageManager
    static final String MSG_INFO = "/api/im/message/info";
    static final String NOTIFICATION_CONFIG = "/api/im/notification/config";   // CommonRequestHelper
    static final String TEAM_SYS_CONFIG = "/api/app/team/sysConfig";           // CommonRequestHelper
    static final String INTERFACE_CACHE = "/api/app/interface/cacheList";      // CommonRequestHelper
    static final String GW_MAP_CONFIG = "/api/app/map/gwMapConfig";            // CommonRequestHelper
    static final String TODAY_BIRTHDAY = "/api/hrm/employee/todayBirthday";    // CommonRequestHelper
    static final String THIRD_ENC = "/api/im/thirdEnc/config";                 // CommonRequestHelper
    static final String EMPLOYEE_BY_ID = "/api/hrm/employee/getById";

    /** The login page (base offline app "login", see OfflineAppManager). */
    static final String LOGIN_PAGE = "/h5/login";
    static final String WORKBENCH_PAGE = "/h5/workbench";
    static final String ME_PAGE = "/h5/me";
    /** The user picker page (base offline app "select", see SelectUserHelper). */
    static final String SELECT_PAGE = "/h5/select";
    /** A person's card page (base offline app "card", see OfflineAppManager.openCardApp). */
    static final String CARD_PAGE = "/h5/card";
    /** The privacy policy, one page per app package (NewAPIConst.protocolUrl*). */
    static final String[] POLICY_PAGES = {"/sp/protocol/privacy", "/sp/protocol/privacy/emobile10", "/sp/protocol/privacy/emb10"};

    private static final String NOT_SIGNED_IN = "Not signed in, or the session has expired";

    private final Directory directory;
    private final Sessions sessions;
    private final ServerContent content;
    /** Notification switches of each account in each team (key cid + "/" + employee id). */
    private final ConcurrentHashMap<String, JsonObject> notificationConfigs = new ConcurrentHashMap<>();
    /** The ticket WeChat gives the server for signing card and invoice requests. */
    private final String weChatApiTicket = UUID.randomUUID().toString().replace("-", "");

    AppApi(Directory directory, Sessions sessions, ServerContent content) {
        this.directory = directory;
        this.sessions = sessions;
        this.content = content;
    }

    interface Endpoint {
        void handle(ServerRequest request) throws IOException;
    }

    /** An endpoint that runs only with an open session. */
    interface SessionEndpoint {
        void handle(ServerRequest request, Sessions.Session session) throws IOException;
    }

    void register(Map<String, Endpoint> routes) {
        routes.put(GLOBAL_MAP, this::globalMap);
        routes.put(BASE_CONFIG, this::baseConfig);
        routes.put(BASE_PACKAGE, this::basePackage);
        routes.put(WELCOME_INFO, this::welcomeInfo);
        routes.put(MODULE_LABELS, this::moduleLabels);
        routes.put(NEED_PERMISSION, r -> r.sendJson(200, ok(new JsonObject())));
        routes.put(WX_APP_ID, r -> r.sendJson(200, ok(new JsonObject())));
        routes.put(WX_INVOICE, signedIn(this::weChatInvoice));
        routes.put(VERSION_CHECK, this::versionCheck);
        routes.put(OFFLINE_RESOURCES, r -> r.sendJson(200, ok(content.offlineResources())));
        routes.put(LOGIN, this::login);
        routes.put(LOGOUT, this::logout);
        routes.put(CHECK_ETEAMSID, this::checkEteamsid);
        routes.put(IM_TOKEN, signedIn(this::imToken));
        routes.put(SIBLING_TENANTS, signedIn(this::siblingTenants));
        routes.put(AGREEMENTS, signedIn(this::agreements));
        routes.put(NORMAL_CHECK, this::normalCheck);
        routes.put(SWITCH_TEAM, this::switchTeam);
        routes.put(APP_CHANGE_TENANT, this::switchTeam);
        routes.put(THEME, signedIn(this::theme));
        routes.put(HOME_MENU, signedIn(this::homeMenu));
        routes.put(MSG_INFO, signedIn(this::msgInfo));
        routes.put(NOTIFICATION_CONFIG, signedIn(this::notificationConfig));
        routes.put(TEAM_SYS_CONFIG, signedIn(this::teamSysConfig));
        routes.put(INTERFACE_CACHE, signedIn((r, s) -> r.sendJson(200, ok(new JsonArray()))));
        routes.put(GW_MAP_CONFIG, signedIn((r, s) -> r.sendJson(200, ok(new JsonObject()))));
        routes.put(TODAY_BIRTHDAY, signedIn(this::todayBirthday));
        routes.put(THIRD_ENC, signedIn(this::thirdEnc));
        routes.put(EMPLOYEE_BY_ID, signedIn(this::employeeById));
    }

    private Endpoint signedIn(final SessionEndpoint endpoint) {
        return new Endpoint() {
            @Override
            public void handle(ServerRequest request) throws IOException {
                Sessions.Session session = request.session(sessions);
                if (session == null) {
                    request.sendJson(401, notSignedIn());
                    return;
                }
                endpoint.handle(request, session);
            }
        };
    }

    // ------------------------------------------------------------------ replies

    static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("status", true);
        reply.addProperty("msg", "ok");
        reply.add("data", data == null ? JsonNull.INSTANCE : data);
        return reply;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("status", false);
        reply.addProperty("msg", msg);
        return reply;
    }

    /** Short on purpose: the client parses bodies under 200 characters for code -1. */
    static JsonObject notSignedIn() {
        return fail(-1, NOT_SIGNED_IN);
    }

    // ------------------------------------------------------------------ before login

    /** InitDataManager: the server check; data keys named like NewAPIConst fields would replace them. */
    private void globalMap(ServerRequest r) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("serverName", "Stand-in app server");
        data.addProperty("serverTime", System.currentTimeMillis());
        data.addProperty("firstCheck", "1".equals(r.param("isFirst")));
        String url = r.param("url");
        if (url != null) {
            data.addProperty("checkedUrl", url);
        }
        // the server's page addresses (InitDataManager.setAPIData sets NewAPIConst's fields by name)
        data.addProperty("protocolUrl", POLICY_PAGES[0]);
        data.addProperty("protocolUrlForEmobile10", POLICY_PAGES[1]);
        data.addProperty("protocolUrlForEmb10", POLICY_PAGES[2]);
        r.sendJson(200, ok(data));
    }

    /** InitDataManager.setConfigData: the policy switches (and_ssl, and_root, ...). */
    private void baseConfig(ServerRequest r) throws IOException {
        r.sendJson(200, ok(content.policy()));
    }

    /** InitDataManager.getOfflineApp / OfflineAppManager: base apps by name, {id, link_url}. */
    private void basePackage(ServerRequest r) throws IOException {
        JsonObject login = new JsonObject();
        login.addProperty("id", "login");
        login.addProperty("link_url", LOGIN_PAGE);
        JsonObject select = new JsonObject();
        select.addProperty("id", "select");
        select.addProperty("link_url", SELECT_PAGE);
        JsonObject card = new JsonObject();
        card.addProperty("id", "card");
        card.addProperty("link_url", CARD_PAGE);
        JsonObject data = new JsonObject();
        data.add("login", login);
        data.add("select", select);
        data.add("card", card);
        r.sendJson(200, ok(data));
    }

    /** SplashActivity.getWelcome: WelcomeInfo; the team's greeting when signed in. */
    private void welcomeInfo(ServerRequest r) throws IOException {
        Sessions.Session session = r.session(sessions);
        Directory.Team team = session == null ? null : directory.team(session.cid);
        Directory.User user = session == null ? null : directory.user(session.username);
        JsonObject data = new JsonObject();
        data.addProperty("welcomeSkip", 1);
        data.addProperty("welcomeTime", 2);
        String text = team == null ? "Welcome" : "Welcome to " + team.name;
        if (user != null) {
            text += ", " + user.name;
        }
        data.addProperty("welcomeSpeechTxt", text);
        data.addProperty("welcomeSpeechColor", "#333333");
        data.addProperty("welcomeBgColor", "#FFFFFF");
        data.addProperty("welcomeBgImg", "");
        r.sendJson(200, ok(data));
    }

    /** JsLoginHelper: LanguageDataBean of a module ("em" or "im"); the server has English labels. */
    private void moduleLabels(ServerRequest r) throws IOException {
        String module = r.param("module");
        JsonObject data = content.labels(module == null ? "" : module);
        if (data == null) {
            r.sendJson(200, fail(404, "No labels for the module " + module));
            return;
        }
        r.sendJson(200, ok(data));
    }

    /** UpdateHelper: the newest release above the version sent; empty data when there is none. */
    private void versionCheck(ServerRequest r) throws IOException {
        JsonObject release = content.newerRelease(r.param("version"));
        r.sendJson(200, ok(release == null ? new JsonObject() : release));
    }

    // ------------------------------------------------------------------ passport

    /**
     * The login page posts username and password (form or JSON). Success: data is the login
     * result the page hands to the JS command "login" (LoginResult: loginkey, cid, userid,
     * employeeid, username, tenantkey). Refusal: status false, code 400 (missing field) or 401
     * (wrong user name or password), msg.
     */
    private void login(ServerRequest r) throws IOException {
        if (!"POST".equals(r.method)) {
            r.sendJson(405, fail(405, "Use POST"));
            return;
        }
        String username = r.param("username", "account", "loginid");
        String password = r.param("password");
        if (username == null || password == null || password.isEmpty()) {
            r.sendJson(200, fail(400, "Enter the user name and the password"));
            return;
        }
        Directory.User user = directory.authenticate(username, password);
        if (user == null) {
            r.sendJson(200, fail(401, "Wrong user name or password"));
            return;
        }
        List<Directory.Employee> memberships = directory.employeesOf(user.username);
        if (memberships.isEmpty()) {
            r.sendJson(200, fail(403, "The account belongs to no team"));
            return;
        }
        Directory.Employee employee = memberships.get(0);
        Sessions.Session session = sessions.open(user.username, employee.cid, employee.id);
        r.addHeader("Set-Cookie", ServerRequest.TOKEN_NAME + "=" + session.token + "; Path=/; HttpOnly");
        r.sendJson(200, ok(loginResult(session)));
    }

    private JsonObject loginResult(Sessions.Session session) {
        Directory.Team team = directory.team(session.cid);
        Directory.User user = directory.user(session.username);
        JsonObject data = new JsonObject();
        data.addProperty("loginkey", session.token);
        data.addProperty("cid", session.cid);
        data.addProperty("userid", session.employeeId);
        data.addProperty("employeeid", session.employeeId);
        data.addProperty("uid", session.employeeId);
        data.addProperty("username", session.username);
        data.addProperty("name", user == null ? session.username : user.name);
        data.addProperty("tenantkey", team == null ? "" : team.tenantKey);
        data.addProperty("tenantName", team == null ? "" : team.name);
        return data;
    }

    /**
     * LoginOutUtil / PBaseActivity: ends the session named by the ETEAMSID header, cookie or
     * parameter, or by the "jsessionid" parameter. Always succeeds (signing out twice is fine).
     */
    private void logout(ServerRequest r) throws IOException {
        boolean closed = false;
        for (String token : r.tokens("jsessionid")) {
            if (sessions.close(token)) {
                closed = true;
                break;
            }
        }
        r.addHeader("Set-Cookie", ServerRequest.TOKEN_NAME + "=; Path=/; Max-Age=0");
        JsonObject data = new JsonObject();
        data.addProperty("signedOut", closed);
        JsonObject reply = ok(data);
        reply.addProperty("msg", closed ? "Signed out" : "No open session");
        r.sendJson(200, reply);
    }

    /** AccountManageFragment: whether the stored session of an account (eteamsId) is still open. */
    private void checkEteamsid(ServerRequest r) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("access", sessions.get(r.param("eteamsId", "eteamsid")) != null);
        r.sendJson(200, ok(data));
    }

    /** MessageClient.getImToken: the IM token of the session. */
    private void imToken(ServerRequest r, Sessions.Session session) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("token", sessions.imToken(session));
        data.addProperty("cid", session.cid);
        data.addProperty("uid", session.employeeId);
        String dev = r.param("dev");
        data.addProperty("dev", dev == null ? "" : dev);
        // the message service's access point, as the network diagnostics asks for it (serverUrl):
        // this server's own address, reached over plain TCP
        String serverUrl = r.param("serverUrl");
        if (serverUrl != null && serverUrl.startsWith("http")) {
            java.net.URI uri = java.net.URI.create(serverUrl);
            data.addProperty("host", uri.getHost());
            data.addProperty("port", String.valueOf(uri.getPort() > 0 ? uri.getPort() : 80));
            data.addProperty("connType", "1");
        }
        r.sendJson(200, ok(data));
    }

    /** SwitchTeamFragment / CommandIMCommon: the teams of the account, as SiblingTenant. */
    private void siblingTenants(ServerRequest r, Sessions.Session session) throws IOException {
        JsonArray list = new JsonArray();
        Set<String> done = new HashSet<>();
        List<Directory.Employee> memberships = directory.employeesOf(session.username);
        for (Directory.Employee employee : memberships) {
            if (!done.add(employee.cid)) {
                continue;
            }
            Directory.Team team = directory.team(employee.cid);
            boolean currentTeam = employee.cid.equals(session.cid);
            // the employee of the current session stands for its team; else the first one there
            String employeeId = employee.id;
            JsonArray identities = new JsonArray();
            for (Directory.Employee other : memberships) {
                if (other.cid.equals(employee.cid)) {
                    if (currentTeam && other.id.equals(session.employeeId)) {
                        employeeId = other.id;
                    }
                    JsonObject identity = new JsonObject();
                    identity.addProperty("id", other.id);
                    identity.addProperty("cid", other.cid);
                    identity.addProperty("current", other.id.equals(session.employeeId));
                    identities.add(identity);
                }
            }
            JsonObject tenant = new JsonObject();
            tenant.addProperty("cid", employee.cid);
            tenant.addProperty("employeeId", employeeId);
            tenant.addProperty("tenantKey", team == null ? "" : team.tenantKey);
            tenant.addProperty("tenantName", team == null ? employee.cid : team.name);
            tenant.addProperty("current", currentTeam);
            tenant.addProperty("isAuthStatus", "1");
            tenant.add("identityEmployee", identities);
            list.add(tenant);
        }
        r.sendJson(200, ok(list));
    }

    /** SwitchTeamHelper.getAgreementsByAccount: agreements to sign before entering the team. */
    private void agreements(ServerRequest r, Sessions.Session session) throws IOException {
        Directory.Employee target = directory.employee(r.param("employeeId"));
        if (target == null || !target.username.equalsIgnoreCase(session.username)) {
            r.sendJson(200, fail(400, "No such team member for this account"));
            return;
        }
        JsonObject data = new JsonObject();
        data.add("agreements", new JsonArray());
        r.sendJson(200, ok(data));
    }

    /**
     * SwitchTeamHelper.doPersonalAuth: may the session switch to targetEmployeeId? Yes needs no
     * further check (checkType 0, lastCheck 1) and grants a change token; no comes as status false
     * with data.errorMsg.
     */
    private void normalCheck(ServerRequest r) throws IOException {
        Sessions.Session session = r.session(sessions, "eteamsid");
        if (session == null) {
            r.sendJson(401, notSignedIn());
            return;
        }
        Directory.Employee target = directory.employee(r.param("targetEmployeeId"));
        String error = null;
        if (target == null || !target.username.equalsIgnoreCase(session.username)) {
            error = "This account is not a member of that team";
        } else if (target.id.equals(session.employeeId)) {
            error = "You are already in this team";
        }
        if (error != null) {
            JsonObject reply = fail(400, error);
            JsonObject data = new JsonObject();
            data.addProperty("errorMsg", error);
            reply.add("data", data);
            r.sendJson(200, reply);
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("checkType", 0);
        data.addProperty("lastCheck", 1);
        data.addProperty("changeToken", sessions.grantChange(session, target.id));
        data.addProperty("targetDomain", "");
        data.addProperty("changeInfo", "");
        r.sendJson(200, ok(data));
    }

    /**
     * SwitchTeamHelper.doChangeTenant: with the change token of the check, opens a session for the
     * target employee; data is the login result (loginkey, cid, employeeid...). The session the
     * switch came from stays open.
     */
    private void switchTeam(ServerRequest r) throws IOException {
        if (!"POST".equals(r.method)) {
            r.sendJson(405, fail(405, "Use POST"));
            return;
        }
        Sessions.ChangeGrant grant = sessions.takeChange(r.param("changeToken"));
        String employeeId = r.param("employeeId");
        Sessions.Session from = grant == null ? null : sessions.get(grant.fromToken);
        Directory.Employee target = grant == null ? null : directory.employee(grant.employeeId);
        if (grant == null || from == null || target == null || !grant.employeeId.equals(employeeId)) {
            r.sendJson(200, fail(400, "The team switch has expired, please try again"));
            return;
        }
        Sessions.Session session = sessions.open(from.username, target.cid, target.id);
        r.sendJson(200, ok(loginResult(session)));
    }

    // ------------------------------------------------------------------ after login

    /** ThemeManager: ThemeConfigData of the session's team (colours "#RRGGBB"). */
    private void theme(ServerRequest r, Sessions.Session session) throws IOException {
        Directory.Team team = directory.team(session.cid);
        String main = team == null ? "#0560A3" : team.mainColor;
        String top = team == null ? "#0560A3" : team.topBgColor;
        boolean lightTop = "#FFFFFF".equalsIgnoreCase(top);
        JsonObject data = new JsonObject();
        data.addProperty("id", "theme-" + session.cid);
        data.addProperty("name", (team == null ? session.cid : team.name) + " theme");
        data.addProperty("mainColor", main);
        data.addProperty("topBgColor", top);
        data.addProperty("topTxtColor", lightTop ? "#333333" : "#FFFFFF");
        data.addProperty("topTxtPosition", 0);
        data.addProperty("navColorDefault", "#999999");
        data.addProperty("navColorSelected", main);
        data.addProperty("navBgColor", "#F7F7F7");
        data.addProperty("navShowTxt", 1);
        data.addProperty("bubbleColor", "#D5E8FA");
        data.addProperty("iconType", 1);
        data.add("iconList", new JsonArray());
        data.addProperty("iconStyleDefault", 0);
        data.addProperty("iconStyleSelected", 0);
        r.sendJson(200, ok(data));
    }

    /**
     * HomePageManager / MainActivity: the bottom tabs. func -1 is the message tab (native); the
     * others are web tabs (link_url on this server).
     */
    private void homeMenu(ServerRequest r, Sessions.Session session) throws IOException {
        JsonArray navList = new JsonArray();
        navList.add(menuItem("message", -1, "Messages", null));
        navList.add(menuItem("workbench", 1, "Workbench", WORKBENCH_PAGE));
        navList.add(menuItem("me", 2, "Me", ME_PAGE));
        JsonObject data = new JsonObject();
        data.add("navList", navList);
        r.sendJson(200, ok(data));
    }

    private static JsonObject menuItem(String id, int func, String name, String link) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("func", func);
        item.addProperty("name", name);
        if (link != null) {
            item.addProperty("link_url", link);
        }
        return item;
    }

    /** CommonRequestHelper.getMsgInfo: GetMsgInfo (chat on, messages may be deleted, the team's chat switches, Ding on, files may be sent and previewed, group messages may be pinned, the team's group switches, chat instructions on, the team's message menus, emoji reply and file secrecy levels when it has them). */
    private void msgInfo(ServerRequest r, Sessions.Session session) throws IOException {
        JsonObject chatInfo = new JsonObject();
        chatInfo.addProperty("msgEnable", 1);
        chatInfo.addProperty("isChat", 1);
        chatInfo.addProperty("avatarType", 0);
        chatInfo.addProperty("delMsg", 1);
        content.addChatSwitches(chatInfo);
        JsonObject dingInfo = new JsonObject();
        dingInfo.addProperty("isDing", 1);
        JsonObject fileInfo = new JsonObject();
        fileInfo.addProperty("sendImage", 1);
        fileInfo.addProperty("sendFile", 1);
        fileInfo.addProperty("sendSizeLimit", 200);
        fileInfo.addProperty("downloadImage", 1);
        fileInfo.addProperty("downloadFile", 1);
        fileInfo.addProperty("previewFile", 1);
        fileInfo.addProperty("previewTypeLimit", "");
        JsonObject data = new JsonObject();
        data.add("chatInfo", chatInfo);
        data.add("dingInfo", dingInfo);
        data.add("fileInfo", fileInfo);
        JsonObject groupInfo = new JsonObject();
        groupInfo.addProperty("topMsg", 1);
        content.addGroupSwitches(groupInfo);
        data.add("groupInfo", groupInfo);
        JsonObject aiConfig = new JsonObject();
        aiConfig.addProperty("instruct", "1");
        data.add("aiConfig", aiConfig);
        MessageApi.of(sessions).addChatConfig(session.cid, data);
        r.sendJson(200, ok(data));
    }

    /** CommonRequestHelper.getNotificationConfig: the account's switches in the team (1 on). */
    private void notificationConfig(ServerRequest r, Sessions.Session session) throws IOException {
        String key = session.cid + "/" + session.employeeId;
        JsonObject config = notificationConfigs.get(key);
        if (config == null) {
            config = new JsonObject();
            for (String name : new String[]{"private", "callMe", "callAll", "reply", "system", "entity"}) {
                config.addProperty(name, 1);
            }
            JsonObject existing = notificationConfigs.putIfAbsent(key, config);
            if (existing != null) {
                config = existing;
            }
        }
        r.sendJson(200, ok(config.deepCopy()));
    }

    /** CommonRequestHelper.setTeamAndSysConfigInfo: InitBaseInfo plus sysConfigInfo (Config fields). */
    private void teamSysConfig(ServerRequest r, Sessions.Session session) throws IOException {
        Directory.Team team = directory.team(session.cid);
        JsonObject teamConfig = new JsonObject();
        teamConfig.addProperty("logoutVPNWithOA", "0");
        teamConfig.addProperty("showTeamName", "1");
        teamConfig.addProperty("and_force_relogin", "0");
        teamConfig.addProperty("and_screenshot", "0");
        teamConfig.addProperty("teamName", team == null ? "" : team.name);
        JsonObject data = new JsonObject();
        data.add("teamConfigInfo", teamConfig);
        data.add("appShareList", new JsonArray());
        data.add("sysConfigInfo", content.policy());
        r.sendJson(200, ok(data));
    }

    /**
     * CommandChooseInvoice: what WeChat's invoice picker needs, signed for this request - the
     * team's WeChat app, a fresh timestamp (seconds) and nonce, and the card sign: SHA-1 of the
     * sorted values of the app's api ticket, app id, timestamp, nonce and card type. A client that
     * names no package, or a server with no WeChat app, gets no data.
     */
    private void weChatInvoice(ServerRequest r, Sessions.Session session) throws IOException {
        String appId = content.weChatAppId();
        if (appId.isEmpty() || r.param("clientPackage") == null) {
            r.sendJson(200, fail(400, appId.isEmpty() ? "No WeChat app is set up" : "clientPackage is required"));
            return;
        }
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonceStr = UUID.randomUUID().toString().replace("-", "");
        String[] values = {weChatApiTicket, appId, timestamp, nonceStr, "INVOICE"};
        Arrays.sort(values);
        StringBuilder sign = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("SHA-1").digest(String.join("", values).getBytes(StandardCharsets.UTF_8))) {
                sign.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        JsonObject data = new JsonObject();
        data.addProperty("appId", appId);
        data.addProperty("cardType", "INVOICE");
        data.addProperty("signType", "SHA1");
        data.addProperty("timestamp", Long.parseLong(timestamp));
        data.addProperty("nonceStr", nonceStr);
        data.addProperty("signature", sign.toString());
        r.sendJson(200, ok(data));
    }

    /** CommonRequestHelper.showTodayBirthdayDialog: members of the team whose birthday is today. */
    private void todayBirthday(ServerRequest r, Sessions.Session session) throws IOException {
        String today = new SimpleDateFormat("MM-dd", Locale.US).format(new Date());
        JsonArray list = new JsonArray();
        for (Directory.Employee employee : directory.employeesOfTeam(session.cid)) {
            Directory.User user = directory.user(employee.username);
            if (user != null && today.equals(user.birthday)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", employee.id);
                item.addProperty("name", user.name);
                list.add(item);
            }
        }
        r.sendJson(200, ok(list));
    }

    /** CommonRequestHelper.getThirdEncConfig: third-party message encryption is off. */
    private void thirdEnc(ServerRequest r, Sessions.Session session) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("isThirdEncDec", "0");
        r.sendJson(200, ok(data));
    }

    /**
     * CommandGetUserInfo: body {"ids":[...], "fields":[...]} (GetUserByIdsParam); data.userList
     * holds the members of the session's team with those ids (all fields, or the fields asked for).
     */
    private void employeeById(ServerRequest r, Sessions.Session session) throws IOException {
        JsonObject body = r.json();
        List<String> ids = strings(body == null ? null : body.get("ids"));
        List<String> fields = strings(body == null ? null : body.get("fields"));
        JsonArray userList = new JsonArray();
        for (String id : ids) {
            Directory.Employee employee = directory.employee(id);
            if (employee == null || !employee.cid.equals(session.cid)) {
                continue;
            }
            JsonObject user = employeeJson(employee);
            if (!fields.isEmpty()) {
                JsonObject selected = new JsonObject();
                selected.addProperty("id", employee.id);
                for (String field : fields) {
                    if (user.has(field)) {
                        selected.add(field, user.get(field));
                    }
                }
                user = selected;
            }
            userList.add(user);
        }
        JsonObject data = new JsonObject();
        data.add("userList", userList);
        r.sendJson(200, ok(data));
    }

    JsonObject employeeJson(Directory.Employee employee) {
        Directory.User user = directory.user(employee.username);
        Directory.Team team = directory.team(employee.cid);
        JsonObject json = new JsonObject();
        json.addProperty("id", employee.id);
        json.addProperty("username", employee.username);
        json.addProperty("name", user == null ? employee.username : user.name);
        json.addProperty("email", user == null ? "" : user.email);
        json.addProperty("mobile", user == null ? "" : user.mobile);
        json.addProperty("position", employee.position);
        json.addProperty("department", employee.department);
        json.addProperty("teamName", team == null ? "" : team.name);
        return json;
    }

    private static List<String> strings(JsonElement element) {
        List<String> result = new ArrayList<>();
        if (element != null && element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                if (item.isJsonPrimitive()) {
                    result.add(item.getAsString());
                }
            }
        }
        return result;
    }
}
