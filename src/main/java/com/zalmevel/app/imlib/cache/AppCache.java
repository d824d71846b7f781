/*
 * Keeps process-wide IM state in static concurrent maps, keyed by group id, file path, message id,
 * user id or the composite "cid|uid" key that userKey builds, so users with the same uid under
 * different cid values stay apart. User details and their last refresh time are written together
 * by cacheUserDetail, and updateSyncUserInfo reads that time to decide whether a refresh is due,
 * so caching a user also postpones its next refresh. Group identities are served from the cache or
 * fetched through WeaverIMClient and stored on success. Nothing here expires entries on its own;
 * removeUserCache is the only bulk clear.
 */
package com.zalmevel.app.imlib.cache;

import android.text.TextUtils;

import com.zalmevel.app.imlib.MessageUploadTask;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.callback.result.IdentityInfo;
import com.zalmevel.app.imlib.callback.result.IdentityItem;
import com.zalmevel.app.imlib.callback.result.UserIdentity;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.Anonymous;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.task.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.schedulers.Schedulers;

/**
 * In-memory caches of the IM library: user details, groups, anonymous names, group identities,
 * running uploads and uploaded file paths.
 */
public class AppCache {

    /** A cached user is refreshed from the server once this long after its last refresh. */
    private static final long USER_SYNC_INTERVAL_MS = 10 * 60 * 1000L;

    /**
     * Shares its keys with USER_SYNC_TIME; cacheUserDetail fills both maps for the same key, and
     * removeUserCache clears both together.
     */
    private static final Map<String, UserInfo> USERS = new ConcurrentHashMap<>();
    private static final Map<String, Long> USER_SYNC_TIME = new ConcurrentHashMap<>();
    private static final Map<Long, GroupInfo> GROUPS = new ConcurrentHashMap<>();
    private static final Map<Long, Anonymous> GROUP_ANONYMOUS = new ConcurrentHashMap<>();
    private static final Map<String, String> TRANSLATIONS = new ConcurrentHashMap<>();
    private static final Map<String, HashMap<String, String>> ENTITY_QUICK_CHECK = new ConcurrentHashMap<>();
    /**
     * Maps a group id to a map from userKey to that member's identities; each inner map is created
     * on first write by cacheGroupMemberIdentitys.
     */
    private static final Map<Long, Map<String, List<IdentityItem>>> GROUP_MEMBER_IDENTITIES = new ConcurrentHashMap<>();
    /**
     * getGroupIndentitysInJsapi goes to the server only while a group has no entry here; a stored
     * list, even an empty one, is served from then on.
     */
    private static final Map<Long, List<IdentityInfo>> GROUP_IDENTITIES = new ConcurrentHashMap<>();
    private static final Map<String, MessageUploadTask> UPLOAD_TASKS = new ConcurrentHashMap<>();
    private static final Map<String, String> FILE_ID_PATHS = new ConcurrentHashMap<>();

    private AppCache() {
    }

    /**
     * For example, cid "a" and uid "7" give "a|7"; a null cid becomes "null|7" by string
     * concatenation.
     */
    private static String userKey(String cid, String uid) {
        return cid + "|" + uid;
    }

    // ------------------------------------------------------------------ users

    public static UserInfo getCachedUserDetail(String cid, String uid) {
        if (uid == null) {
            return null;
        }
        return USERS.get(userKey(cid, uid));
    }

    public static void cacheUserDetail(UserInfo userInfo) {
        // Entries without a uid are skipped, because no key could be built for them.
        if (userInfo == null || userInfo.getUid() == null) {
            return;
        }
        String key = userKey(userInfo.getCid(), userInfo.getUid());
        USERS.put(key, userInfo);
        // Stamping the refresh time here means a freshly cached user counts as refreshed, so
        // updateSyncUserInfo returns false for it during the next interval.
        USER_SYNC_TIME.put(key, System.currentTimeMillis());
    }

    public static void cacheUserDetails(List<UserInfo> userInfos) {
        if (userInfos == null) {
            return;
        }
        for (UserInfo userInfo : userInfos) {
            cacheUserDetail(userInfo);
        }
    }

    /** Caches the users on a background thread. */
    public static void cacheUserDetailInTask(final List<UserInfo> userInfos) {
        if (userInfos == null || userInfos.isEmpty()) {
            return;
        }
        // Copying on the caller's thread keeps later changes to the caller's list out of the
        // background loop.
        final List<UserInfo> copy = new ArrayList<>(userInfos);
        // Returns at once and caches later on an RxJava io thread, so a lookup right after this
        // call may still miss.
        Schedulers.io().scheduleDirect(() -> cacheUserDetails(copy));
    }

    /**
     * True when the user is due for a refresh (never refreshed or refreshed too long ago); the
     * refresh time is then set, so the same user is not flagged again right away.
     */
    public static boolean updateSyncUserInfo(UserInfo userInfo) {
        if (userInfo == null || userInfo.getUid() == null) {
            return false;
        }
        String key = userKey(userInfo.getCid(), userInfo.getUid());
        long now = System.currentTimeMillis();
        Long last = USER_SYNC_TIME.get(key);
        // Worked case: last refresh at 0 and an interval of 600000 ms; at now = 599999 this
        // returns false, and at now = 600000 it falls through.
        if (last != null && now - last < USER_SYNC_INTERVAL_MS) {
            return false;
        }
        // The time is set before any refresh runs, so a refresh that then fails is not flagged
        // again until a further interval has passed.
        USER_SYNC_TIME.put(key, now);
        return true;
    }

