/*
 * Registered through AutoService so shared code can find it by its interface; it switches HMS
 * messaging auto-initialisation for the given context.
 */
package com.zalmevel.app.huawei.push.autoservice;

import android.content.Context;

import com.google.auto.service.AutoService;
import com.huawei.hms.push.HmsMessaging;
import com.zalmevel.app.util.autoservice.IHuaweiInitService;
import com.zalmevel.app.util.log.AppLog;

/**
 * Turns HMS automatic initialisation on or off; once on, HMS hands the token to
 * HuaweiPushService.onNewToken.
 */
@AutoService({IHuaweiInitService.class})
public class IHuaweiInitServiceImp implements IHuaweiInitService {
    @Override
    public void setAutoInitEnabled(Context context, boolean enabled) {
        // With no context there is nothing to call HMS with, so the call does nothing.
        if (context == null) {
            return;
        }
        // Any failure inside HMS is logged and swallowed, so callers never see it.
        try {
            HmsMessaging.getInstance(context).setAutoInitEnabled(enabled);
        } catch (Exception e) {
            AppLog.e("HUAWEI_PUSH", "setAutoInitEnabled: " + e);
        }
    }
}
