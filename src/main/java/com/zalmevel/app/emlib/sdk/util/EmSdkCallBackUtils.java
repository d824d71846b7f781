/*
 * Keeps a keyed registry of notification listeners in one shared instance and broadcasts each SDK
 * notification to all of them. Registering under an existing key replaces the earlier listener,
 * and null listeners are ignored.
 */
package com.zalmevel.app.emlib.sdk.util;

import java.util.HashMap;
import java.util.Map;

/**
 * sdk callback工具
 *
 */
public class EmSdkCallBackUtils {
    public static String EMSDK_NOTIFICATION_SPEECH_KEY = "EMSDK_NOTIFICATION_SPEECH_KEY";
    private Map<String, EmSdkNotificationCallBack> mEmSdkNotificaionMap = new HashMap<>();

    private static EmSdkCallBackUtils mCallBackUtils;

    public static EmSdkCallBackUtils getInstance() {
        if (mCallBackUtils == null) {
            mCallBackUtils = new EmSdkCallBackUtils();
        }
        return mCallBackUtils;
    }

    public void registerEmSdkNotificationCallBack(String key, EmSdkNotificationCallBack callBack) {
        if (callBack == null) {
            return;
        }
        mEmSdkNotificaionMap.put(key, callBack);
    }

    public void unRegisterEmSdkNotificationCallBack(String key) {
        mEmSdkNotificaionMap.remove(key);
    }

    public EmSdkNotificationCallBack getEmSdkNotificationCallBack(String key) {
        return mEmSdkNotificaionMap.get(key);
    }

    /**
     * Every registered listener receives each event, in HashMap iteration order, with its own key
     * passed back so it can tell which registration fired.
     */
    public void sendEmSdkNotification(long traceId, int event, String result) {
        for (Map.Entry<String, EmSdkNotificationCallBack> entry : mEmSdkNotificaionMap.entrySet()) {
            String speechKey = entry.getKey();
            EmSdkNotificationCallBack callBack = entry.getValue();
            if (callBack != null) {
                callBack.onCallBack(traceId, speechKey, event, result);
            }
        }
    }
}
