/*
 * Receives Honor push tokens and data messages and turns call-related payloads into app actions. A
 * type-0 data payload is URL-decoded and parsed as JSON, and it passes only if it carries a first
 * dt entry whose notify has etype "210". An op_type "0" payload queues a delayed main-thread
 * message that opens an activity and shows a toast. An op_type "1" payload records channel data in
 * Constants and queues a message that posts a forced-cancel AppVoipStatus on EventBus. Both paths
 * share one main-looper handler, which is how a cancel can suppress a pending invitation.
 */
package com.zalmevel.app.honor.push.honor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;
import com.zalmevel.app.honor.push.R;
import com.zalmevel.app.honor.push.manager.HonorPushManager;
import com.zalmevel.app.imlib.utils.LogUtils;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.bean.AppVoipStatus;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.toast.AppToast;

import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyHonorMsgService extends HonorMessageService {
    /**
     * Bound to the main looper so the activity start, toast and EventBus post run on the main
     * thread. Message 100 opens the invitation and 101 cancels.
     */
    private Handler handler= new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==100){
                Bundle bundle= (Bundle) msg.obj;
                IGetBusinessKitService service = EmobileServiceLoader.load(IGetBusinessKitService.class);
                // With no business kit service the invitation is dropped without starting
                // anything.
                if (service == null) {
                    return;
                }
                Intent intent= service.getEmptyActivityIntent(getApplicationContext());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The bundle carries the imMsg or imNotify JSON string plus the title set in
                // startApp.
                intent.putExtras(bundle);
                getApplicationContext().startActivity(intent);

                AppToast.toastShort(String.format(LanguageUtil.getText(getApplicationContext(),"345097","\u60a8\u6709\u65b0\u7684%s\u97f3\u89c6\u9891\u9080\u8bf7"),getResources().getString(R.string.app_name)));
            }else if (msg.what==101){
                AppVoipStatus appVoipStatus=new AppVoipStatus(true);
                appVoipStatus.forceCancel = true;
                EventBus.getDefault().post(appVoipStatus);
                // Removes every pending message, including a delayed 100 that has not fired yet,
                // so a cancel that arrives within the delay keeps the invitation screen from
                // opening.
                handler.removeCallbacksAndMessages(null);
            }
        }
    };


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        HonorPushManager.getInstance().updatePushConfig(s);
    }

    @Override
    public void onMessageReceived(HonorPushDataMsg honorPushDataMsg) {
        super.onMessageReceived(honorPushDataMsg);
        int type = honorPushDataMsg.getType();
        LogUtils.d("android_test", "onMessageReceived type : " + type + ", data:" + honorPushDataMsg.getData());
        // Only type 0 messages are processed; other types are just logged.
        if (type == 0) {
            startApp(getApplicationContext(),honorPushDataMsg.getData());
        }
    }

    private void startApp(Context context,String payLoad) {
        try {
            // Any decoding or JSON error below ends the method and is only logged by the catch at
            // the bottom.
            JSONObject object = new JSONObject(URLDecoder.decode(payLoad, "utf-8"));

            // Accepts an imMsg or imNotify object, or a top-level dt array whose first entry has a
            // notify object.
            if (!(object.has("imMsg") || object.has("imNotify") || (object.has("dt") && object.getJSONArray("dt").length() > 0 && object.getJSONArray("dt").getJSONObject(0).has("notify")))) {
                return;
            }

            Bundle bundle = new Bundle();

            JSONObject imObj = null;
            if (object.has("imMsg")) {
                imObj = object.optJSONObject("imMsg");
                bundle.putString("imMsg", imObj.toString());
            } else if (object.has("imNotify")) {
                imObj = object.optJSONObject("imNotify");
                bundle.putString("imNotify", imObj.toString());
            } else {
                // In the top-level dt form the whole payload acts as imObj and is passed on under
                // the imNotify key.
                bundle.putString("imNotify", object.toString());
                imObj = object;
            }

            if (imObj==null) {
                return;
            }

            String title= object.optString("title");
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
                // A non-empty top-level title wins; otherwise the sname of imObj is used.
                bundle.putString("title", TextUtils.isEmpty(title)?imObj.optString("sname"):title);
                Message message=Message.obtain();
                message.what=100;
                message.obj=bundle;
                // Delayed by 1000 ms so that a cancel arriving within that second can remove it.
                handler.sendMessageDelayed(message,1000);
            } else if ("1".equals(opType)) {
                // Reset first so that content from an earlier push does not linger when this one
                // has none.
                Constants.offlineCancleChannelIdContent = "";
                JSONArray dataArray = imObj.optJSONArray("dt");
                if (dataArray != null && dataArray.get(0) != null) {
                    // Reads notify from the first dt entry of imObj (dataArray is that array).
                    JSONObject notifyObject = jsonArray.getJSONObject(0).optJSONObject("notify");
                    if (notifyObject != null) {
                        String pushJsonContent = notifyObject.optString("content");
                        // The raw content is stored even when empty. The channelId is only parsed
                        // when content is present, and invalid JSON throws, leaving the content
                        // set and the channelId unchanged.
                        Constants.offlineCancleChannelIdContent = pushJsonContent;
                        if (!TextUtils.isEmpty(pushJsonContent)) {
                            JSONObject offlineCancleChannelIdObject = new JSONObject(pushJsonContent);

                            Constants.offlineCancleChannelId = offlineCancleChannelIdObject.optString("channelId");

                            LogUtils.d("android_test", "onMessageReceived offlineCancleChannelId:" + Constants.offlineCancleChannelId);
                        }
                    }
                }
                // The cancel is queued even when no channelId was extracted.
                handler.sendEmptyMessage(101);
            }
        } catch (Exception e) {
            AppLog.e("MyHonorMsgService", "startApp Exception============== e：" + e.toString());
        }
    }
}
