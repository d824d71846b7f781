/*
 * Reads and writes string and boolean settings in one private SharedPreferences file named by
 * APP_LOCAL_DATA. The settings include login fields, a device id, a bubble colour, dialog flags
 * and a user permission tag. Each accessor opens that file again through the given Context and
 * writes with apply, so later reads in the process see the new value at once while the disk write
 * happens in the background. A null context or an empty key makes writes no-ops and reads return
 * null or false. getString returns an empty string for keys that were never written.
 */
package com.zalmevel.app.util.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;

public class SharedPreferencesUtil {

    public static final String APP_LOCAL_DATA = "meeting_data";
    public static final String KEY_LOGIN_USERNAME = "KEY_LOGIN_USERNAME";
    public static final String KEY_LOGIN_PSD = "KEY_LOGIN_PSD";
    public static final String KEY_IS_HAS_SHOW_SECURITY_DIALOG = "KEY_IS_HAS_SHOW_SECURITY_DIALOG";
    public static final String KEY_BUBBLE_COLOR = "KEY_BUBBLE_COLOR";
    public static final String POLICY_DATA = "POLICY_DATA";
    public static final String POLICY_DATA_CHANGE = "POLICY_DATA_CHANGE";//是否改变保留记录的状态
    public static final String KEY_MULTI_LAN_ATTEND_DATA = "KEY_MULTI_LAN_ATTEND_DATA";//多语言的刷新保第一次存的数据不被修改，保证和第一次都是一致的

    private static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";
    /**
     * clear
     */
    public static void clear(Context context) {
        // Removes every key in the file at once, including the device id, the permission tag and
        // the dialog flags, not only login data.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                APP_LOCAL_DATA, Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
    }

    /**
     * Both branches write under the same key, built by appending getLoginUserId to
     * KEY_BUBBLE_COLOR. Null or empty data stores an empty string instead of removing the entry.
     */
    public static void saveBubbleColor(Context context, String data) {
        if (context == null) {
            return;
        }
        if (!TextUtils.isEmpty(data)){
            saveData(context,KEY_BUBBLE_COLOR + getLoginUserId(context),data);
        }else {
            saveData(context,KEY_BUBBLE_COLOR + getLoginUserId(context),"");
        }
    }

    /**
     * Reads the key that saveBubbleColor writes. Returns an empty string if no colour was saved,
     * and null only for a null context.
     */
    public static String getPickColorFromCache(Context context){
        if (context == null) {
            return null;
        }
        return getString(context,KEY_BUBBLE_COLOR+getLoginUserId(context));
    }


    /**
     * 保存数据信息
     *
     * @param context
     */
    public static void saveData(Context context, String key, String value) {
        // A null context or empty key makes the call return silently, so the caller gets no error
        // and nothing is stored.
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                APP_LOCAL_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * 保存数据信息
     * @param context
     * @param key
     * @param value
     */
    public static void saveBooleanData(Context context, String key, boolean value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                APP_LOCAL_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }


    /**
     * 保存数据信息
     *
     * @param context
     */
    public static void putString(Context context, String key, String value) {
        // Writes the same file as saveData in a single chained call. Either writer can be paired
        // with getString.
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        context.getSharedPreferences(APP_LOCAL_DATA, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }

    /**
     * 读取数据信息
     *
     * @param context
     */
    public static String getString(Context context, String key) {
        // The empty-string default lets callers treat "never written" and "written as empty" the
        // same way.
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                APP_LOCAL_DATA, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    public static String getUserForcePermission(Context context) {
        return getString(context, "user_permission_tag");
    }

    public static String getUserPermissionId18n(Context context) {
        return getString(context, "user_permission_i8n");
    }

    public static void putUserPermissionId18n(Context context, String value) {
        putString(context, "user_permission_i8n", value);
    }

    /**
     * "3" is the tag value that isChangeNotForce tests for. setUserPermissionTag can later
     * overwrite it with any value.
     */
    public static void updateUserPermissionTagInNotForce(Context context) {
        putString(context, "user_permission_tag", "3");
    }

    /**
     * Runs only while ActivityUtils reports a top activity; with no activity, nothing is reset. It
     * clears both permission values by storing empty strings instead of removing the keys.
     */
    public static void resetUserPermissionDatas() {
        Activity topActivity = ActivityUtils.getTopActivity();
        if (topActivity != null) {
            putUserPermissionId18n(topActivity, "");
            setUserPermissionTag(topActivity, "");
        }
    }

    public static boolean isChangeNotForce(Context context) {
        String permissionTag = getString(context, "user_permission_tag");
        // Compares from the constant's side, so a null result from getString gives false instead
        // of throwing.
        return "3".equals(permissionTag);
    }

    public static void setUserPermissionTag(Context context, String value) {
        putString(context, "user_permission_tag", value);
    }

    public static boolean getBoolean(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                APP_LOCAL_DATA, Context.MODE_PRIVATE);
        // A missing key gives false.
        return sharedPreferences.getBoolean(key, false);
    }

    public static String getLoginUserId(Context context){
        return "";
    }
    public static String getAccount(Context context) {
        return getString(context, KEY_LOGIN_USERNAME);
    }

    public static String getPsd(Context context) {
        return getString(context, KEY_LOGIN_PSD);
    }

    public static void saveDeviceId(Context context,String devicesId){
        saveData(context,KEY_DEVICE_ID,devicesId);
    }

    public static String getDeviceId(Context context){
        return getString(context,KEY_DEVICE_ID);
    }
    /**
     * 是否已经出过该弹窗，用于一次假设就永远不取反了
     */
    public static boolean isHasShowSecurityDialog(Context context){
        // Returns false until saveSecurityDialogValue stores true, because getBoolean defaults
        // missing keys to false.
        return getBoolean(context,KEY_IS_HAS_SHOW_SECURITY_DIALOG);
    }
    /**
     * 是否已经出过该弹窗，用于一次假设就永远不取反了
     */
    public static void saveSecurityDialogValue(Context context, boolean value){
        saveBooleanData(context,KEY_IS_HAS_SHOW_SECURITY_DIALOG,value);
    }
    /**
     * 是否已经出过该弹窗，用于一次假设就永远不取反了
     */
    public static void saveDialogValue(Context context, boolean value,String key){
        // Unlike saveBooleanData, this takes value before key. An empty key means nothing is
        // stored.
        saveBooleanData(context,key,value);
    }

}
