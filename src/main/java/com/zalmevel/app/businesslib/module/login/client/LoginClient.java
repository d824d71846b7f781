package com.zalmevel.app.businesslib.module.login.client;

import android.text.TextUtils;

import com.zalmevel.app.businesslib.result.LoginResult;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.cache.utils.CacheType;

/**
 * The login state of the app, kept in the app cache so it survives restarts: whether a user is
 * logged in, the session key, customer id, user id, tenant key, the account name and the whole
 * last login result.
 */
public class LoginClient {

    private static final String KEY_HAS_LOGIN = "KEY_LOGIN_CLIENT_HAS_LOGIN";
    private static final String KEY_LOGIN_KEY = "KEY_LOGIN_CLIENT_LOGIN_KEY";
    private static final String KEY_LOGIN_CID = "KEY_LOGIN_CLIENT_CID";
    private static final String KEY_LOGIN_UID = "KEY_LOGIN_CLIENT_UID";
    private static final String KEY_TENANT_KEY = "KEY_LOGIN_CLIENT_TENANT_KEY";
    private static final String KEY_LOGIN_RESULT = "KEY_LOGIN_CLIENT_LOGIN_RESULT";
    private static final String KEY_FORCE_LOGOUT = "KEY_LOGIN_CLIENT_FORCE_LOGOUT";
    /** Also read by StartActivity to recognise a single-login request for the current account. */
    private static final String KEY_CURRENT_ACCOUNT = "KEY_CURRENT_LOGIN_ACCOUNT_NOT_RELATE";

    private LoginClient() {
    }

    private static class Holder {
        private static final LoginClient INSTANCE = new LoginClient();
    }

    public static LoginClient getInstance() {
        return Holder.INSTANCE;
    }

    public static boolean hasLogin() {
        return AppCacheUtils.get(CacheType.DEFAULT, KEY_HAS_LOGIN, false);
    }

    public static void saveHasLogin(boolean hasLogin) {
        AppCacheUtils.putBoolean(CacheType.DEFAULT, KEY_HAS_LOGIN, hasLogin);
    }

    public static String getLoginKey() {
        return AppCacheUtils.get(CacheType.DEFAULT, KEY_LOGIN_KEY, "");
    }

    public static void saveLoginKey(String loginKey) {
        AppCacheUtils.putString(CacheType.DEFAULT, KEY_LOGIN_KEY, loginKey == null ? "" : loginKey);
    }

    public static String getLoginCid() {
        return AppCacheUtils.get(CacheType.DEFAULT, KEY_LOGIN_CID, "");
    }

    public static void saveLoginCid(String cid) {
        AppCacheUtils.putString(CacheType.DEFAULT, KEY_LOGIN_CID, cid == null ? "" : cid);
    }

    public static String getLoginUid() {
        return AppCacheUtils.get(CacheType.DEFAULT, KEY_LOGIN_UID, "");
    }

    public static String getTenantKey() {
        return AppCacheUtils.get(CacheType.DEFAULT, KEY_TENANT_KEY, "");
    }

    public static String getCurrentLoginAccount() {
        return AppCacheUtils.get(CacheType.DEFAULT, KEY_CURRENT_ACCOUNT, "");
    }

    /**
     * Whether the next start must drop the login (e.g. the server ended the session).
     */
    public static boolean isForceLogout() {
        return AppCacheUtils.get(CacheType.DEFAULT, KEY_FORCE_LOGOUT, false);
    }

    public static void shouldForceLogout(boolean forceLogout) {
        AppCacheUtils.putBoolean(CacheType.DEFAULT, KEY_FORCE_LOGOUT, forceLogout);
    }

    /**
     * @return the last login result stored, or null when there is none
     */
    public static LoginResult getLoginInfo() {
        String json = AppCacheUtils.get(CacheType.DEFAULT, KEY_LOGIN_RESULT, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GsonUtil.getObject(json, LoginResult.class);
    }

    /**
     * Stores the session of a login result (key, ids, tenant) and the result itself.
     */
    public void cacheLoginInfo(LoginResult loginResult) {
        if (loginResult == null) {
            return;
        }
        saveLoginKey(loginResult.loginkey);
        saveLoginCid(loginResult.cid);
        AppCacheUtils.putString(CacheType.DEFAULT, KEY_LOGIN_UID, loginResult.uid == null ? "" : loginResult.uid);
        String tenantKey = !TextUtils.isEmpty(loginResult.tenantkey) ? loginResult.tenantkey : loginResult.tenantid;
        AppCacheUtils.putString(CacheType.DEFAULT, KEY_TENANT_KEY, tenantKey == null ? "" : tenantKey);
        AppCacheUtils.putString(CacheType.DEFAULT, KEY_LOGIN_RESULT, GsonUtil.toJson(loginResult));
    }

    /**
     * Stores a new login: its session as {@link #cacheLoginInfo} does, and its account as the
     * current one. Clears a pending forced logout.
     */
    public void saveLoginResult(LoginResult loginResult) {
        if (loginResult == null) {
            return;
        }
        cacheLoginInfo(loginResult);
        if (!TextUtils.isEmpty(loginResult.username)) {
            AppCacheUtils.putString(CacheType.DEFAULT, KEY_CURRENT_ACCOUNT, loginResult.username);
        }
        shouldForceLogout(false);
    }
}
