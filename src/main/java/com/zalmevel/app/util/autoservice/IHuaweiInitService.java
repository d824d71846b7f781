package com.zalmevel.app.util.autoservice;

import android.content.Context;

/**
 * Turns the automatic start of Huawei push on or off.
 */
public interface IHuaweiInitService {

    void setAutoInitEnabled(Context context, boolean enabled);
}
