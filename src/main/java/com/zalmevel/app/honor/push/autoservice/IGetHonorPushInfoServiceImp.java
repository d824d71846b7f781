/*
 * Bridges the app's IGetHonorPushInfoService interface, found through AutoService registration, to
 * HonorPushClient and HonorPushManager. Token state lives in HonorPushManager, and a token fetched
 * from the client is handed straight to its updatePushConfig.
 */
package com.zalmevel.app.honor.push.autoservice;

import android.content.Context;

import com.google.auto.service.AutoService;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.zalmevel.app.honor.push.manager.HonorPushManager;
import com.zalmevel.app.util.autoservice.IGetHonorPushInfoService;
import com.zalmevel.app.util.utils.Utils;

@AutoService({IGetHonorPushInfoService.class})
public class IGetHonorPushInfoServiceImp implements IGetHonorPushInfoService {
    @Override
    public void init(Context context) {
        // A null context skips initialization and nothing is reported to the caller.
        if (context != null) {
            HonorPushClient.getInstance().init(context, true);
        }
    }

    @Override
    public void obtainTokenFromHonor() {
        // The token arrives asynchronously. Failures are ignored, so nothing is stored or updated
        // when the fetch fails.
        HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
            @Override
            public void onSuccess(String token) {
                HonorPushManager.getInstance().updatePushConfig(token);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        });
    }

    @Override
    public boolean isSupportHonorPush(Context applicationContext) {
        try {
            return HonorPushClient.getInstance().checkSupportHonorPush(applicationContext);
        } catch (Exception e) {
            e.printStackTrace();
            // If the client's support check throws, the answer falls back to a device check
            // instead.
            return Utils.isNewHonorDevice();
        }
    }

    @Override
    public String getHonorPushToken() {
        return HonorPushManager.getInstance().getHonorPushToken();
    }

    @Override
    public void updatePushConfig() {
        // Re-sends whatever token HonorPushManager currently holds, which may be empty after
        // clearToken.
        HonorPushManager.getInstance().updatePushConfig(HonorPushManager.getInstance().getHonorPushToken());
    }

    @Override
    public void clearToken() {
        // The locally saved token is blanked before the manager is asked to delete it.
        HonorPushManager.getInstance().saveHonorPushToken("");
        HonorPushManager.getInstance().deletePushToken();
    }

    @Override
    public boolean isPushSupportVoip(Context applicationContext) {
        // Same client check as isSupportHonorPush, but an exception here yields false with no
        // device fallback.
        try {
            return HonorPushClient.getInstance().checkSupportHonorPush(applicationContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
