/*
 * Singleton CommonSdkPlugin that handles calls from the native engine. Log lines are echoed to
 * AppLog and appended to a file on the disk IO executor. Replies go to the CommonSdkCallback
 * registered in CommonCallBackMap under their request id. Notices go to the one notification
 * callback held in CallBackUtils under a fixed key. Each method returns true whatever happens.
 */
package com.zalmevel.app.emcommonlib.sdk;

import android.content.Context;

import com.blankj.utilcode.util.FileIOUtils;
import com.zalmevel.app.util.file.AppFileUtils;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.AppExecutors;
import com.zalmevel.app.util.utils.CallBackUtils;
import com.zalmevel.app.util.utils.CommonSDkNotificationCallBack;

public class CommonSdkPluginImpl implements CommonSdkPlugin {

    private Context mContext;


    @Override
    public boolean EmCommonSdkLog(int level, long trace_id, String json_data) {
        AppLog.i("CommonSdk", "CommonSdk：content:" + json_data);
        try {

            // The file append runs off the calling thread, and each entry ends with a newline so
            // lines stay separate.
            AppExecutors.getInstance().diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    String content = json_data+"\n";
                    FileIOUtils.writeFileFromString(AppFileUtils.getCommonSdkPath(),content,true);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean AsyncCallback(long trace_id, long req_id, int op_code, String json_data) {
        AppLog.i("CommonSdk", "trace_id:" + trace_id);
        AppLog.i("CommonSdk", "reqId:" + req_id);
        AppLog.i("CommonSdk", "method:" + op_code);
        AppLog.i("CommonSdk", "content:" + json_data);

        Object callback = CommonCallBackMap.getCallback(req_id);

        // A reply whose id has no registered callback, or one of another type, is only logged; a
        // match is reported through onSuccess.
        if (callback instanceof CommonSdkCallback) {
            CommonSdkCallback commonSdkCallback = (CommonSdkCallback) callback;
            commonSdkCallback.onSuccess(req_id + "", json_data);
        }

        return true;
    }

    @Override
    public boolean NoticeCallback(long reserve, int op_code, String json_data) {
        AppLog.i("CommonSdk", "trace_id:" + reserve);
        AppLog.i("CommonSdk", "method:" + op_code);
        AppLog.i("CommonSdk", "content:" + json_data);
        String key = CallBackUtils.COMMON_SDK_NOTIFICATION_KEY;

        CommonSDkNotificationCallBack commonSDkNotificationCallBack = CallBackUtils.getInstance().getCommonSdkNotificationCallBack(key);

        // Notices are dropped when no notification callback is registered; the reserve value is
        // passed on as the first argument.
        if (commonSDkNotificationCallBack != null) {
            commonSDkNotificationCallBack.onCallBack(reserve, key, op_code, json_data);
        }

        return true;
    }


    private static class SingletonHolder {
        private static final CommonSdkPluginImpl mInstance = new CommonSdkPluginImpl();
    }

    public static CommonSdkPluginImpl getInstance() {
        return SingletonHolder.mInstance;
    }

    public void init(Context context) {
        mContext = context;
    }

}
