package com.zalmevel.app.util.autoservice;

import android.content.Context;

/**
 * Xiaomi push: register with the app id and key, tag the user, send the token on.
 */
public interface IGetXiaomiPushInfoService {

    void init(Context context, String appId, String appKey);

    void setTag(Context context, String uid);

    void clearTag(Context context, String uid);

    void updatePushConfig(Context context);
}
