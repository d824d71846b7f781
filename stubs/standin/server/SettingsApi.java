// Stand-in for the app's HTTP server: the endpoints the settings pages call (local address book,
// log upload and report, device-management permissions, other accounts' unread counts).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class SettingsApi {

    static final String LOCAL_BOOK = "/api/hrm/employee/localBook";          // AddressBookHelper
    static final String REPORT_APP_LOG = "/api/app/log/report";              // UploadLogDialogFragment
    static final String CHECK_PERMISSION = "/api/app/advice/checkPermission"; // SecuritySettingFragment
    static final String UNREAD_COUNT = "/api/im/message/getUnReadCountAndTime"; // AccountManageFragment

    private final Directory directory;
    private final Sessions sessions;
    private final List<JsonObject> logReports = Collections.synchronizedList(new ArrayList<JsonObject>());

    SettingsApi(Directory directory, Sessions sessions) {
        this.directory = directory;
        this.sessions = sessions;
    }

    void register(Map<String, AppApi.Endpoint> routes) {
        routes.put(LOCAL_BOOK, signedIn(this::localBook));
        routes.put(REPORT_APP_LOG, signedIn(this::reportAppLog));
        routes.put(CHECK_PERMISSION, signedIn(this::checkPermission));
        routes.put(UNREAD_COUNT, signedIn(this::unreadCount));
    }

    /** The log reports received, each with the uploaded file's name and size added. */
    List<JsonObject> logReports() {
        synchronized (logReports) {
            return new ArrayList<>(logReports);
        }
    }

    private AppApi.Endpoint signedIn(final AppApi.SessionEndpoint endpoint) {
        return request -> {
            Sessions.Session session = request.session(sessions);
            if (session == null) {
                request.sendJson(401, AppApi.fail(401, "Not signed in, or the session has expired"));
                return;
            }
            endpoint.handle(request, session);
        };
    }

    /** The whole address book of the session's team: its people and their departments. */
    private void localBook(ServerRequest r, Sessions.Session session) throws IOException {
        JsonArray users = new JsonArray();
        Set<String> departments = new LinkedHashSet<>();
        for (Directory.Employee employee : directory.employeesOfTeam(session.cid)) {
            Directory.User user = directory.user(employee.username);
            JsonObject json = new JsonObject();
            json.addProperty("id", employee.id);
            json.addProperty("name", user == null ? employee.username : user.name);
            json.addProperty("department", employee.department);
            users.add(json);
            departments.add(employee.department);
        }
        JsonArray deps = new JsonArray();
        for (String department : departments) {
            deps.add(department);
        }
        JsonObject data = new JsonObject();
        data.add("users", users);
        data.add("departments", deps);
        r.sendJson(200, AppApi.ok(data));
    }

    /** A report of an uploaded log: accepted only for a file this server holds. */
    private void reportAppLog(ServerRequest r, Sessions.Session session) throws IOException {
        JsonObject body = r.json();
        String fileId = body == null || !body.has("logFileId") ? null : body.get("logFileId").getAsString();
        FileStore.StoredFile file = fileId == null ? null : FileStore.of(sessions).get(fileId);
        if (file == null) {
            r.sendJson(200, AppApi.fail(404, "No such log file"));
            return;
        }
        JsonObject report = body.deepCopy();
        report.addProperty("size", file.size());
        report.addProperty("username", session.username);
        logReports.add(report);
        r.sendJson(200, AppApi.ok(new JsonObject()));
    }

    /**
     * The device-management rights of the session's employee for the menu asked: managers may
     * see the team's authorised devices (authlist) and approve unbinding (unbind_apply).
     */
    private void checkPermission(ServerRequest r, Sessions.Session session) throws IOException {
        JsonArray codes = new JsonArray();
        Directory.Employee employee = directory.employee(session.employeeId);
        if ("accountSecurity".equals(r.param("menuCode")) && employee != null
                && employee.position.toLowerCase(Locale.ROOT).contains("manager")) {
            for (String code : new String[]{"authlist", "unbind_apply"}) {
                JsonObject item = new JsonObject();
                item.addProperty("code", code);
                codes.add(item);
            }
        }
        r.sendJson(200, AppApi.ok(codes));
    }

    /** Unread messages of a saved account (no message is kept on this server: none unread). */
    private void unreadCount(ServerRequest r, Sessions.Session session) throws IOException {
        JsonObject counts = new JsonObject();
        counts.addProperty("num", 0);
        counts.addProperty("time", session.createdAt);
        JsonObject inner = new JsonObject();
        inner.add("data", counts);
        r.sendJson(200, AppApi.ok(inner));
    }
}
