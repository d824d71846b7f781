// Stand-in for the app's HTTP server: its web pages - the H5 login page the app's login screen
// loads, the workbench and "me" pages of the main screen's web tabs, the user picker, a person's card
// and the privacy policy, the list of personal data collected, the watermark and a group's multi-message page.
package standin.server;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.imengine.ImServer;
import standin.imengine.ShadowIMSdkEngine;

/**
 * Plain HTML pages. They talk to the app through the page bridge of CustomWebView:
 * {@code WebViewJavascriptBridge.callHandler(name, data, callback)}, ready once the event
 * {@code WebViewJavascriptBridgeReady} has fired (the native object WebViewJavascriptBridgeNative is
 * there from the start). The signed-in pages find the session by the ETEAMSID cookie that the app
 * sets for its server.
 */
final class Pages {

    private final Directory directory;
    private final Sessions sessions;

    Pages(Directory directory, Sessions sessions) {
        this.directory = directory;
        this.sessions = sessions;
    }

    void register(Map<String, AppApi.Endpoint> routes) {
        routes.put(AppApi.LOGIN_PAGE, this::loginPage);
        routes.put(AppApi.WORKBENCH_PAGE, this::workbenchPage);
        routes.put(AppApi.ME_PAGE, this::mePage);
        routes.put(AppApi.SELECT_PAGE, this::selectPage);
        routes.put(AppApi.CARD_PAGE, this::cardPage);
        for (String policy : AppApi.POLICY_PAGES) {
            routes.put(policy, this::policyPage);
        }
        routes.put(PERSONAL_COLLECTION_PAGE, this::personalCollectionPage);
        routes.put(WATERMARK_PAGE, this::watermarkPage);
        routes.put(MULTI_MSG_PAGE, this::multiMsgPage);
    }

    /** The list of personal data the app collects (NewAPIConst.protocolUrlPerCollo, the settings' rows). */
    static final String PERSONAL_COLLECTION_PAGE = "/sp/protocol/personalCollection";
    /** The watermark laid over screens (NewAPIConst.WATERMARK_URL, WatermarkUtil). */
    static final String WATERMARK_PAGE = "/sp/watermark";
    /** A group's multi-message page (a group chat's "+" 多人消息, NewAPIConst.createMultiMsgUrl?groupId=&pageType=1). */
    static final String MULTI_MSG_PAGE = "/api/im/multiMsg/create";

    private void personalCollectionPage(ServerRequest r) throws IOException {
        r.sendHtml(200, page("个人信息收集清单", "<h1>个人信息收集清单</h1><div class=\"card\">"
                + row("Account", "user name, name, email, mobile: to sign in and to be found by your teams")
                + row("Device", "model, system version, device id: to keep your devices signed in and to push messages")
                + row("Messages and files", "what you send: to deliver it to the chats you pick")
                + row("Location", "when you send or check in at a place: to show it")
                + row("Camera, microphone", "when you take a picture, record or call: to send it")
                + "</div>", ""));
    }

    /**
     * The signed-in user's name and employee id repeated over a transparent page; the page hands its
     * text to the app's showHtml.doFinish (WatermarkWebView), which then shows it. Nothing to mark
     * without a session.
     */
    private void watermarkPage(ServerRequest r) throws IOException {
        Sessions.Session session = cookieSession(r);
        Directory.User user = session == null ? null : directory.user(session.username);
        String mark = session == null ? "" : escape((user == null ? session.username : user.name) + " " + session.employeeId);
        StringBuilder tiles = new StringBuilder();
        for (int i = 0; i < 24 && !mark.isEmpty(); i++) {
            tiles.append("<span>").append(mark).append("</span>");
        }
        r.sendHtml(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><style>html,body{margin:0;background:transparent}"
                + "span{display:inline-block;width:50%;height:120px;transform:rotate(-20deg);color:rgba(0,0,0,.08);"
                + "font-size:14px;text-align:center}</style></head><body>" + tiles
                + "<script>if(window.showHtml){showHtml.doFinish(document.body.innerText);}</script></body></html>");
    }

