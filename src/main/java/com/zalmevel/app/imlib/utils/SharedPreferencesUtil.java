/*
 * Stores each value as a string under its own key in the DEFAULT cache of AppCacheUtils, with a
 * saver and a getter for each. Savers write null as "", and getters default to "", so a value that
 * was never saved and one saved as null read back the same; callers have to test for empty, not
 * null. cid and uid are saved together, while name, sysId, push token and push tag each have their
 * own saver.
 */
package com.zalmevel.app.imlib.utils;

import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;

/**
 * The IM library's own stored values: the IM login user (cid, uid, name, sysId) and the push
 * token/tag that go into the login device descriptor.
 */
public class SharedPreferencesUtil {

    /**
     * These key strings are the stored names; renaming one leaves values saved under the old name
     * unreachable.
     */
    private static final String KEY_LOGIN_CID = "imlib_login_cid";
    private static final String KEY_LOGIN_UID = "imlib_login_uid";
    private static final String KEY_LOGIN_NAME = "imlib_login_name";
    private static final String KEY_LOGIN_SYS_ID = "imlib_login_sys_id";
    private static final String KEY_PUSH_TOKEN = "imlib_push_token";
    private static final String KEY_PUSH_TAG = "imlib_push_tag";

    private SharedPreferencesUtil() {
    }

    public static void saveLoginUser(String cid, String uid) {
        // Only cid and uid are written; the stored name and sysId keep their earlier values until
        // their own savers run.
        AppCacheUtils.putString(CacheType.DEFAULT, KEY_LOGIN_CID, cid == null ? "" : cid);
        AppCacheUtils.putString(CacheType.DEFAULT, KEY_LOGIN_UID, uid == null ? "" : uid);
    }

    public static String getLoginCid() {
        return AppCacheUtils.get(CacheType.DEFAULT, KEY_LOGIN_CID, "");
    }

    public static String getLoginUid() {
        return AppCacheUtils.get(CacheType.DEFAULT, KEY_LOGIN_UID, "");
    }

    public static void saveLoginName(String name) {
        AppCacheUtils.putString(CacheType.DEFAULT, KEY_LOGIN_NAME, name == null ? "" : name);
    }

    public static String getLoginName() {
        return AppCacheUtils.get(CacheType.DEFAULT, KEY_LOGIN_NAME, "");
    }

    public static void saveLoginSysId(String sysId) {
        AppCacheUtils.putString(CacheType.DEFAULT, KEY_LOGIN_SYS_ID, sysId == null ? "" : sysId);
    }

    public static String getLoginSysId() {
        return AppCacheUtils.get(CacheType.DEFAULT, KEY_LOGIN_SYS_ID, "");
    }

    /**
     * A null token is stored as "", so getPushToken returns "" both before any save and after a
     * null one.
     */
    public static void savePushToken(String token) {
        AppCacheUtils.putString(CacheType.DEFAULT, KEY_PUSH_TOKEN, token == null ? "" : token);
    }

    public static String getPushToken() {
        return AppCacheUtils.get(CacheType.DEFAULT, KEY_PUSH_TOKEN, "");
    }

    public static void savePushTag(String tag) {
        AppCacheUtils.putString(CacheType.DEFAULT, KEY_PUSH_TAG, tag == null ? "" : tag);
    }

    public static String getPushTag() {
        return AppCacheUtils.get(CacheType.DEFAULT, KEY_PUSH_TAG, "");
    }
}
