/*
 * Wraps PushClient and VivoPushManager behind the IGetVivoPushInfoService interface. It covers
 * token requests, support checks, VoIP state changes and unregistering. A registration id fetched
 * asynchronously is cached under KEY_VIVO_TOKEN, the same key string VivoPushManager reads in
 * getVivoPushToken, and is then sent to the IM client. clearToken turns push off and blanks that
 * entry, so afterwards getVivoPushToken returns "" and updatePushConfig sends nothing.
 */
package com.zalmevel.app.vivopush.autoservice;

import android.text.TextUtils;

import com.vivo.push.PushClient;
import com.vivo.push.listener.IPushQueryActionListener;
import com.zalmevel.app.util.autoservice.IGetVivoPushInfoService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.utils.Utils;

/*
 * VIVO 相关
 */
public class IGetVivoPushInfoServiceImp implements IGetVivoPushInfoService {
    private static final String KEY_VIVO_TOKEN = "KEY_VIVO_TOKEN";

    @Override
    public void obtainTokenFromVivo() {
        // getRegId answers later through the listener, so getVivoPushToken only returns the new id
        // once onSuccess has run.
        PushClient.getInstance(com.blankj.utilcode.util.Utils.getApp()).getRegId(new IPushQueryActionListener() {
            @Override
            public void onSuccess(String s) {
                //成功
                if (!TextUtils.isEmpty(s)) {
                    // The id is cached before the IM update so that a later updatePushConfig()
                    // call can resend the same value.
                    AppCacheUtils.putString(KEY_VIVO_TOKEN, s);
                    VivoPushManager.getInstance().updatePushConfig(s);
                }
            }

            // A failure code leaves any previously cached token in place.
            @Override
            public void onFail(Integer integer) {
                // 失败
            }
        });
    }

    @Override
    public boolean isSupportVivoPush() {
        boolean supportVivoPush = false;
        try {
            supportVivoPush = PushClient.getInstance(com.blankj.utilcode.util.Utils.getApp()).isSupport();
        } catch (Exception e) {
            // When the SDK check throws, the answer falls back to Utils.isVivoDevice() instead of
            // false.
            e.printStackTrace();
            // 兼容处理
            return Utils.isVivoDevice();
        }
        return supportVivoPush;
    }

    @Override
    public boolean isSupportVivoVoipPush() {
        try {
            return VivoPushManager.getInstance().isSupportVoip(com.blankj.utilcode.util.Utils.getApp());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String getVivoPushToken() {
        return VivoPushManager.getInstance().getVivoPushToken();
    }

    @Override
    public void updatePushConfig() {
        VivoPushManager.getInstance().updatePushConfig(VivoPushManager.getInstance().getVivoPushToken());
    }

    @Override
    public void updateVoipState(String callId, int state, boolean cancel) {
        VivoPushManager.getInstance().updateVoipState(callId, state, cancel);
    }

    @Override
    public void clearToken() {
        VivoPushManager.getInstance().unRegister();
        AppCacheUtils.putString(KEY_VIVO_TOKEN, "");
    }
}
