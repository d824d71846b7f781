package com.zalmevel.app.basekit.autoservice;

import android.content.Context;

/**
 * Services of the app that the base kit uses, found through EmobileServiceLoader.
 */
public interface IBaseKitService {

    int getScreenWidth(Context context);

    /**
     * Sets up the vendor push channel of the device.
     */
    void initPush(Context context);

    /**
     * Whether the device counts as large (pad or split screen).
     */
    boolean isLargeDevice();
}
