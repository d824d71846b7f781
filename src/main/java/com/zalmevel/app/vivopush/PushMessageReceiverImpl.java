/*
 * Turns vivo push call messages into system incoming-call events. onCallMessage first marks the
 * app as active through IGetBusinessKitService. handleMsg then URL-decodes the JSON payload and,
 * for a start or end operation, calls reportVivoVoip, which drives CallKitManager and
 * VivoPushManager's notice. The notify JSON of an incoming call is kept in the shared
 * Constants.voipContent, where VivoPushApi's reject handling reads it, and it is cleared when the
 * call ends.
 */
package com.zalmevel.app.vivopush;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.CallMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.dalromex.service.CallKitManager;
import com.dalromex.service.VoipCall;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.downloadmanager.utils.LogUtils;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.vivopush.autoservice.VivoPushManager;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {
    /**
     * Loaded on the first call message and reused afterwards. It stays null if no implementation
     * exists, and then the status update is skipped.
     */
    private IGetBusinessKitService service;
    @Override
    public void onCallMessage(CallMessage message) {
        super.onCallMessage(message);
        AppLog.e("android_test", "onCallMessage callMessage:" + message.getMessage());
        if (service == null) {
            service = EmobileServiceLoader.load(IGetBusinessKitService.class);
        }
        if (service != null) {
            service.onAppStatusChange(true);
        }
        handleMsg(message.getMsgId(), message.getMessage());
    }

    private void handleMsg(String msgId, String strMsg) {
        try {
            // Any decoding or JSON error, including a non-JSON "content" field further down, lands
            // in the catch and is only logged, so the message is dropped.
            JSONObject jsonObjContent = new JSONObject(URLDecoder.decode(strMsg, "utf-8"));
            if (jsonObjContent.has("op_type") || jsonObjContent.has("dt")) {
                String title = jsonObjContent.optString("sname");
                String opType = jsonObjContent.optString("op_type");
                JSONArray dtArray = jsonObjContent.optJSONArray("dt");
                // Only the first "dt" entry is examined. An absent or empty array, or an entry
                // without "notify", ends handling.
                if (dtArray != null && dtArray.length() > 0) {
                    JSONObject jsonObject = dtArray.getJSONObject(0);
                    JSONObject jsonObjNotify = jsonObject.optJSONObject("notify");
                    if (jsonObjNotify == null) {
                        return;
                    }
                    String etype = jsonObjNotify.optString("etype");
                    // Only etype "210" is handled. op_type "0" reports an incoming call, "1"
                    // reports its end, and any other value does nothing.
                    if ("210".equals(etype)) {
                        if ("0".equals(opType)) {
                            String content = jsonObjNotify.optString("content");

                            // When the top-level "sname" is missing, the caller name falls back to
                            // notify.push.t.v if it is present.
                            if (TextUtils.isEmpty(title)) {//空兼容
                                JSONObject pushObject = jsonObjNotify.optJSONObject("push");
                                if (pushObject != null && pushObject.has("t")) {
                                    JSONObject tObject = pushObject.optJSONObject("t");
                                    if (tObject != null && tObject.has("v")) {
                                        title = tObject.optString("v");
                                        LogUtils.e("android_test", "voipContent title: " + title);
                                    }
                                }
                            }
                            // Stored before "content" is parsed, so VivoPushApi can later take the
                            // call's "content" field from it when the call is rejected.
                            Constants.voipContent = jsonObjNotify.toString();
                            //上传后台类型，上报
                            JSONObject jsonContentObject = new JSONObject(content);
                            String channelId = jsonContentObject.optString("channelId");
                            String deviceTYpe = jsonContentObject.optString("type");
                            // The timeout handler is armed with the channel id before the call is
                            // reported. A device type of "1" gives rtcType 0, and anything else,
                            // including a missing type, gives 1.
                            VivoPushManager.getInstance().sendMsgHandleVoipTimeOut(channelId);
                            reportVivoVoip(channelId, 1, msgId, title, "1".equals(deviceTYpe) ? 0 : 1);

                        } else if ("1".equals(opType)) {
                            // Cleared so that a later reject callback finds no pending call
                            // content.
                            Constants.voipContent = "";
                            String content = jsonObjNotify.optString("content");
                            JSONObject jsonContentObject = new JSONObject(content);
                            String channelId = jsonContentObject.optString("channelId");
                            reportVivoVoip(channelId, 7, msgId, title, 0);
                            VivoPushManager.getInstance().sendRefuse();
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLog.e("PushMessageReceiver", "startApp Exception============== e：" + e.toString());
        }
    }

    /**
     * These overrides only delegate to the superclass, so service binding, regId, pass-through and
     * notification-click events get no handling of their own here.
     */
    @Override
    public IBinder peekService(Context context, Intent intent) {
        return super.peekService(context, intent);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        super.onReceiveRegId(context, regId);
    }

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
        super.onTransmissionMessage(context, message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
        super.onNotificationMessageClicked(context, upsNotificationMessage);
    }

    /**
     * @param action    1:来电，notify弹框并播放铃声、振动 7:通话结束
     */
    private void reportVivoVoip(String callId, int action, String msgId, String title, int rtcType) {
        // Action 1 reports a new VoipCall keyed by callId and msgId that launches this package's
        // StartActivity, with fixed state 4 and direction 1, then starts the notice. Action 7
        // moves that call id to state 7 and stops the notice. Any other action does nothing.
        if (action == 1) {
            VoipCall call = new VoipCall();
            call.setCallId(callId);
            call.setMsgId(msgId);
            call.setUserName(title);
            call.setPackageName(Utils.getPackageName());
            call.setActivityName("com.zalmevel.app.businesskit.module.login.StartActivity");
            call.setVoipCallType(rtcType); //1为语音，0为视频
            call.setVoipCallState(4);
            call.setDirection(1); //非标准开发方式下需要设置
            CallKitManager.getInstance().reportIncomingCall(call);
            VivoPushManager.getInstance().startOrStopNoticeFun(true);

        } else if (action == 7) {
            CallKitManager.getInstance().updateCallState(callId, 7);
            VivoPushManager.getInstance().startOrStopNoticeFun(false);
        }

    }

}
