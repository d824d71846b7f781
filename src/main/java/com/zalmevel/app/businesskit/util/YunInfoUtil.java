package com.zalmevel.app.businesskit.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.businesslib.api.VPNFactory;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.YunInfo;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.encrpty.AppEncrptyUtils;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.sangforvpn.VPNApi;
import com.zalmevel.app.util.sangforvpn.VPNLoginResult;

/**
 * The private-deployment ("cloud") server information: kept per server code (the cache key
 * "host_code" names the current one), and the VPN / gateway sign-in it asks for.
 */
public class YunInfoUtil {

    private static final String TAG = "YunInfoUtil";
    private static final String KEY_YUN_INFO = "KEY_YUN_INFO_";
    private static final String LOGIN_ACTIVITY = "com.zalmevel.app.businesskit.activity.LoginActivity";

    /**
     * @return the server information of the current server code, null when there is none
     */
    public static YunInfo getYunInfo() {
        String code = AppCacheUtils.get(CacheType.DEFAULT, "host_code", "");
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        String json = AppCacheUtils.get(CacheType.DEFAULT, KEY_YUN_INFO + code, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonUtil.getObject(json, YunInfo.class);
        } catch (Exception e) {
            AppLog.e(TAG, "getYunInfo: " + e.getMessage());
            return null;
        }
    }

    public static void saveYunInfo(String code, String yunInfoJson) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        AppCacheUtils.putString(CacheType.DEFAULT, KEY_YUN_INFO + code, yunInfoJson == null ? "" : yunInfoJson);
    }

    /**
     * Opens the sign-in of the current server: the VPN gateway login form when the server asks
     * for a VPN login before the app login.
     *
     * @return true when a login screen was opened (the caller's flow stops here)
     */
    public static boolean openYuninfo(FragmentActivity activity) {
        YunInfo yunInfo = getYunInfo();
        if (activity == null || yunInfo == null || !"1".equals(yunInfo.enableVpn)) {
            return false;
        }
        if ("1".equals(yunInfo.whiteMode)) {
            return false;
        }
        if (!TextUtils.isEmpty(yunInfo.serverAddr)) {
            NewAPIConst.HOST = yunInfo.serverAddr;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, LOGIN_ACTIVITY);
        activity.startActivity(intent);
        return true;
    }

    /**
     * Starts what the server information asks for: the local gateway for vpnAuthType "0", the VPN
     * login form (or a direct VPN login with the remembered account) otherwise.
     */
    public static void operateVPNOrAtrust(YunInfo yunInfo, FragmentActivity activity) {
        if (yunInfo == null || activity == null) {
            return;
        }
        if ("0".equals(yunInfo.vpnAuthType) && !TextUtils.isEmpty(yunInfo.vpnAddr)) {
            Constants.gateWayAddress = yunInfo.vpnAddr;
            Constants.isCurrentStartProxy = true;
            openYuninfo(activity);
            return;
        }
        SharedPreferences sp = activity.getSharedPreferences("renhnet", Context.MODE_PRIVATE);
        // kept encrypted, as StartActivity reads them
        String user = sp.getString("renhnet13", "");
        String pwd = sp.getString("renhnet12", "");
        user = TextUtils.isEmpty(user) ? user : AppEncrptyUtils.getDecrypty(user);
        pwd = TextUtils.isEmpty(pwd) ? pwd : AppEncrptyUtils.getDecrypty(pwd);
        if ("1".equals(yunInfo.vpnLoginType) && !TextUtils.isEmpty(user) && !TextUtils.isEmpty(pwd)) {
            loginSangfor(activity, yunInfo, user, pwd, null);
        } else {
            openYuninfo(activity);
        }
    }

    /**
     * Signs in to the Sangfor VPN of the server with the given account. Without a listener a
     * successful sign-in is only remembered ("renhnet1_success").
     */
    public static void loginSangfor(final FragmentActivity activity, YunInfo yunInfo, final String username,
                                    final String password, final VPNLoginResult listener) {
        final VPNApi vpnApi = VPNFactory.getSangforVPNApi();
        if (vpnApi == null || yunInfo == null || activity == null) {
            if (listener != null) {
                listener.afterVPNLoginFailed("VPN is not available");
            }
            return;
        }
        final SharedPreferences sp = activity.getSharedPreferences("renhnet", Context.MODE_PRIVATE);
        VPNLoginResult result = new VPNLoginResult() {
            @Override
            public void afterVPNLoginSuccess(String res) {
                sp.edit().putBoolean("renhnet1_success", true)
                        .putString("renhnet13", username == null ? "" : AppEncrptyUtils.setEncrpty(username))
                        .apply();
                AppCacheUtils.putString(CacheType.DEFAULT, "KEY_VPN_LOGIN_CURRENT_HOST", NewAPIConst.HOST);
                if (listener != null) {
                    listener.afterVPNLoginSuccess(res);
                }
            }

            @Override
            public void afterVPNLoginFailed(String errMsg) {
                sp.edit().putBoolean("renhnet1_success", false).apply();
                if (listener != null) {
                    listener.afterVPNLoginFailed(errMsg);
                }
            }

            @Override
            public void afterVPNLoginCancel() {
                if (listener != null) {
                    listener.afterVPNLoginCancel();
                }
            }
        };
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Bundle bundle = new Bundle();
            bundle.putString("vpnAddr", yunInfo.vpnAddr);
            vpnApi.openVPNLoginAcitivity(activity, bundle);
            return;
        }
        vpnApi.loginVPN(activity, result, yunInfo.vpnAddr, username, password);
    }
}