    /**
     * The multi-message page of group "groupId" for one of its members: the group's name and its members, as the
     * IM server (the IM stand-in of this process) holds them, each named as the IM server names them, else as the
     * directory does.
     */
    private void multiMsgPage(ServerRequest r) throws IOException {
        Sessions.Session session = cookieSession(r);
        ImServer im = ShadowIMSdkEngine.engine().server();
        ImServer.GroupRec group = null;
        for (ImServer.GroupRec g : session == null ? Collections.<ImServer.GroupRec>emptyList()
                : im.groupsOf(session.cid, session.employeeId)) {
            if (String.valueOf(g.id).equals(r.param("groupId"))) {
                group = g;
            }
        }
        if (group == null) {
            r.sendHtml(404, page("多人消息", "<h1>多人消息</h1><p class=\"note\">No such group.</p>", ""));
            return;
        }
        StringBuilder rows = new StringBuilder();
        for (String key : im.memberKeysOf(group.id)) {
            String uid = key.substring(key.indexOf('|') + 1);
            String name = im.nameOf(key);
            if (name.isEmpty()) {
                Directory.Employee employee = directory.employee(uid);
                Directory.User user = employee == null ? null : directory.user(employee.username);
                name = user == null ? uid : user.name;
            }
            rows.append("<div class=\"row\">").append(escape(name)).append("</div>");
        }
        r.sendHtml(200, page("多人消息", "<h1>" + escape(group.name) + "</h1><p class=\"muted\">多人消息</p>"
                + "<div class=\"card\">" + rows + "</div>", ""));
    }

    /** A person's card (base offline app "card"): name, team, position and department of employee uid. */
    private void cardPage(ServerRequest r) throws IOException {
        Directory.Employee employee = directory.employee(String.valueOf(r.param("uid")));
        Directory.User user = employee == null ? null : directory.user(employee.username);
        if (user == null) {
            r.sendHtml(404, page("Card", "<h1>Card</h1><p class=\"note\">No such person.</p>", ""));
            return;
        }
        Directory.Team team = directory.team(employee.cid);
        r.sendHtml(200, page(user.name, "<h1>" + escape(user.name) + "</h1><div class=\"card\">"
                + "<div class=\"row\"><span>Team</span><span>" + escape(team == null ? "" : team.name) + "</span></div>"
                + "<div class=\"row\"><span>Position</span><span>" + escape(employee.position) + "</span></div>"
                + "<div class=\"row\"><span>Department</span><span>" + escape(employee.department) + "</span></div>"
                + "</div>", ""));
    }

    /** The privacy policy (SecurityWebViewActivity, the settings' policy rows). */
    private void policyPage(ServerRequest r) throws IOException {
        r.sendHtml(200, page("Privacy Policy", "<h1>eMobile Privacy Policy</h1>"
                + "<p>This server keeps your account, your teams' directory, your messages and the files you send,"
                + " to run the services you use. It shares none of them outside your teams.</p>"
                + "<p>You may read, correct or delete your data in Settings, or ask your team's administrator.</p>", ""));
    }

