/*
 * Handles HMS push callbacks for tokens and data messages. A new token is cached through
 * AppCacheUtils and registered with WeaverIMClient together with a push tag. Each data payload is
 * URL-decoded and parsed as JSON, and it passes only if it carries imMsg or imNotify with a first
 * dt entry whose notify has etype "210". An op_type "0" invitation starts an activity at once and
 * shows a toast, while an op_type "1" cancel only records channel data in Constants.
 */
package com.zalmevel.app.huawei.push.huawei;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.zalmevel.app.huawei.push.R;
import com.zalmevel.app.huawei.push.autoservice.IGetHuaweiPushInfoServiceImp;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.utils.LogUtils;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.toast.AppToast;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuaweiPushService extends HmsMessageService {
    public static final String TAG = "HUAWEI_PUSH";
    public static final String KEY_HUAWEI_TOKEN = "KEY_HUAWEI_TOKEN";

    public static String getHuaweiToken() {
        // Returns an empty string when no token has been cached.
        return AppCacheUtils.get(KEY_HUAWEI_TOKEN, "");
    }

    /**
     * 获取到新的token时回调该方法
     *
     * @param token  应用在华为平台的唯一标识
     */
    @Override
    public void onNewToken(String token) {

        LogUtils.d(TAG, "HmsMessageService ----> onNewToken: " + token);

        // Read once, before the callback is built, so the success log shows the same tag that was
        // sent.
        final String pushTag = IGetHuaweiPushInfoServiceImp.getPushTag();

        //保存token到本地
        AppCacheUtils.putString(KEY_HUAWEI_TOKEN, token);

        Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                LogUtils.d(TAG, "im updatePushConfig success! pushTag: " + pushTag + ", pushToken: " + token);
            }

            @Override
            public void onError(ErrorMsg msg) {
                LogUtils.e(TAG, "im updatePushConfig failed! error: " + (msg == null ? "" : msg.toString()));
            }
        };

        // The result is only logged. The token is already cached locally whether or not this
        // registration succeeds.
        WeaverIMClient.getInstance().updatePushConfig(pushTag, token, callback);

    }

    /**
     * 此方法用于接收透传消息。
     *
     * @param message 华为推送的消息
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        LogUtils.d(TAG, "onMessageReceived: " + message.getData());

        // No message-type check here: every data message goes to startApp.
        startApp(getApplicationContext(),message.getData());
    }

    /**
     * 应用启动页
     */
    private void startApp(Context context,String payLoad) {
        try {

            JSONObject object = new JSONObject(URLDecoder.decode(payLoad, "utf-8"));
            // Only imMsg or imNotify payloads pass; a top-level dt array alone is rejected.
            if (!(object.has("imMsg") || object.has("imNotify"))) {
                return;
            }

            // The intent is built before the payload checks, so it is created even for payloads
            // that are later ignored.
            Intent intent = EmobileServiceLoader.load(IGetBusinessKitService.class).getEmptyActivityIntent(context);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Bundle bundle = new Bundle();

            JSONObject imObj = null;
            if (object.has("imMsg")) {
                imObj = object.optJSONObject("imMsg");
                bundle.putString("imMsg", imObj.toString());
            } else if (object.has("imNotify")) {
                imObj = object.optJSONObject("imNotify");
                bundle.putString("imNotify", imObj.toString());
            }

            if (imObj == null) {
                return;
            }

            String title = object.optString("title");
            String opType = imObj.optString("op_type");

            JSONArray jsonArray = imObj.optJSONArray("dt");
            // On an empty array get(0) throws a JSONException, which the catch below handles.
            if (jsonArray == null || jsonArray.get(0) == null) {
                return;
            }

            JSONObject jsonObject = jsonArray.getJSONObject(0).optJSONObject("notify");
            // Payloads whose notify etype is not "210" are ignored.
            if (jsonObject == null || !"210".equals(jsonObject.optString("etype"))) {
                return;
            }

            if ("0".equals(opType)) {
                bundle.putString("title", TextUtils.isEmpty(title)?imObj.optString("sname"):title);
                intent.putExtras(bundle);
                // Unlike a delayed start, the activity is started immediately on this callback.
                context.startActivity(intent);

                AppToast.toastShort(String.format(LanguageUtil.getText(context,"345097","\u60a8\u6709\u65b0\u7684%s\u97f3\u89c6\u9891\u9080\u8bf7"),getResources().getString(R.string.app_name)));
            } else if ("1".equals(opType)) {
                Constants.offlineCancleChannelIdContent = "";
                String pushJsonContent = jsonObject.optString("content");
                // Parsed unconditionally, so empty or invalid content throws, leaving the content
                // "" and the channelId unchanged.
                JSONObject offlineCancleChannelIdObject = new JSONObject(pushJsonContent);
                Constants.offlineCancleChannelId = offlineCancleChannelIdObject.optString("channelId");
                // Stores the re-serialized object rather than the raw content string.
                Constants.offlineCancleChannelIdContent = offlineCancleChannelIdObject.toString();
            }

        } catch (Exception e) {
            AppLog.e(TAG, "startApp Exception============== e：" + e.toString());
        }
    }

    @Override
    public void onMessageSent(String s) {

    }

    @Override
    public void onSendError(String s, Exception e) {

    }

    /**
     * 获取token失败时回调。
     *
     * @param e 异常信息。
     */
    @Override
    public void onTokenError(Exception e) {
        // Token errors are only logged and any cached token is left in place.
        LogUtils.d(TAG, "onTokenError: " + e);
    }
}
