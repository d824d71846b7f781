/*
 * Shared string keys and fixed values for the web layer: intent and parameter names, the asset URI
 * prefix, the local H5 entry page and one switch that can change at runtime.
 */
package com.zalmevel.app.web.utils;

public class Constants {
    public static final String OFFLINEAPP = "offline_app";
    //是否打开js交互
    public static boolean IS_OPEN_JS_METHOD = true;
    public static final String IS_FROM_DEAL_LATER = "IS_FROM_DEAL_LATER";
    public static final String MESSAGE_ID = "message_id";
    public static final String JSESSIONID = "JSESSIONID";
    public static final String USER_CID = "user_cid";
    public static final String IS_USER_OUT_TITLE = "IS_USER_OUT_TITLE";
    public static final String URL = "url";
    public static final String KEY_IS_FROM_GUIDE = "KEY_IS_FROM_GUIDE";
    public static final String IS_FROM_FOLLOW = "IS_FROM_FOLLOW";
    public static final String IS_FROM_QUICK_MENU = "IS_FROM_QUICK_MENU";
    public static final String IS_QUICK_CREATE = "IS_QUICK_CREATE";
    public static final String TITLE = "title";
    public static final String ANDROID_ASSET_URI = "file:///android_asset/";
    public static final String URL_KEY = "URL_KEY";
    public static final String OPEN_EMPLOYEE_KEY = "OPEN_EMPLOYEE_KEY";
    public static final String IS_OPEN_H5 = "IS_OPEN_H5";
    public static final String IS_LOCAL_H5 = "isLocalH5";
    public static final String IM_LOCAL_H5_ROOT = ANDROID_ASSET_URI + "react/index.html#";

    public static final String SWITCH_LANGUAGE = "SWITCH_LANGUAGE";

    public static final String URL_KEY_PARAM = "URL_KEY_PARAM";
    /**
     * The leading space is part of the value and separates it from whatever string it is appended
     * to.
     */
    public static final String WEAPPUA = " weapp";
    public static final String CUSTOM_LOADING_PARAM = "CUSTOM_LOADING_PARAM"; //自定义loading

    public static final String JS_LOG_TAG = "JS_LOG_TAG"; //Js 日志打印
}
