// Stand-in for the app's HTTP server: the data it serves that belongs to no account - the server
// policy switches, the label texts of the app's modules, the app releases and offline resources,
// the team's WeChat app.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Server-wide data. Tests may change it (add a release, change a policy switch) through the
 * public methods; all methods are thread-safe.
 */
public final class ServerContent {

    /** The one language the server has labels in. */
    static final String LANG_ID = "8";
    static final String LANG_TYPE = "en_US";

    /** Policy switches of the base configuration (Config.and_* in the app); "0" means off. */
    private final Map<String, String> policy = new LinkedHashMap<>();
    /** Label texts by module ("em" the business app, "im" messaging), then by text id. */
    private final Map<String, Map<String, String>> labels = new LinkedHashMap<>();
    /** Switches of the team's message configuration (chatInfo of the message info, e.g. videoCall); 1 on. */
    private final Map<String, Integer> chatSwitches = new LinkedHashMap<>();
    private final Map<String, Integer> groupSwitches = new LinkedHashMap<>();
    /** Releases of the app: version, download url, notes, forced. */
    private final List<JsonObject> releases = new ArrayList<>();
    /** The team's WeChat app (the invoice picker's app id); "" when none is set up. */
    private String weChatAppId = "";

    ServerContent() {
        String[] switches = {"and_ssl", "and_network", "and_safe", "and_proxy", "and_root", "and_download_silent",
                "and_screenshot", "android_face_live_random", "msgNOProxyWhenOpenProxy", "android_weaver_face", "and_localhrm"};
        for (String name : switches) {
            policy.put(name, "0");
        }
        policy.put("and_custom_userAgent", "");
        policy.put("and_custom_check_url", "");
        policy.put("android_face_actions", "");

        Map<String, String> em = new LinkedHashMap<>();
        em.put("15040", "Messages");
        em.put("40060", "OK");
        em.put("40290", "Cancel");
        em.put("40291", "Notice");
        em.put("40317", "The server request failed");
        em.put("40322", "This shortcut has been turned off");
        em.put("56799", "Notice");
        em.put("57055", "Pull down to refresh");
        em.put("57057", "Loading...");
        em.put("57059", "Refreshed");
        em.put("57060", "Refresh failed");
        em.put("57061", "Release to open the second floor");
        em.put("61516", "The server could not be reached. Check the server address and the network.");
        em.put("67264", "Refreshing...");
        em.put("67265", "Release to refresh");
        em.put("67266", "Last update");
        em.put("67277", "No network connection");
        em.put("67998", "Switch team");
        em.put("73316", "The app will switch to the team %s");
        em.put("76895", "Reload");
        em.put("138920", "The server request failed");
        em.put("207367", "No permission");
        em.put("207507", "Skip");
        em.put("207531", "Sign-in failed");
        em.put("207554", "Device authorised");
        em.put("207657", "Could not get the user information");
        em.put("207671", "The page has been closed");
        em.put("207672", "Cannot sign out while switching teams");
        labels.put("em", em);

        Map<String, String> im = new LinkedHashMap<>();
        im.put("68250", "Could not sign in to the message service");
        im.put("208406", "The message service could not start");
        labels.put("im", im);
    }

    public synchronized void setPolicy(String name, String value) {
        policy.put(name, value);
    }

    /** Sets up the team's WeChat app. */
    public synchronized void setWeChatAppId(String appId) {
        weChatAppId = appId == null ? "" : appId;
    }

    synchronized String weChatAppId() {
        return weChatAppId;
    }

    public synchronized void setChatSwitch(String name, int value) {
        chatSwitches.put(name, value);
    }

    /** A group switch of the team's message info (groupInfo), e.g. isTopic 1: topic groups may be made. */
    public synchronized void setGroupSwitch(String name, int value) {
        groupSwitches.put(name, value);
    }

    /** Adds the group switches set to the message info's groupInfo. */
    synchronized void addGroupSwitches(JsonObject groupInfo) {
        for (Map.Entry<String, Integer> entry : groupSwitches.entrySet()) {
            groupInfo.addProperty(entry.getKey(), entry.getValue());
        }
    }

    /** Adds the chat switches set to the message info's chatInfo. */
    synchronized void addChatSwitches(JsonObject chatInfo) {
        for (Map.Entry<String, Integer> entry : chatSwitches.entrySet()) {
            chatInfo.addProperty(entry.getKey(), entry.getValue());
        }
    }

    synchronized JsonObject policy() {
        JsonObject data = new JsonObject();
        for (Map.Entry<String, String> entry : policy.entrySet()) {
            data.addProperty(entry.getKey(), entry.getValue());
        }
        return data;
    }

    /** The labels of a module: {labelv, langid, langtype, label{id: text}}; null for an unknown module. */
    synchronized JsonObject labels(String module) {
        Map<String, String> texts = labels.get(module);
        if (texts == null) {
            return null;
        }
        JsonObject label = new JsonObject();
        for (Map.Entry<String, String> entry : texts.entrySet()) {
            label.addProperty(entry.getKey(), entry.getValue());
        }
        JsonObject data = new JsonObject();
        data.addProperty("labelv", Integer.toHexString(label.toString().hashCode()));
        data.addProperty("langid", LANG_ID);
        data.addProperty("langtype", LANG_TYPE);
        data.add("label", label);
        return data;
    }

    /** Publishes a release of the app. */
    public synchronized void addRelease(String version, String url, String updateLog, boolean force) {
        JsonObject release = new JsonObject();
        release.addProperty("version", version);
        release.addProperty("url", url);
        release.addProperty("updateLog", updateLog);
        release.addProperty("message", updateLog);
        release.addProperty("force", force);
        releases.add(release);
    }

    /** The newest release above the given version, null when there is none. */
    synchronized JsonObject newerRelease(String version) {
        JsonObject best = null;
        for (JsonObject release : releases) {
            String candidate = release.get("version").getAsString();
            if (compareVersions(candidate, version) > 0
                    && (best == null || compareVersions(candidate, best.get("version").getAsString()) > 0)) {
                best = release;
            }
        }
        return best == null ? null : best.deepCopy();
    }

    /** Offline web resources ({name, version, url}); the server holds none. */
    synchronized JsonArray offlineResources() {
        return new JsonArray();
    }

    static int compareVersions(String a, String b) {
        String[] left = (a == null ? "" : a).split("[^0-9]+");
        String[] right = (b == null ? "" : b).split("[^0-9]+");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long l = i < left.length ? number(left[i]) : 0;
            long r = i < right.length ? number(right[i]) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String digits) {
        if (digits.isEmpty()) {
            return 0;
        }
        return digits.length() > 18 ? Long.MAX_VALUE : Long.parseLong(digits);
    }
}
