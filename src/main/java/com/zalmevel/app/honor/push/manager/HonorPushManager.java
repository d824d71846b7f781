package com.zalmevel.app.honor.push.manager;

import android.text.TextUtils;

import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.log.AppLog;

/**
 * Keeps the Honor push token and hands it to the IM server, which pushes offline invitations
 * to this device through Honor.
 */
public class HonorPushManager {
    public static final String TAG = "HONOR_PUSH";
    public static final String KEY_HONOR_TOKEN = "KEY_HONOR_TOKEN";

    private HonorPushManager() {
    }

    private static class SingletonHolder {
        private static final HonorPushManager INSTANCE = new HonorPushManager();
    }

    public static HonorPushManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public String getHonorPushToken() {
        return AppCacheUtils.get(KEY_HONOR_TOKEN, "");
    }

    public void saveHonorPushToken(String token) {
        AppCacheUtils.putString(KEY_HONOR_TOKEN, token == null ? "" : token);
    }

    /**
     * Stores the token and sends it to the IM server; an empty token is neither stored nor sent.
     */
    public void updatePushConfig(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        saveHonorPushToken(token);
        WeaverIMClient.getInstance().updatePushConfig("", token, new Callback() {
            @Override
            public void onSuccess() {
                AppLog.d(TAG, "im updatePushConfig success");
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                AppLog.d(TAG, "im updatePushConfig error: " + errorMsg);
            }
        });
    }

    /**
     * Asks Honor to drop the token, so no push reaches this device after logout.
     */
    public void deletePushToken() {
        try {
            HonorPushClient.getInstance().deletePushToken(new HonorPushCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    AppLog.d(TAG, "deletePushToken success");
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    AppLog.d(TAG, "deletePushToken failed: " + errorCode + " " + errorMsg);
                }
            });
        } catch (Exception e) {
            AppLog.e(TAG, "deletePushToken: " + e);
        }
    }
}
