package com.zalmevel.app.imlib.module.client;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zalmevel.app.imlib.module.client.result.TopSearchHistoryData;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The user's search history, kept per history type (1: the "common use" entries opened from
 * search). Entries are kept newest first, at most {@link #MAX_SIZE} of a type, and an entry opened
 * again moves to the front.
 */
public class SearchHistoryManager {

    /** History type of the entries opened from search results ("常用"). */
    public static final int TYPE_COMMON_USE = 1;
    private static final int MAX_SIZE = 20;
    private static final String KEY_PREFIX = "SEARCH_HISTORY_";

    private SearchHistoryManager() {
    }

    public static SearchHistoryManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /** Records an entry that was opened as a "common use" search entry. */
    public synchronized void saveCommonUseSearch(TopSearchHistoryData history) {
        if (history == null) {
            return;
        }
        List<TopSearchHistoryData> list = read(TYPE_COMMON_USE);
        Iterator<TopSearchHistoryData> iterator = list.iterator();
        while (iterator.hasNext()) {
            TopSearchHistoryData old = iterator.next();
            boolean sameId = !TextUtils.isEmpty(history.getId()) && history.getId().equals(old.getId());
            boolean sameData = old.getDataType() == history.getDataType()
                    && TextUtils.equals(old.getSearchData(), history.getSearchData());
            if (sameId || sameData) {
                iterator.remove();
            }
        }
        list.add(0, history);
        while (list.size() > MAX_SIZE) {
            list.remove(list.size() - 1);
        }
        AppCacheUtils.putString(KEY_PREFIX + TYPE_COMMON_USE, GsonUtil.toJson(list));
    }

    /** Drops every entry of the history type. */
    public synchronized void clearSearchHistory(Context context, int type) {
        AppCacheUtils.putString(KEY_PREFIX + type, "");
    }

    private List<TopSearchHistoryData> read(int type) {
        String json = AppCacheUtils.get(KEY_PREFIX + type, "");
        List<TopSearchHistoryData> list = null;
        if (!TextUtils.isEmpty(json)) {
            list = GsonUtil.getObject(json, new TypeToken<List<TopSearchHistoryData>>() {
            }.getType());
        }
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    private static class SingletonHolder {
        private static final SearchHistoryManager INSTANCE = new SearchHistoryManager();
    }
}
