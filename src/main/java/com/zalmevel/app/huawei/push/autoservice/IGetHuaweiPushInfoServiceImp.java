package com.zalmevel.app.huawei.push.autoservice;

import android.content.Context;
import android.text.TextUtils;

import com.google.auto.service.AutoService;
import com.zalmevel.app.huawei.push.huawei.HuaweiPushService;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.autoservice.IGetHuaweiPushInfoService;
import com.zalmevel.app.util.log.AppLog;

/**
 * Huawei push: the tag (the user id) is set at login and sent with the Huawei token to the IM
 * server; at logout it is cleared.
 */
@AutoService({IGetHuaweiPushInfoService.class})
public class IGetHuaweiPushInfoServiceImp implements IGetHuaweiPushInfoService {
    private static final String KEY_HUAWEI_PUSH_TAG = "KEY_HUAWEI_PUSH_TAG";

    /**
     * The tag sent with the token; empty when no user is logged in.
     */
    public static String getPushTag() {
        return AppCacheUtils.get(KEY_HUAWEI_PUSH_TAG, "");
    }

    @Override
    public void setTag(Context context, String uid) {
        AppCacheUtils.putString(KEY_HUAWEI_PUSH_TAG, uid == null ? "" : uid);
        String token = HuaweiPushService.getHuaweiToken();
        // Without a token yet, HuaweiPushService.onNewToken sends the tag once the token arrives.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        WeaverIMClient.getInstance().updatePushConfig(getPushTag(), token, new Callback() {
            @Override
            public void onSuccess() {
                AppLog.d(HuaweiPushService.TAG, "im updatePushConfig success, tag: " + uid);
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                AppLog.d(HuaweiPushService.TAG, "im updatePushConfig error: " + errorMsg);
            }
        });
    }

    @Override
    public void clearTag(Context context, String uid) {
        // Only the tag of the user given is cleared, so a later login's tag is kept.
        String tag = getPushTag();
        if (TextUtils.isEmpty(uid) || uid.equals(tag)) {
            AppCacheUtils.putString(KEY_HUAWEI_PUSH_TAG, "");
        }
    }
}
