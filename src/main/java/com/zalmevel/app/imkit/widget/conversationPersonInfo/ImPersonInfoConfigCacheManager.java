package com.zalmevel.app.imkit.widget.conversationPersonInfo;

import android.text.TextUtils;

import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.log.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tenant's configuration of the person info line in chats, kept in the app cache:
 * {"showOnSingleTop": true|false, "showWorkCondition": true|false, "showPersonInfo": true|false}.
 * {@link #init()} loads it at app start; {@link #save(JSONObject)} stores a new one.
 */
public class ImPersonInfoConfigCacheManager {

    private static final String CACHE_KEY = "KEY_IM_PERSON_INFO_CONFIG";

    private volatile JSONObject config = new JSONObject();

    private ImPersonInfoConfigCacheManager() {
    }

    public static ImPersonInfoConfigCacheManager getInstance() {
        return SingletonHolder.sInstance;
    }

    private static class SingletonHolder {
        private static final ImPersonInfoConfigCacheManager sInstance = new ImPersonInfoConfigCacheManager();
    }

    /** Loads the cached configuration (none cached: everything off). */
    public void init() {
        String cached = AppCacheUtils.get(CACHE_KEY, "");
        if (TextUtils.isEmpty(cached)) {
            config = new JSONObject();
            return;
        }
        try {
            config = new JSONObject(cached);
        } catch (JSONException e) {
            AppLog.e("ImPersonInfoConfig", "bad cached config: " + e.getMessage());
            config = new JSONObject();
        }
    }

    public void save(JSONObject newConfig) {
        config = newConfig == null ? new JSONObject() : newConfig;
        AppCacheUtils.putString(CACHE_KEY, config.toString());
    }

    public boolean isShowOnSingleTop() {
        return config.optBoolean("showOnSingleTop", false);
    }

    public boolean isShowWorkCondition() {
        return config.optBoolean("showWorkCondition", true);
    }

    public boolean isShowPersonInfo() {
        return config.optBoolean("showPersonInfo", true);
    }
}
