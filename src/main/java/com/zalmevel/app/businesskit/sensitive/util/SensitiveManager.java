package com.zalmevel.app.businesskit.sensitive.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zalmevel.app.imlib.utils.SensitiveUtils;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.callback.DialogCallback;
import com.zalmevel.app.util.callback.FilterCallback;
import com.zalmevel.app.util.log.AppLog;

import org.json.JSONObject;

/**
 * Checks an outgoing text against the tenant's sensitive words on the server before it is sent.
 * The reply has the form of the watch reply: code 1001 means the text hit sensitive words, with
 * data.superviseType "weak" (the user may confirm and send the text as it is) or "strong" (the
 * text is refused), data.data.sensitiveWords naming the words and data.content, when present, the
 * text with the words masked. Any other reply, or no reply, lets the text through unchanged.
 */
public class SensitiveManager {

    private static final String TAG = "SensitiveManager";
    static final String SENSITIVE_CHECK_API = "/api/im/sensitive/check";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SensitiveManager() {
    }

    public static SensitiveManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * @param message  the text to send
     * @param showTip  whether the user is told about a hit (toast for strong control); a weak hit
     *                 always asks, since only the user can decide to send
     * @param callback told on the main thread: onResult with the text to send, or onForbid
     */
    public void filterSendMessage(final String message, final boolean showTip, final FilterCallback callback) {
        if (callback == null) {
            return;
        }
        if (message == null || message.trim().isEmpty()) {
            callback.onResult(message == null ? "" : message);
            return;
        }
        EmOkHttp.post().url(SENSITIVE_CHECK_API).addParams("content", message).build().enqueue(new JSONCallback() {
            @Override
            public void onResponse(JSONObject response, int id) {
                mainHandler.post(() -> handleReply(response, message, showTip, callback));
            }

            @Override
            public void onError(NetException e) {
                AppLog.w(TAG, "sensitive check not done, text passes: " + e);
                mainHandler.post(() -> callback.onResult(message));
            }
        });
    }

    private void handleReply(JSONObject response, final String message, boolean showTip, final FilterCallback callback) {
        if (response == null || response.optInt("code") != 1001) {
            callback.onResult(message);
            return;
        }
        JSONObject data = response.optJSONObject("data");
        String superviseType = data == null ? "" : data.optString("superviseType");
        JSONObject words = data == null ? null : data.optJSONObject("data");
        String sensitiveWords = words == null ? "" : words.optString("sensitiveWords");
        final String masked = data == null ? message : data.optString("content", message);
        if ("strong".equals(superviseType)) {
            if (showTip) {
                SensitiveUtils.showSensitiveToast(sensitiveWords);
            }
            callback.onForbid();
            return;
        }
        if ("weak".equals(superviseType)) {
            Activity activity = AppActivityManager.getInstance().getCurrentActivity();
            if (activity == null) {
                callback.onForbid();
                return;
            }
            SensitiveUtils.weakControlDialog(activity, sensitiveWords, new DialogCallback() {
                @Override
                public void onConfirm() {
                    callback.onResult(message);
                }

                @Override
                public void onCancel() {
                    callback.onForbid();
                }
            });
            return;
        }
        callback.onResult(masked);
    }

    private static class SingletonHolder {
        private static final SensitiveManager INSTANCE = new SensitiveManager();
    }
}
