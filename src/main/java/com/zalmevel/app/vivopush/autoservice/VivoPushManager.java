/*
 * Ties push registration to VoIP call handling through one lazily created singleton. A main-looper
 * Handler runs three timed messages. Message 100 carries a call id and fires 59 s after
 * sendMsgHandleVoipTimeOut to report that call and stop the notice. Message 101, queued 2 s after
 * sendRefuse, updates the IM client's app status and queues 102 one second later. Message 102
 * repeats that while the client is CONNECTED. updateVoipState chooses between the refuse path and
 * just cancelling the pending timeout.
 */
package com.zalmevel.app.vivopush.autoservice;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.vivo.push.PushClient;
import com.dalromex.service.CallKitManager;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.autoservice.IVideoCallBackService;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.constant.ConnectionStatus;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.downloadmanager.utils.LogUtils;
import com.zalmevel.app.util.log.AppLog;

public class VivoPushManager {
    public static final String TAG = "VIVO_PUSH";
    public static final String KEY_VIVO_TOKEN = "KEY_VIVO_TOKEN";
    /**
     * Set only by startOrStopNoticeFun, so sendRefuse stops the notice only after that method has
     * run at least once.
     */
    IVideoCallBackService iVideoCallBackService;

    /**
     * Bound to the main looper, so every message below runs on the UI thread whichever thread
     * queued it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 100) {
                    String text = (String) msg.obj;
                    if (!TextUtils.isEmpty(text)) {
                        LogUtils.e("android_test", "============handler handleMessage text:" + text);
                        Constants.voipContent = "";
                        // reportVivoVoip removes every pending message before the app-status call
                        // on the next line runs.
                        VivoPushManager.getInstance().reportVivoVoip(text, 7);
                        WeaverIMClient.getInstance().onAppStatusChange(false);
                    }
                } else if (msg.what == 101) {
                    WeaverIMClient.getInstance().onAppStatusChange(false);
                    handler.sendEmptyMessageDelayed(102, 1000);
                    LogUtils.e("android_test", "============101 handler handleMessage getConnectionStatus:" + WeaverIMClient.getInstance().getConnectionStatus());
                } else if (msg.what == 102) {
                    if (ConnectionStatus.CONNECTED == WeaverIMClient.getInstance().getConnectionStatus()) {
                        WeaverIMClient.getInstance().onAppStatusChange(false);
                        // Ends the refuse's checks; the 59 s timeout of a call that came in
                        // meanwhile stays. If the check finds no connection, no further 102 is
                        // scheduled.
                        handler.removeMessages(101);
                        handler.removeMessages(102);
                    }
                    LogUtils.e("android_test", "============102 handler handleMessage getConnectionStatus:" + WeaverIMClient.getInstance().getConnectionStatus());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private VivoPushManager() {

    }

    private static class SingletonHolder {
        /**
         * Built on the first getInstance() call; class initialisation makes this thread-safe
         * without locking.
         */
        private static final VivoPushManager INSTANCE = new VivoPushManager();
    }

    public static VivoPushManager getInstance() {
        return VivoPushManager.SingletonHolder.INSTANCE;
    }

    public void sendMsgHandleVoipTimeOut(String callId) {
        try {
            LogUtils.e("android_test", "============sendMsgHandleVoipTimeOut callId:" + callId);
            Message message = handler.obtainMessage(100);
            message.obj = callId;
            // For example, a call id queued here is reported 59000 ms later unless
            // sendRemoveMsgHandleVoipTimeOut or sendRefuse removes message 100 first.
            handler.sendMessageDelayed(message, 59000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startOrStopNoticeFun(boolean isOpen) {
        // The service is looked up again on every call and kept for sendRefuse; if no
        // implementation is found, nothing is started or stopped.
        iVideoCallBackService = EmobileServiceLoader.load(IVideoCallBackService.class);
        if (iVideoCallBackService != null) {
            iVideoCallBackService.startOrStopNoticeFun(Utils.getApp(), isOpen);
        }
    }

    public void sendRefuse() {
        try {
            // Passing null drops every pending message, the call timeout included, so a repeated
            // refuse restarts the 2 s delay instead of stacking checks.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(101, 2000);
            if (iVideoCallBackService != null) {
                iVideoCallBackService.startOrStopNoticeFun(Utils.getApp(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendRemoveMsgHandleVoipTimeOut() {
        try {
            handler.removeMessages(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * interrupt false runs the whole refuse path, which also drops the timeout; interrupt true
     * only cancels the timeout and leaves any 101/102 checks queued.
     */
    public void updateVoipState(String uuid, int state, boolean interrupt) {
        try {
            CallKitManager.getInstance().updateCallState(uuid, state);
            if (!interrupt) {
                sendRefuse();
            } else {
                sendRemoveMsgHandleVoipTimeOut();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPushTag() {
        return "";
    }

    public String getVivoPushToken() {
        return AppCacheUtils.get(KEY_VIVO_TOKEN, "");
    }

    /**
     * A null or empty token returns without contacting the IM client; the tag sent is always
     * getPushTag()'s "", and the outcome is only logged.
     */
    public void updatePushConfig(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        WeaverIMClient.getInstance().updatePushConfig(getPushTag(), token, new Callback() {
            @Override
            public void onSuccess() {
                AppLog.d(TAG, "im updatePushConfig success");
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                AppLog.d(TAG, "im updatePushConfig error");
            }
        });
    }

    public void unRegister() {
        PushClient.getInstance(Utils.getApp()).turnOffPush(state -> AppLog.d(TAG,
                "state is " + state));
    }

    public boolean isSupportVoip(Application mApplication) {
        // Only a return value of 0 counts as supported; every other value gives false.
        int isOn = CallKitManager.getInstance().on(mApplication);
        LogUtils.e("android_test", "============VivoPushManager isSupportVoip on:" + isOn);
        return isOn == 0;
    }

    public void reportVivoVoip(String content,int type) {
        // Type 1 does nothing; any other type reports the call with state 7 whatever the type's
        // value.
        if(type == 1) {
            return;
        }
        LogUtils.e("android_test", "============reportVivoVoip callId:" + content);
        CallKitManager.getInstance().updateCallState(content, 7);
        if(handler!=null){
            // After a report no timeout or refuse check stays queued.
            handler.removeCallbacksAndMessages(null);
        }
        getInstance().startOrStopNoticeFun(false);
    }
}
