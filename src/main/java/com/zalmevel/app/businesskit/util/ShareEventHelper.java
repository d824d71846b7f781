package com.zalmevel.app.businesskit.util;

import com.zalmevel.app.businesskit.module.message.model.ForwardMsgParam;
import com.zalmevel.app.util.log.AppLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Hands a share that came from outside the app (system share sheet) to the forwarding screen once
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

    private void dispatch(ForwardMsgParam param) {
        // Sticky: the forwarding screen may subscribe after the post.
        EventBus.getDefault().postSticky(param);
    }
}
