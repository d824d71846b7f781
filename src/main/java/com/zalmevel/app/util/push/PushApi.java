package com.zalmevel.app.util.push;

import android.app.Application;
import android.content.Context;

/**
 * A vendor push channel, loaded by class name through PushFactory.
 */
public interface PushApi {

    /**
     * Starts the vendor push client and registers the device.
     */
    void register(Context context);

    /**
     * Asks the vendor for the push token; it is handed on when it arrives.
     */
    void getToken();

    /**
     * @return whether this device can receive VoIP (incoming call) pushes on this channel
     */
    boolean isSupportVoip(Application application);
}
