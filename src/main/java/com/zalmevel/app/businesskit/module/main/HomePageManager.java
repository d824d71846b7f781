package com.zalmevel.app.businesskit.module.main;

import android.text.TextUtils;

import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.businesslib.module.home.client.result.GetHomePageMenuConfigResult;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.rx.RxThreadUtils;

import org.json.JSONObject;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * The home page configuration (the main screen's bottom tabs), fetched from the server and
 * cached per account. The message tab is left out when messaging is off.
 */
public class HomePageManager {

    private static final String TAG = "HomePageManager";

    /** Path of the home page configuration (relative to NewAPIConst.HOST). */
    static final String HOME_PAGE_MENU_CONFIG_API = "/api/app/home/menuConfig";

    private static final String KEY_HOME_PAGE_CONFIG = "KEY_HOME_PAGE_CONFIG";

    private static class Holder {
        private static final HomePageManager INSTANCE = new HomePageManager();
    }

    public static HomePageManager getInstance() {
        return Holder.INSTANCE;
    }

    private HomePageManager() {
    }

    private static String cacheKey() {
        return KEY_HOME_PAGE_CONFIG + "_" + LoginClient.getLoginCid() + "_" + LoginClient.getLoginUid();
    }

    /**
     * @return the cached configuration, null when none is cached
     */
    public GetHomePageMenuConfigResult getCachedHomePageConfig() {
        String json = AppCacheUtils.get(CacheType.DEFAULT, cacheKey(), "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonUtil.getObject(json, GetHomePageMenuConfigResult.class);
        } catch (Exception e) {
            AppLog.e(TAG, "getCachedHomePageConfig: " + e.getMessage());
            return null;
        }
    }

    public void clearHomePageConfigCache() {
        AppCacheUtils.remove(CacheType.DEFAULT, cacheKey());
    }

    /**
     * Fetches the configuration and caches it; when the fetch fails the cached one is emitted, and
     * the Single fails only when there is none.
     */
    public Single<GetHomePageMenuConfigResult> getHomePageConfig() {
        return Single.fromCallable(() -> {
            try {
                JSONObject result = EmOkHttp.get().url(HOME_PAGE_MENU_CONFIG_API).build().executeReturnJson();
                if (result != null && result.optJSONObject("data") != null) {
                    JSONObject filtered = ChatInfoUtils.filterNavMenusPermission(result);
                    GetHomePageMenuConfigResult config = GsonUtil.getObject(filtered.toString(), GetHomePageMenuConfigResult.class);
                    if (config != null && config.getData() != null) {
                        AppCacheUtils.putString(CacheType.DEFAULT, cacheKey(), filtered.toString());
                        return config;
                    }
                }
            } catch (Exception e) {
                AppLog.e(TAG, "getHomePageConfig: " + e.getMessage());
            }
            GetHomePageMenuConfigResult cached = getCachedHomePageConfig();
            if (cached == null) {
                throw new IllegalStateException("no home page configuration");
            }
            return cached;
        }).subscribeOn(Schedulers.io()).compose(RxThreadUtils.<GetHomePageMenuConfigResult>singleToMain());
    }
}
