package com.zalmevel.app.businesskit.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.app.businesskit.module.me.model.QuickMenuSetVo;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.log.AppLog;

import java.util.ArrayList;

/**
 * Small helpers of the business shell: the quick menu list, the logged-in account's card for the
 * account list, the kind of tenant.
 */
public class EtUtility {

    private static final String TAG = "EtUtility";

    /** Cache key prefix of the account cards (+ host + "_" + cid + "_" + uid). */
    public static final String KEY_ACCOUNT_USER_INFO = "KEY_ACCOUNT_USER_INFO_";

    /**
     * @return the quick menu entries of the JSON array, empty when it is not one
     */
    public static ArrayList<QuickMenuSetVo> getItemFromStr(Gson gson, String json) {
        ArrayList<QuickMenuSetVo> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = (gson == null ? GsonUtil.getGson() : gson).fromJson(json, new TypeToken<ArrayList<QuickMenuSetVo>>() {
                }.getType());
            } catch (Exception e) {
                AppLog.e(TAG, "getItemFromStr: " + e.getMessage());
            }
        }
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Keeps the logged-in user's card (name, department, avatar) for the account list.
     */
    public static void insertAccount(UserInfo userInfo) {
        if (userInfo == null || TextUtils.isEmpty(LoginClient.getLoginUid())) {
            return;
        }
        String key = KEY_ACCOUNT_USER_INFO + NewAPIConst.HOST + "_" + LoginClient.getLoginCid() + "_" + LoginClient.getLoginUid();
        AppCacheUtils.putString(CacheType.DEFAULT, key, GsonUtil.toJson(userInfo));
    }

    /**
     * @return whether the app runs against a test deployment (deployEnv "test")
     */
    public static boolean isTestTenant() {
        return "test".equalsIgnoreCase(Config.deployEnv);
    }

    /**
     * @return whether the tenant lives in the public cloud
     */
    public static boolean isEteamsTenant() {
        return Config.publicCloud;
    }
}
