/*
 * Process-wide in-memory map from uid to the last WorkCondition put for it, held in a singleton
 * that is created on first use. Entries are never expired or replaced with null; only
 * clearWorkCondition removes them.
 */
package com.zalmevel.app.imlib.utils;

import com.zalmevel.app.imlib.model.WorkCondition;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Users' work conditions (away, busy, ...) by uid, as last fetched.
 */
public class WorkConditionCacheManager {

    /**
     * ConcurrentHashMap rejects null keys and values, so get and put check for null: a null uid
     * reads as null, and a null uid or condition is ignored rather than erasing an entry.
     */
    private final Map<String, WorkCondition> conditions = new ConcurrentHashMap<>();

    private WorkConditionCacheManager() {
    }

    private static class SingletonHolder {
        private static final WorkConditionCacheManager sInstance = new WorkConditionCacheManager();
    }

    public static WorkConditionCacheManager getInstance() {
        return SingletonHolder.sInstance;
    }

    public WorkCondition getWorkCondition(String uid) {
        return uid == null ? null : conditions.get(uid);
    }

    public void putWorkCondition(String uid, WorkCondition condition) {
        if (uid != null && condition != null) {
            conditions.put(uid, condition);
        }
    }

    public void clearWorkCondition() {
        conditions.clear();
    }
}
