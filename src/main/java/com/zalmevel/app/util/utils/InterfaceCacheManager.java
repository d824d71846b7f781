package com.zalmevel.app.util.utils;

import android.text.TextUtils;

import com.zalmevel.app.util.bean.InterfaceCacheVo;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.cache.utils.CacheType;

import java.util.List;

/**
 * The server's cache rules of GET interfaces, stored per server as a JSON array of
 * {@link InterfaceCacheVo} under KEY_INTERFACE_CACHE_LIST.
 */
public class InterfaceCacheManager {

    static final String KEY_LIST = "KEY_INTERFACE_CACHE_LIST";

    private String cachedJson;
    private List<InterfaceCacheVo> cachedList;

    private static class Holder {
        private static final InterfaceCacheManager INSTANCE = new InterfaceCacheManager();
    }

    public static InterfaceCacheManager getInstance() {
        return Holder.INSTANCE;
    }

    private InterfaceCacheManager() {
    }

    private synchronized List<InterfaceCacheVo> list() {
        String json = AppCacheUtils.get(CacheType.SERVER_KEY, KEY_LIST, "");
        if (cachedList == null || !json.equals(cachedJson)) {
            cachedJson = json;
            cachedList = GsonUtil.getObjects(json, InterfaceCacheVo.class);
        }
        return cachedList;
    }

    /**
     * The rule of the URL (without query): a rule URL that is a full address must be equal, a
     * path must end the URL. Null when there is no rule.
     */
    public InterfaceCacheVo getInterfaceCacheVoByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        for (InterfaceCacheVo vo : list()) {
            String ruleUrl = vo == null ? null : vo.getUrl();
            if (TextUtils.isEmpty(ruleUrl)) {
                continue;
            }
            if (url.equals(ruleUrl) || (!ruleUrl.startsWith("http") && url.endsWith(ruleUrl))) {
                return vo;
            }
        }
        return null;
    }
}
