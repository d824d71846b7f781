package com.zalmevel.app.util.autoservice;

import android.content.Context;

/**
 * Huawei push: tags the device with the user id at login and clears it at logout.
 */
public interface IGetHuaweiPushInfoService {

    void setTag(Context context, String uid);

    void clearTag(Context context, String uid);
}