    public static void removeUserCache() {
        USERS.clear();
        USER_SYNC_TIME.clear();
    }

    // ------------------------------------------------------------------ groups

    public static GroupInfo getCachedGroup(long groupId) {
        return GROUPS.get(groupId);
    }

    public static void cacheGroup(GroupInfo groupInfo) {
        if (groupInfo != null) {
            // Keyed by the group's own groupId; a later call for the same id replaces the entry.
            GROUPS.put(groupInfo.groupId, groupInfo);
        }
    }

    public static Anonymous getCachedGroupAnonymous(long groupId) {
        return GROUP_ANONYMOUS.get(groupId);
    }

    /** A null name removes the group's anonymous entry. */
    public static void cacheGroupAnonymous(long groupId, Anonymous anonymous) {
        if (anonymous == null) {
            GROUP_ANONYMOUS.remove(groupId);
        } else {
            GROUP_ANONYMOUS.put(groupId, anonymous);
        }
    }

    public static List<IdentityItem> getGroupMemberIdentitys(long groupId, User user) {
        Map<String, List<IdentityItem>> members = GROUP_MEMBER_IDENTITIES.get(groupId);
        // Null means nothing is cached for this group or member, while an empty list means the
        // member was cached with no identities.
        if (members == null || user == null) {
            return null;
        }
        return members.get(userKey(user.getCid(), user.getUid()));
    }

    public static void cacheGroupMemberIdentitys(long groupId, List<UserIdentity> identities) {
        if (identities == null) {
            return;
        }
        // computeIfAbsent creates the inner map atomically, so concurrent callers for one group
        // write into the same map.
        Map<String, List<IdentityItem>> members =
                GROUP_MEMBER_IDENTITIES.computeIfAbsent(groupId, k -> new ConcurrentHashMap<>());
        for (UserIdentity identity : identities) {
            if (identity == null || identity.user == null) {
                continue;
            }
            // Replaces the member's earlier list; null identity lists are stored as empty lists to
            // keep "cached with none" apart from "never cached".
            members.put(userKey(identity.user.getCid(), identity.user.getUid()),
                    identity.identityInfos == null ? new ArrayList<>() : identity.identityInfos);
        }
    }

    /**
     * Hands the group's identity list to the callback: from the cache, else from the IM server
     * (cached for later); an empty list when it cannot be had.
     */
    public static void getGroupIndentitysInJsapi(final long groupId, final Callback<List<IdentityInfo>> callback) {
        List<IdentityInfo> cached = GROUP_IDENTITIES.get(groupId);
        if (cached != null) {
            // On a cache hit the callback runs synchronously on the caller's thread; otherwise it
            // runs whenever the client reports back.
            callback.onCallback(cached);
            return;
        }
        boolean sent = WeaverIMClient.getInstance().getGroupIdentityInfos(groupId, new ResultCallback<List<IdentityInfo>>() {
            @Override
            public void onSuccess(List<IdentityInfo> result) {
                // A null result is cached as an empty list, so the group is not fetched again.
                List<IdentityInfo> list = result == null ? new ArrayList<>() : result;
                GROUP_IDENTITIES.put(groupId, list);
                callback.onCallback(list);
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                // Errors are not cached, so a later call asks the server again.
                callback.onCallback(Collections.emptyList());
            }
        });
        // When the request could not be sent, the callback gets an empty list at once and nothing
        // is cached.
        if (!sent) {
            callback.onCallback(Collections.emptyList());
        }
    }

    // ------------------------------------------------------------------ messages

    public static String getCachedTranslation(String msgId) {
        return msgId == null ? null : TRANSLATIONS.get(msgId);
    }

    public static HashMap<String, String> getEntityQuickCheckAgainResul(String uid) {
        // Returns the stored map instance itself, so changes made by the caller show up in the
        // cache.
        return uid == null ? null : ENTITY_QUICK_CHECK.get(uid);
    }

    public static void cacheEntityQuickCheckAgainResul(String uid, HashMap<String, String> result) {
        if (uid != null && result != null) {
            ENTITY_QUICK_CHECK.put(uid, result);
        }
    }

    // ------------------------------------------------------------------ uploads

    public static MessageUploadTask getCachedUploadTask(String filePath) {
        // TextUtils.isEmpty treats both null and "" as empty, so such paths never reach the map.
        return TextUtils.isEmpty(filePath) ? null : UPLOAD_TASKS.get(filePath);
    }

    public static void cacheUploadTask(String filePath, MessageUploadTask task) {
        if (!TextUtils.isEmpty(filePath) && task != null) {
            UPLOAD_TASKS.put(filePath, task);
        }
    }

    public static void removeCachedUploadTask(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            UPLOAD_TASKS.remove(filePath);
        }
    }

    /**
     * Both the id and the path must be non-empty, otherwise the call does nothing.
     */
    public static void cacheFileId2LocalPath(String fileId, String localPath) {
        if (!TextUtils.isEmpty(fileId) && !TextUtils.isEmpty(localPath)) {
            FILE_ID_PATHS.put(fileId, localPath);
        }
    }
}
