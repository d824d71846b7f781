/*
 * Keeps one shared registry from string keys to notification callbacks, so code can register a
 * handler under a key and other code can fetch it.
 */
package com.zalmevel.app.util.utils;

import java.util.HashMap;
import java.util.Map;

public class CallBackUtils {
    public static String COMMON_SDK_NOTIFICATION_KEY = "COMMON_SDK_NOTIFICATION_KEY";

    public static CallBackUtils getInstance() {
        if (mCallBackUtils == null) mCallBackUtils = new CallBackUtils();
        return mCallBackUtils;
    }

    /**
     * One callback per key: registering a key again replaces the old callback, and a lookup of an
     * absent key returns null.
     */
    private Map<String, CommonSDkNotificationCallBack> mCommonSdkNotificaionMap = new HashMap<>();

    private static CallBackUtils mCallBackUtils;

    private CallBackUtils() {

    }

    public void registerCommonSdkNotificationCallBack(String key, CommonSDkNotificationCallBack callBack) {
        mCommonSdkNotificaionMap.put(key, callBack);
    }

    public void unRegisterCommonSdkNotificationCallBack(String key) {
        mCommonSdkNotificaionMap.remove(key);
    }

    public CommonSDkNotificationCallBack getCommonSdkNotificationCallBack(String key) {
        return mCommonSdkNotificaionMap.get(key);
    }
}
