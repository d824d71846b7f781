package com.zalmevel.app.businesskit.module.message;

import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.PushUtils;

/**
 * App-side hooks into the IM flow: which chat is open in the foreground (its messages need no
 * notification) and the push setup after sign-in for devices without a vendor push channel.
 */
public class IMInterceptor {

    private static final String TAG = "IMInterceptor";

    private static class SingletonHolder {
        private static final IMInterceptor INSTANCE = new IMInterceptor();
    }

    public static IMInterceptor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private volatile ChatTarget currentChatTarget;

    private IMInterceptor() {
    }

    /** The chat shown in the foreground, or null when none is. */
    public void setCurrentChatTarget(ChatTarget chatTarget) {
        currentChatTarget = chatTarget;
    }

    public ChatTarget getCurrentChatTarget() {
        return currentChatTarget;
    }

    /**
     * Vendor push services (Huawei, Honor, vivo, Xiaomi, Oppo) report their own token after
     * sign-in. Other devices tell the IM server they have no push token, so messages come over
     * the IM connection only.
     */
    public void initPushConfig() {
        String system = PushUtils.getSystem();
        if (PushUtils.SYS_EMUI.equals(system) || PushUtils.SYS_HONOR.equals(system)
                || PushUtils.SYS_VIVO.equals(system) || PushUtils.SYS_MIUI.equals(system)
                || PushUtils.SYS_OPPO.equals(system)) {
            return;
        }
        WeaverIMClient.getInstance().updatePushConfig("", "", new Callback() {
            @Override
            public void onSuccess() {
                AppLog.i(TAG, "push config: IM connection only (" + system + ")");
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                AppLog.e(TAG, "push config failed: " + (errorMsg != null ? errorMsg.toString() : ""));
            }
        });
    }
}
