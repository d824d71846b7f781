package com.zalmevel.app.businesskit.module.message;

import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.domain.GroupInfo;

import io.reactivex.Single;

/**
 * Loads a group's info: from the cache when it holds the group, else (or when asked for fresh
 * data) from the IM server, keeping the cache up to date.
 */
public class GroupInfoTask {

    private static class SingletonHolder {
        private static final GroupInfoTask INSTANCE = new GroupInfoTask();
    }

    public static GroupInfoTask getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private GroupInfoTask() {
    }

    /** The group's info, cached if possible. */
    public Single<GroupInfo> renderGroupInfo(long groupId) {
        GroupInfo cached = AppCache.getCachedGroup(groupId);
        if (cached != null) {
            return Single.just(cached);
        }
        return fetch(groupId);
    }

    /**
     * The group's info as the server holds it now (after an admin changed it); with useCache a
     * cached copy is returned instead when there is one.
     */
    public Single<GroupInfo> renderGroupInfoFromAdmin(long groupId, boolean useCache) {
        if (useCache) {
            return renderGroupInfo(groupId);
        }
        return fetch(groupId);
    }

    private Single<GroupInfo> fetch(long groupId) {
        return WeaverIMClient.getInstance().getGroupInfo(groupId)
                .doOnSuccess(AppCache::cacheGroup);
    }
}