    static String escape(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static final String STYLE = "<style>"
            + "body{font-family:sans-serif;margin:0;background:#f5f6f8;color:#222}"
            + "main{max-width:420px;margin:0 auto;padding:24px 20px}"
            + "h1{font-size:22px;margin:8px 0 20px}"
            + "label{display:block;margin:12px 0 4px;font-size:14px;color:#555}"
            + "input{width:100%;box-sizing:border-box;padding:10px;font-size:16px;border:1px solid #ccc;border-radius:6px}"
            + "button{width:100%;margin-top:20px;padding:12px;font-size:16px;border:0;border-radius:6px;background:#0560A3;color:#fff}"
            + "button:disabled{background:#8aa9c4}"
            + ".note{color:#a15c00;font-size:14px}.msg{margin-top:14px;font-size:14px;color:#c62828}.msg.ok{color:#2e7d32}"
            + ".card{background:#fff;border-radius:8px;padding:14px 16px;margin:12px 0}"
            + ".row{display:flex;justify-content:space-between;padding:6px 0;border-bottom:1px solid #eee}"
            + ".row:last-child{border-bottom:0}.muted{color:#888;font-size:13px}"
            + "</style>";

    /** Runs fn(bridge) once the page bridge is there; fn(null) outside the app. */
    private static final String BRIDGE_SCRIPT = "function withBridge(fn){"
            + "if(window.WebViewJavascriptBridge){fn(window.WebViewJavascriptBridge);return;}"
            + "if(!window.WebViewJavascriptBridgeNative){fn(null);return;}"
            + "document.addEventListener('WebViewJavascriptBridgeReady',function(){fn(window.WebViewJavascriptBridge);},false);}"
            + "function parseReply(r){if(typeof r!=='string'){return r;}try{return JSON.parse(r);}catch(e){return null;}}";

    static String page(String title, String body, String script) {
        return "<!DOCTYPE html><html lang=\"en\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + escape(title) + "</title>" + STYLE + "</head><body><main>" + body + "</main>"
                + "<script>(function(){" + BRIDGE_SCRIPT + script + "})();</script></body></html>";
    }

    private Sessions.Session cookieSession(ServerRequest r) {
        return sessions.get(r.cookie(ServerRequest.TOKEN_NAME));
    }

    /**
     * The login page (H5LoginActivity). Query: logoutType (why the user was signed out),
     * schemeData (single login from another app: its account / loginid fills the user name),
     * autoLogin, fromAccountManage. The form posts to the login endpoint; a success goes to the
     * JS command "login" with the login result, plus the user name and password for the app's
     * account history; a refusal shows the server's message.
     */
    private void loginPage(ServerRequest r) throws IOException {
        String account = null;
        String schemeData = r.param("schemeData");
        if (schemeData != null) {
            Map<String, List<String>> scheme = ServerRequest.parsePairs(
                    schemeData.contains("?") ? schemeData.substring(schemeData.indexOf('?') + 1) : schemeData);
            for (String name : new String[]{"account", "loginid"}) {
                if (account == null && scheme.get(name) != null && !scheme.get(name).isEmpty()) {
                    account = scheme.get(name).get(0);
                }
            }
        }
        String logoutType = r.param("logoutType");
        String note = "";
        if (logoutType != null) {
            note = "SAFE_CHECK_FAIL".equals(logoutType)
                    ? "You were signed out because the security check failed."
                    : "You were signed out.";
        }
        String body = "<h1>Sign in</h1>"
                + "<p class=\"note\" id=\"note\">" + escape(note) + "</p>"
                + "<form id=\"form\" method=\"post\" action=\"" + AppApi.LOGIN + "\">"
                + "<label for=\"username\">User name</label>"
                + "<input id=\"username\" name=\"username\" autocomplete=\"username\" autocapitalize=\"none\" value=\""
                + escape(account) + "\">"
                + "<label for=\"password\">Password</label>"
                + "<input id=\"password\" name=\"password\" type=\"password\" autocomplete=\"current-password\">"
                + "<button id=\"submit\" type=\"submit\">Sign in</button></form>"
                + "<p class=\"msg\" id=\"msg\" role=\"alert\"></p>";
        String script = "var form=document.getElementById('form'),button=document.getElementById('submit'),"
                + "msg=document.getElementById('msg');"
                + "function show(text,ok){msg.textContent=text||'';msg.className=ok?'msg ok':'msg';}"
                + "function busy(on){button.disabled=on;}"
                + "form.onsubmit=function(ev){if(ev){ev.preventDefault();}"
                + "var u=document.getElementById('username').value.trim(),p=document.getElementById('password').value;"
                + "if(!u||!p){show('Enter the user name and the password');return false;}"
                + "busy(true);show('');"
                + "var x=new XMLHttpRequest();x.open('POST','" + AppApi.LOGIN + "',true);"
                + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                + "x.setRequestHeader('Accept','application/json');"
                + "x.onreadystatechange=function(){if(x.readyState!==4){return;}"
                + "var res=parseReply(x.responseText);"
                + "if(!res||res.code!==200||!res.data||!res.data.loginkey){busy(false);"
                + "show((res&&(res.msg||res.message))||('Sign-in failed ('+x.status+')'));return;}"
                + "var data=res.data;data.username=data.username||u;data.password=p;"
                + "withBridge(function(bridge){"
                + "if(!bridge){busy(false);show('Signed in as '+data.username+'. Open this page in the app to continue.',true);return;}"
                + "show('Signed in, opening the app...',true);"
                + "bridge.callHandler('login',data,function(reply){var o=parseReply(reply);"
                + "if(o&&o.errCode&&o.errCode!==0){busy(false);show(o.errMsg||'The app refused the sign-in');}});"
                + "});};"
                + "x.send('username='+encodeURIComponent(u)+'&password='+encodeURIComponent(p));return false;};";
        r.sendHtml(200, page("Sign in", body, script));
    }

    /** The workbench tab: the current team and its members. */
    private void workbenchPage(ServerRequest r) throws IOException {
        Sessions.Session session = cookieSession(r);
        if (session == null) {
            r.sendHtml(401, page("Workbench", "<h1>Workbench</h1><p class=\"note\">Not signed in.</p>", ""));
            return;
        }
        Directory.Team team = directory.team(session.cid);
        StringBuilder members = new StringBuilder();
        List<Directory.Employee> employees = directory.employeesOfTeam(session.cid);
        for (Directory.Employee employee : employees) {
            Directory.User user = directory.user(employee.username);
            members.append("<div class=\"row\"><span>").append(escape(user == null ? employee.username : user.name))
                    .append(employee.id.equals(session.employeeId) ? " (you)" : "")
                    .append("</span><span class=\"muted\">").append(escape(employee.position))
                    .append(" &middot; ").append(escape(employee.department)).append("</span></div>");
        }
        String body = "<h1>" + escape(team == null ? "Workbench" : team.name) + "</h1>"
                + "<div class=\"card\"><div class=\"muted\">Members (" + employees.size() + ")</div>"
                + members + "</div>";
        r.sendHtml(200, page("Workbench", body, ""));
    }

    /**
     * The user picker (SelectUserHelper): the team's members to tick, those in "selectedIds" ticked
     * and those in "noselectIds" not offered (both comma separated); "Done" hands the ticked uids to
     * the JS command "selectCallback".
     */
    private void selectPage(ServerRequest r) throws IOException {
        Sessions.Session session = cookieSession(r);
        if (session == null) {
            r.sendHtml(401, page("Select", "<h1>Select</h1><p class=\"note\">Not signed in.</p>", ""));
            return;
        }
        List<String> selected = java.util.Arrays.asList(String.valueOf(r.param("selectedIds")).split(","));
        List<String> noSelect = java.util.Arrays.asList(String.valueOf(r.param("noselectIds")).split(","));
        StringBuilder rows = new StringBuilder();
        for (Directory.Employee employee : directory.employeesOfTeam(session.cid)) {
            if (noSelect.contains(employee.id)) {
                continue;
            }
            Directory.User user = directory.user(employee.username);
            rows.append("<label class=\"row\"><span>").append(escape(user == null ? employee.username : user.name))
                    .append("</span><input type=\"checkbox\" style=\"width:auto\" value=\"").append(escape(employee.id))
                    .append(selected.contains(employee.id) ? "\" checked>" : "\">").append("</label>");
        }
        String body = "<h1>Select people</h1><div class=\"card\">" + rows + "</div>"
                + "<button id=\"done\">Done</button>";
        String script = "document.getElementById('done').onclick=function(){var ids=[];"
                + "var boxes=document.querySelectorAll('input[type=checkbox]');"
                + "for(var i=0;i<boxes.length;i++){if(boxes[i].checked){ids.push(boxes[i].value);}}"
                + "withBridge(function(bridge){if(bridge){bridge.callHandler('selectCallback',"
                + "{selectedIds:ids,selectedEIds:[]},function(){});}});};";
        r.sendHtml(200, page("Select people", body, script));
    }

    /**
     * The "me" tab: the signed-in account in its team, its other teams, and signing out through
     * the JS command "logout" (the app then calls the logout endpoint and opens the login page).
     */
    private void mePage(ServerRequest r) throws IOException {
        Sessions.Session session = cookieSession(r);
        if (session == null) {
            r.sendHtml(401, page("Me", "<h1>Me</h1><p class=\"note\">Not signed in.</p>", ""));
            return;
        }
        Directory.User user = directory.user(session.username);
        Directory.Employee employee = directory.employee(session.employeeId);
        Directory.Team team = directory.team(session.cid);
        StringBuilder teams = new StringBuilder();
        for (Directory.Employee other : directory.employeesOf(session.username)) {
            Directory.Team otherTeam = directory.team(other.cid);
            teams.append("<div class=\"row\"><span>").append(escape(otherTeam == null ? other.cid : otherTeam.name))
                    .append("</span><span class=\"muted\">").append(other.id.equals(session.employeeId) ? "current" : "")
                    .append("</span></div>");
        }
        String body = "<h1>" + escape(user == null ? session.username : user.name) + "</h1>"
                + "<div class=\"card\">"
                + row("Account", session.username)
                + row("Team", team == null ? session.cid : team.name)
                + row("Position", employee == null ? "" : employee.position)
                + row("Department", employee == null ? "" : employee.department)
                + row("Email", user == null ? "" : user.email)
                + row("Mobile", user == null ? "" : user.mobile)
                + "</div>"
                + "<div class=\"card\"><div class=\"muted\">Teams</div>" + teams + "</div>"
                + "<button id=\"logout\" type=\"button\">Sign out</button>"
                + "<p class=\"msg\" id=\"msg\" role=\"alert\"></p>";
        String script = "var msg=document.getElementById('msg');"
                + "document.getElementById('logout').onclick=function(){"
                + "withBridge(function(bridge){"
                + "if(!bridge){var x=new XMLHttpRequest();x.open('POST','" + AppApi.LOGOUT + "',true);"
                + "x.onreadystatechange=function(){if(x.readyState===4){location.reload();}};x.send('');return;}"
                + "bridge.callHandler('logout',{},function(reply){var o=parseReply(reply);"
                + "if(o&&o.errCode&&o.errCode!==0){msg.textContent=o.errMsg||'Could not sign out';}});"
                + "});};";
        r.sendHtml(200, page("Me", body, script));
    }

    private static String row(String name, String value) {
        return "<div class=\"row\"><span class=\"muted\">" + escape(name) + "</span><span>" + escape(value)
                + "</span></div>";
    }
}
