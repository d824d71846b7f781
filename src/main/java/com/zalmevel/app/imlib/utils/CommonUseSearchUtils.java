package com.zalmevel.app.imlib.utils;

import android.text.TextUtils;

import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;

import org.json.JSONObject;

/**
 * Helpers of the "commonly used" search history: reading an entry's payload and noting which
 * entry was opened (scene sUser, sExternal, sGroup, sAgent or a tag).
 */
public class CommonUseSearchUtils {

    private static final String KEY_LAST_OPENED = "KEY_COMMON_USE_SEARCH_LAST_OPENED";

    /**
     * The payload of a history entry: the object under "data" (given as object or JSON text), or
     * the entry itself; an empty object when it is not JSON.
     */
    public static JSONObject getInnerJSONData(String searchData) {
        if (TextUtils.isEmpty(searchData)) {
            return new JSONObject();
        }
        try {
            JSONObject json = new JSONObject(searchData);
            Object data = json.opt("data");
            if (data instanceof JSONObject) {
                return (JSONObject) data;
            }
            if (data instanceof String && ((String) data).trim().startsWith("{")) {
                return new JSONObject((String) data);
            }
            return json;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** Gives the target the entry's name and notes the opened entry. */
    public static void setChatTargetDetail(String scene, ChatTarget target, String name) {
        if (target == null) {
            return;
        }
        if (!TextUtils.isEmpty(name)) {
            target.setName(name);
        }
        remember(scene, target.getId(), name, null);
    }

    /** Notes that a tag entry was opened. */
    public static void setTagDetail(String tagId, String name, String color) {
        remember("sTag", tagId, name, color);
    }

    private static void remember(String scene, String id, String name, String color) {
        try {
            JSONObject detail = new JSONObject();
            detail.put("scene", scene);
            detail.put("id", id);
            detail.put("name", name);
            if (color != null) {
                detail.put("color", color);
            }
            detail.put("time", System.currentTimeMillis());
            AppCacheUtils.putString(CacheType.DEFAULT, KEY_LAST_OPENED, detail.toString());
        } catch (Exception ignored) {
        }
    }
}
