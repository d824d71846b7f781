/*
 * Holds the custom group types and their share-menu orders, keyed by type id. They are fetched
 * lazily: the first getter call sends one request, and its reply fills both maps. Getters return
 * null until that reply has arrived, so early callers see no type. The volatile requested flag
 * stops repeated sends. It is cleared only when the engine rejects the request or answers with an
 * error, so a later getter call tries again. getTypeColor is independent and only parses colour
 * text.
 */
package com.zalmevel.app.imlib.utils;

import android.graphics.Color;
import android.text.TextUtils;

import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.domain.CustomGroupType;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.sdk.SdkOpCode;
import com.zalmevel.app.imlib.sdk.request.ImRequestClient;
import com.zalmevel.app.util.cache.GsonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The custom group types of the organisation (name shown on a group, tag colour, order of the
 * share menus), fetched from the IM server on first use:
 * kOPGetCustomGroupTypes {} -> {"datas":[{"id","show","color","share_menu_sort":{menuId:priority}}]}.
 */
public class CustomGroupTypeManager {

    /**
     * Used for empty or unparseable colour values.
     */
    private static final int DEFAULT_COLOR = Color.parseColor("#5D9CEC");

    /**
     * Concurrent maps, because the reply callback writes them while getters may be reading.
     */
    private final Map<String, CustomGroupType> types = new ConcurrentHashMap<>();
    private final Map<String, HashMap<String, Integer>> shareMenuSorts = new ConcurrentHashMap<>();
    /**
     * Set before the request goes out, so calls that arrive while it is pending send nothing more.
     */
    private volatile boolean requested;

    private CustomGroupTypeManager() {
    }

    private static class SingletonHolder {
        private static final CustomGroupTypeManager sInstance = new CustomGroupTypeManager();
    }

    public static CustomGroupTypeManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /** The type with this id, or null (also while the types are still being fetched). */
    public CustomGroupType getCustomGroupType(String gtId) {
        // This first call triggers the fetch. Its own result is usually still null.
        ensureLoaded();
        return TextUtils.isEmpty(gtId) ? null : types.get(gtId);
    }

    /** Menu id to priority for the share menus of groups of this type; null when none. */
    public HashMap<String, Integer> getShareMenuSortMap(String gtId) {
        ensureLoaded();
        return TextUtils.isEmpty(gtId) ? null : shareMenuSorts.get(gtId);
    }

    /** A colour given as "#RRGGBB", "RRGGBB" or "#AARRGGBB"; the default tag colour otherwise. */
    public int getTypeColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return DEFAULT_COLOR;
        }
        try {
            // "5D9CEC" gets a "#" and parses. "#80FF0000" is taken as it stands. "blue" becomes
            // "#blue", which parseColor rejects, so the default colour is returned.
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return DEFAULT_COLOR;
        }
    }

    private void ensureLoaded() {
        if (requested) {
            return;
        }
        requested = true;
        boolean sent = ImRequestClient.getInstance().request(SdkOpCode.kOPGetCustomGroupTypes, "{}",
                "getCustomGroupTypes", new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONArray datas = response.optJSONArray("datas");
                        // A reply without "datas" leaves requested set, so no retry follows and
                        // the maps stay empty.
                        if (datas == null) {
                            return;
                        }
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject item = datas.optJSONObject(i);
                            // Entries without an id cannot be keyed and are skipped.
                            if (item == null || TextUtils.isEmpty(item.optString("id"))) {
                                continue;
                            }
                            String id = item.optString("id");
                            // The whole entry is mapped by Gson, so CustomGroupType's fields take
                            // their values from the entry's matching keys.
                            CustomGroupType type = GsonUtil.getObject(item.toString(), CustomGroupType.class);
                            if (type != null) {
                                types.put(id, type);
                            }
                            JSONObject sort = item.optJSONObject("share_menu_sort");
                            if (sort != null) {
                                HashMap<String, Integer> map = new HashMap<>();
                                Iterator<String> keys = sort.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    // optInt yields 0 for a value that is not a number, so such a
                                    // menu gets priority 0.
                                    map.put(key, sort.optInt(key));
                                }
                                shareMenuSorts.put(id, map);
                            }
                        }
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        // Clearing the flag lets the next getter call send the request again.
                        requested = false;
                    }
                });
        if (!sent) {
            // The engine rejected the request, so no reply will come and a later call may retry.
            requested = false;
        }
    }
}
