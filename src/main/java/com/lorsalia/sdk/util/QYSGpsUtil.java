package com.lorsalia.sdk.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * Whether location (GPS or network) is switched on; Bluetooth scanning needs it.
 */
public final class QYSGpsUtil {

    private QYSGpsUtil() {
    }

    public static boolean isGpsOpen(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
