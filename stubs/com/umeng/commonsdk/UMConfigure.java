// Stand-in for the UMeng analytics SDK (com.umeng.umsdk:common), which no public registry serves.
// Only the members UMengtUtil calls; it records and sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
