package com.zalmevel.app.util.cache.utils;

/**
 * Scope of a cached value.
 */
public enum CacheType {
    /** Shared by every server and user of the app. */
    DEFAULT,
    /** Kept per server address (NewAPIConst.HOST). */
    SERVER_KEY,
    /** Kept per server address and logged-in user. */
    SERVER_USER_KEY
}
