package com.zalmevel.app.businesskit.util;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.businesskit.module.message.model.ForwardMsgParam;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.log.AppLog;

/**
 * Hands a share that came from outside the app (system share sheet) to the conversation picker once
 * the message service is signed in. Until then the share waits here.
 * Login status as JsLoginHelper reports it: "1" signed in, "2" warning (other device), "3" failed.
 */
public class ShareEventHelper {

    private static final String TAG = "ShareEventHelper";

    private String loginStatus = "";
    private ForwardMsgParam pendingParam;

    private static class Holder {
        private static final ShareEventHelper INSTANCE = new ShareEventHelper();
    }

    public static ShareEventHelper getInstance() {
        return Holder.INSTANCE;
    }

    private ShareEventHelper() {
    }

    public synchronized void setLoginStatus(String status) {
        this.loginStatus = status;
        if ("1".equals(status) && pendingParam != null) {
            ForwardMsgParam param = pendingParam;
            pendingParam = null;
            dispatch(param);
        }
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    /**
     * Forwards the shared content now when the message service is signed in, else once it is.
     */
    public synchronized void handleShare(ForwardMsgParam forwardMsgParam) {
        if (forwardMsgParam == null) {
            return;
        }
        if ("1".equals(loginStatus)) {
            dispatch(forwardMsgParam);
        } else {
            AppLog.i(TAG, "share waits for the message service, status " + loginStatus);
            pendingParam = forwardMsgParam;
        }
    }

    /**
     * Opens the conversation picker with the share over the top screen that can host it (not the finishing
     * ShareActivity) and brings that screen to the front.
     */
    private void dispatch(ForwardMsgParam param) {
        Activity host = null;
        for (Activity activity : AppActivityManager.getInstance().getActivityStack()) {
            if (activity instanceof FragmentActivity && !activity.isFinishing()) {
                host = activity;
            }
        }
        if (host == null) {
            AppLog.e(TAG, "no screen to pick a conversation for the share");
            return;
        }
        AppLandModeManager.getInstance().startSelectConversation(host, param);
        // the share came from another app: the screen with the picker comes to the front
        host.startActivity(new Intent(host, host.getClass()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }
}
