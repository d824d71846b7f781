/*
 * Connects the app to vivo push and to the system CallKit. register initialises PushClient, turns
 * push on and, on each state change, fetches the registration id, caches it and passes it to
 * VivoPushManager. isSupportVoip checks CallKit availability and, when CallKit is available,
 * registers callbacks. Answering a call brings the app forward. Reject and disconnect notify the
 * business service using the call content that PushMessageReceiverImpl stored in
 * Constants.voipContent, waiting for the IM connection if needed.
 */
package com.zalmevel.app.vivopush;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;
import com.dalromex.service.CallKitCallBack;
import com.dalromex.service.CallKitManager;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.ConnectionStatusListener;
import com.zalmevel.app.imlib.constant.ConnectionStatus;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.downloadmanager.utils.LogUtils;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.push.PushApi;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.vivopush.autoservice.VivoPushManager;

import org.json.JSONObject;

public class VivoPushApi implements PushApi {
    private static final String TAG = "VivoPushApi";

    @Override
    public void getToken() {

    }

    @Override
    public void register(Context application) {
        try {
            // On devices without vivo push support nothing is initialised, and a log line is the
            // only result.
            if (PushClient.getInstance(application).isSupport()) {
                PushConfig pushConfig = new PushConfig.Builder().agreePrivacyStatement(true).build();
                PushClient.getInstance(application).initialize(pushConfig);//可以在用户同意vivo隐私政策后做初始化操作
                PushClient.getInstance(application).turnOnPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int i) {
                        // The id is queried on every state change, whatever i holds, so repeated
                        // changes can upload the same id again.
                        PushClient.getInstance(application).getRegId(new IPushQueryActionListener() {
                            @Override
                            public void onSuccess(String regId) {
                                // An empty id is neither cached nor uploaded, and query failures
                                // are ignored.
                                if (!TextUtils.isEmpty(regId)) {
                                    AppCacheUtils.putString("KEY_VIVO_TOKEN", regId);
                                    //调用接口将平台推送重新传到后台
                                    VivoPushManager.getInstance().updatePushConfig(regId);
                                }
                                AppLog.e(TAG, "turnOnPush = " + i + ", regId=" + regId);
                            }

                            @Override
                            public void onFail(Integer errCode) {

                            }
                        });
                    }
                });
            } else {
                AppLog.e(TAG, "PushClient.getInstance(application).isSupport() = false");
            }
        } catch (VivoPushException e) {
            // The exception is only printed, and registration is skipped without a retry.
            e.printStackTrace();
        }
    }

    private void registerVoip(final Application application) {
        // Callbacks are registered only when on() returns 0, the same check isSupportVoip has just
        // made.
        if (CallKitManager.getInstance().on(application) == 0) {
            CallKitManager.getInstance().register(new CallKitCallBack() {

                @Override
                public void answerCall(String callId) {
                    // Answering reports action 7 and brings the app to the front. It skips
                    // rejectCallHandle, so voipContent is left in place.
                    VivoPushManager.getInstance().reportVivoVoip(callId, 7);
                    startAppToFront(application);
                }

                @Override
                public void rejectCall(String callId) {
                    LogUtils.e("android_test", "============rejectCall s:" + callId);
                    VivoPushManager.getInstance().reportVivoVoip(callId, 7);
                    // Reject and disconnect share one sequence: report action 7, notify the
                    // business service through rejectCallHandle, then send the refuse through
                    // VivoPushManager.
                    rejectCallHandle(callId);
                    VivoPushManager.getInstance().sendRefuse();

                }

                // Call type, mute and audio route changes are only logged.
                @Override
                public void changeCallType(String callId, int code) {
                    LogUtils.e("android_test", "============changeCallType s:" + callId + " ,code:" + code);
                }

                @Override
                public void disconnectCall(String callId) {
                    LogUtils.e("android_test", "============disconnectCall s:" + callId);
                    VivoPushManager.getInstance().reportVivoVoip(callId, 7);
                    rejectCallHandle(callId);
                    VivoPushManager.getInstance().sendRefuse();
                }

                @Override
                public void mute(String callId, boolean b) {
                    LogUtils.e("android_test", "============mute s:" + callId + " ,code:" + b);

                }

                @Override
                public void changeAudioRoute(String callId, int code) {
                    LogUtils.e("android_test", "============changeAudioRoute s:" + callId + " ,code:" + code);

                }

                @Override
                public void onCallKitEvent(int i, Bundle bundle) {

                    LogUtils.e("android_test", "============onCallKitEvent bundle:" + bundle + " ,code:" + i);
                }

                @Override
                public void answerCallWithType(String s, int i) {

                }
            });
        }

    }

    /**
     * Holds at most one pending wait for the IM connection. A newer reject unregisters and
     * replaces it, so after reconnecting only the latest call's reminder is sent.
     */
    ConnectionStatusListener connectionStatusListener = null;

    private void rejectCallHandle(String channelId) {
        try {
            IGetBusinessKitService mBusinessService = EmobileServiceLoader.load(IGetBusinessKitService.class);
            if (mBusinessService != null) {
                // The reminder id is the "content" field of the stored notify JSON, not the
                // channelId argument. If voipContent is not valid JSON, the parse throws, the
                // exception is caught, and nothing is sent.
                String callid = new JSONObject(Constants.voipContent).optString("content");
                AppLog.e("android_test", "============rejectCallHandle callid:" + callid);
                // When IM is connected the reminder goes out at once. Otherwise it waits until the
                // listener sees CONNECTED.
                if (mBusinessService.isImConnectEd()) {
                    mBusinessService.voipRemindVideoMeeting(callid, 7);
                } else {
                    if (connectionStatusListener != null) {
                        WeaverIMClient.unregisterConnectionStatusListener(connectionStatusListener);
                    }
                    connectionStatusListener = new ConnectionStatusListener() {
                        @Override
                        public void onChanged(ConnectionStatus oldStatus, ConnectionStatus newStatus) {
                            if (ConnectionStatus.CONNECTED == newStatus) {
                                // The listener unregisters itself before sending and then clears
                                // the field, so each deferred reject sends its reminder only once.
                                if (connectionStatusListener != null) {
                                    WeaverIMClient.unregisterConnectionStatusListener(connectionStatusListener);
                                    mBusinessService.voipRemindVideoMeeting(callid, 7);
                                    connectionStatusListener = null;
                                }
                            }
                            AppLog.e("android_test", "=============rejectCallHandle imConnectStatus:" + newStatus);
                        }
                    };
                    WeaverIMClient.registerConnectionStatusListener(connectionStatusListener);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether the reminder was sent, deferred or failed. The deferred listener has
        // already captured callid, so clearing the field here does not affect it.
        Constants.voipContent = "";
    }

    public void startAppToFront(Context context) {
        try {
            Intent startIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // When Utils.isAppIsRunning is set, MainActivity is started explicitly with NEW_TASK
            // and RESET_TASK_IF_NEEDED. Otherwise the package launch intent is used with
            // SINGLE_TOP, NEW_TASK and CLEAR_TOP. NEW_TASK is needed because the context here may
            // be the Application rather than an Activity.
            if (Utils.isAppIsRunning) {
                startIntent = new Intent();
                startIntent.setComponent(new ComponentName(AppUtils.getAppPackageName(), "com.zalmevel.app.businesskit.module.main.MainActivity"));
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            } else if (startIntent != null) {
                startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            // If the app is not running and the package has no launch intent, nothing is started.
            if (startIntent == null) return;
            context.startActivity(startIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean isSupportVoip(Application context) {
        // Only a result of 0 counts as support. That result also installs the callbacks, so each
        // successful call invokes register again.
        int on = CallKitManager.getInstance().on(context);
        LogUtils.e("android_test", "============isSupportVoip on:" + on);
        if (on == 0) {
            registerVoip(context);
            return true;
        }
        return false;
    }

}
