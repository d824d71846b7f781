/*
 * Caches system groups by id, fetched in batches through WeaverIMClient.requestSysGroups and
 * converted to UISysGroup by transform. REQUESTED holds the ids whose request is in flight, so
 * unforced calls do not ask again for an id until its request ends by success, error or a failed
 * send. The public fetchers differ in whether they skip cached ids and whether they report
 * completion through a Runnable. Templates are loaded once, lazily, from the bundled asset into a
 * map from key to language-text id, and each lookup resolves that id through LanguageUtil.
 */
package com.zalmevel.app.imlib.cache;

import android.content.Context;
import android.text.TextUtils;

import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.domain.UISysGroup;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.SysGroup;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.language.LanguageUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared IM resources: the system groups (assistants, approval, ...) by id, fetched from the IM
 * server on demand (kOPGetSysGroups {"group_ids":[..]} -> {"datas":[SysGroup]}), and the text
 * templates of i18n keys: the bundled file i18n_keyfile.csv ("i18nKey TAB id18n" lines) names the
 * language text that holds each template.
 */
public class ResourceCache {

    private static final String TEMPLATE_ASSET = "i18n_keyfile.csv";

    private static final Map<Long, UISysGroup> SYS_GROUPS = new ConcurrentHashMap<>();
    /**
     * Ids marked here are skipped by unforced requests; every ending of a request removes them
     * again.
     */
    private static final Set<Long> REQUESTED = ConcurrentHashMap.newKeySet();
    /**
     * Volatile so that a map built on one thread is seen complete by the others; it stays null
     * until getTemplate runs with a context.
     */
    private static volatile Map<String, String> templates;

    private ResourceCache() {
    }

    /** The system group if it is cached; never fetches. */
    public static UISysGroup getSysGroupOnlyCache(long id) {
        return SYS_GROUPS.get(id);
    }

    /** The system group if it is cached; otherwise it is fetched in the background and null returned. */
    public static UISysGroup getSysGroupCache(long id) {
        UISysGroup group = SYS_GROUPS.get(id);
        // Id 0 is never requested and always yields null unless it is cached.
        if (group == null && id != 0) {
            List<Long> ids = new ArrayList<>();
            ids.add(id);
            request(ids, false, null);
        }
        return group;
    }

    /** Fetches the system group when it is not cached, then runs done (also when the fetch fails). */
    public static void getSysGroup(long id, Runnable done) {
        // When the group is cached or the id is 0, done runs synchronously on the caller's thread.
        if (SYS_GROUPS.containsKey(id) || id == 0) {
            done.run();
            return;
        }
        List<Long> ids = new ArrayList<>();
        ids.add(id);
        // Force bypasses REQUESTED, so this call sends its own request and done waits for its
        // response instead of running before another caller's in-flight fetch arrives.
        request(ids, true, done);
    }

    /** Fetches the system groups with these ids (the map's keys); force fetches cached ones again. */
    public static void getSysGroupList(Map<String, String> ids, boolean force) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        List<Long> list = new ArrayList<>();
        // Only the keys are used; a key such as "12" becomes 12, and a non-numeric key such as
        // "abc" is silently dropped.
        for (String key : ids.keySet()) {
            try {
                list.add(Long.parseLong(key));
            } catch (NumberFormatException ignored) {
            }
        }
        request(list, force, null);
    }

    private static void request(List<Long> ids, boolean force, final Runnable done) {
        final List<Long> wanted = new ArrayList<>();
        for (Long id : ids) {
            // Forced calls take every id, while unforced calls take only ids that are neither
            // cached nor already in flight.
            if (force || (!SYS_GROUPS.containsKey(id) && !REQUESTED.contains(id))) {
                wanted.add(id);
            }
        }
        // When there is nothing to send, done runs at once on the caller's thread.
        if (wanted.isEmpty()) {
            if (done != null) {
                done.run();
            }
            return;
        }
        // Marking the ids before sending makes concurrent unforced calls skip them while this
        // request is open.
        REQUESTED.addAll(wanted);
        boolean sent = WeaverIMClient.getInstance().requestSysGroups(wanted, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Cleared before parsing, so ids the response leaves out can be requested again
                // later.
                REQUESTED.removeAll(wanted);
                JSONArray datas = response.optJSONArray("datas");
                // A response without "datas" caches nothing, but done still runs.
                List<SysGroup> groups = datas == null ? null : GsonUtil.getObjects(datas.toString(), SysGroup.class);
                if (groups != null) {
                    for (SysGroup group : groups) {
                        UISysGroup ui = transform(group);
                        // Stored under the id taken from the response, not under the id that was
                        // requested.
                        SYS_GROUPS.put(ui.id, ui);
                    }
                }
                if (done != null) {
                    done.run();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                REQUESTED.removeAll(wanted);
                if (done != null) {
                    done.run();
                }
            }
        });
        // A send that fails leaves no callback pending, so the marks are cleared and done runs
        // here.
        if (!sent) {
            REQUESTED.removeAll(wanted);
            if (done != null) {
                done.run();
            }
        }
    }

    private static UISysGroup transform(SysGroup group) {
        UISysGroup ui = new UISysGroup();
        ui.id = group.getGroup();
        ui.name = group.getGroup_name();
        // An image id is turned into a photo URL; without one, the group's url field is used as
        // the avatar.
        ui.avatar = TextUtils.isEmpty(group.getImgid()) ? group.getUrl()
                : NewAPIConst.getPhotoUrl(group.getImgid(), null);
        ui.type = group.getGtype();
        ui.typesIds = group.getTypesIds();
        ui.clear = group.getClear();
        ui.ignore = group.getIgnore();
        ui.remind = group.getRemind();
        ui.top = group.getTop();
        ui.enable = group.getEnable();
        ui.link = group.getLink();
        ui.action = group.getAction();
        ui.order = group.getOrder();
        ui.hideSender = group.getHideSender();
        ui.defmark = group.getDefmark();
        ui.mark = group.getMark();
        ui.jumpAll = group.getJumpAll();
        ui.sshow = group.getSshow();
        ui.subscript = group.getSubscript();
        ui.id18nDesc = group.getId18nDesc();
        ui.descrbe = group.getDescribe();
        return ui;
    }

    /** The template of an i18n key in the current language; "" when there is none. */
    public static String getTemplate(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        Map<String, String> map = templates;
        if (map == null) {
            // Without a context this returns "" and leaves templates null, so a later call that
            // has a context can still load the file.
            if (WeaverIMClient.getContext() == null) {
                return "";
            }
            map = loadTemplates();
            // Stored even when empty, such as when the asset is missing, so the file is read only
            // once.
            templates = map;
        }
        String id18n = map.get(key);
        if (TextUtils.isEmpty(id18n)) {
            return "";
        }
        // Resolved on every call rather than cached, so a change of language is picked up.
        String template = LanguageUtil.getTextFromId(id18n, "");
        return template == null ? "" : template;
    }

    private static Map<String, String> loadTemplates() {
        Map<String, String> map = new ConcurrentHashMap<>();
        Context context = WeaverIMClient.getContext();
        if (context == null) {
            return map;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(TEMPLATE_ASSET), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line splits on tabs; for example " greet \t id_42 " maps "greet" to
                // "id_42". Lines without a tab are skipped, and a later line with the same key
                // wins.
                String[] parts = line.split("\t");
                if (parts.length > 1) {
                    map.put(parts[0].trim(), parts[1].trim());
                }
            }
        } catch (Exception ignored) {
            // no translation file bundled
        }
        return map;
    }
}
