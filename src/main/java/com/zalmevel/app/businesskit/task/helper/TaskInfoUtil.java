package com.zalmevel.app.businesskit.task.helper;

import android.os.Build;

import com.blankj.utilcode.util.AppUtils;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;

import org.json.JSONObject;

/**
 * Client description sent with task and log reports.
 */
public class TaskInfoUtil {

    /**
     * @return a new JSON object with the device and app data of this client
     */
    public static JSONObject setClient_info() {
        JSONObject info = new JSONObject();
        try {
            info.put("client_type", "android");
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("sdk_int", Build.VERSION.SDK_INT);
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("app_version", AppUtils.getAppVersionName());
            info.put("app_version_code", AppUtils.getAppVersionCode());
            info.put("cid", LoginClient.getLoginCid());
            info.put("uid", LoginClient.getLoginUid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
}
