package com.zalmevel.app.businesskit.module.theme;

import android.text.TextUtils;

import com.zalmevel.app.businesskit.module.theme.model.ThemeConfigInfo;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.module.theme.client.result.ThemeConfigData;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.rx.RxThreadUtils;

import org.json.JSONObject;

import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * The app theme: fetched from the server (themeConfigApi), kept per account as the server sent
 * it, and handed to the screens as {@link ThemeConfigInfo}.
 */
public class ThemeManager {

    private static final String TAG = "ThemeManager";
    private static final String KEY_THEME_CONFIG_DATA = "KEY_THEME_CONFIG_DATA";

    private static volatile ThemeConfigInfo sThemeConfigInfo;

    private static class Holder {
        private static final ThemeManager INSTANCE = new ThemeManager();
    }

    public static ThemeManager getInstance() {
        return Holder.INSTANCE;
    }

    private ThemeManager() {
    }

    private static String cacheKey() {
        return KEY_THEME_CONFIG_DATA + "_" + LoginClient.getLoginCid() + "_" + LoginClient.getLoginUid();
    }

    /**
     * @return the theme the server sent last, null when none is cached
     */
    public static ThemeConfigData getCachedThemeData() {
        String json = AppCacheUtils.get(CacheType.DEFAULT, cacheKey(), "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonUtil.getObject(json, ThemeConfigData.class);
        } catch (Exception e) {
            AppLog.e(TAG, "getCachedThemeData: " + e.getMessage());
            return null;
        }
    }

    /**
     * @return the current theme: the cached one, or the default (all colours 0) when none is
     * cached; never null
     */
    public static ThemeConfigInfo getThemeConfigInstance() {
        ThemeConfigInfo info = sThemeConfigInfo;
        if (info == null) {
            ThemeConfigData data = getCachedThemeData();
            info = data != null ? ThemeMapper.transformThemeConfigData(data) : null;
            if (info == null) {
                info = new ThemeConfigInfo();
            }
            sThemeConfigInfo = info;
        }
        return info;
    }

    /**
     * Forgets the theme (on logout / account change), so the default theme shows until the next
     * fetch.
     */
    public static void clearThemeCache() {
        sThemeConfigInfo = null;
        AppCacheUtils.remove(CacheType.DEFAULT, cacheKey());
    }

    /**
     * Fetches the theme from the server, caches it and makes it the current one. On a failed
     * fetch the current theme is emitted.
     */
    public Single<ThemeConfigInfo> getThemeConfig() {
        return Single.fromCallable(new Callable<ThemeConfigInfo>() {
            @Override
            public ThemeConfigInfo call() {
                try {
                    JSONObject result = EmOkHttp.get().url(NewAPIConst.themeConfigApi).build().executeReturnJson();
                    JSONObject data = result == null ? null : result.optJSONObject("data");
                    if (data != null) {
                        ThemeConfigData themeConfigData = GsonUtil.getObject(data.toString(), ThemeConfigData.class);
                        ThemeConfigInfo info = themeConfigData == null ? null : ThemeMapper.transformThemeConfigData(themeConfigData);
                        if (info != null) {
                            AppCacheUtils.putString(CacheType.DEFAULT, cacheKey(), data.toString());
                            sThemeConfigInfo = info;
                            return info;
                        }
                    }
                } catch (Exception e) {
                    AppLog.e(TAG, "getThemeConfig: " + e.getMessage());
                }
                return getThemeConfigInstance();
            }
        }).subscribeOn(Schedulers.io()).compose(RxThreadUtils.<ThemeConfigInfo>singleToMain());
    }
}
