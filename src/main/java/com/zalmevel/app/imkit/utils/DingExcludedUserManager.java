/*
 * Process-wide set of excluded user ids, created lazily through the holder class; both replacing
 * and looking up the set hold this instance's lock.
 */
package com.zalmevel.app.imkit.utils;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Users to whom no "ding" (urgent reminder) may be sent from a private chat.
 */
public class DingExcludedUserManager {

    private final Set<String> excludedUids = new HashSet<>();

    private DingExcludedUserManager() {
    }

    public static DingExcludedUserManager getInstance() {
        return SingletonHolder.sInstance;
    }

    private static class SingletonHolder {
        private static final DingExcludedUserManager sInstance = new DingExcludedUserManager();
    }

    /**
     * Replaces the whole set; null leaves it empty.
     */
    public synchronized void setExcludedUsers(Collection<String> uids) {
        excludedUids.clear();
        if (uids != null) {
            excludedUids.addAll(uids);
        }
    }

    /**
     * A null or empty uid is never excluded.
     */
    public synchronized boolean isDingExclude(String uid) {
        return !TextUtils.isEmpty(uid) && excludedUids.contains(uid);
    }
}
