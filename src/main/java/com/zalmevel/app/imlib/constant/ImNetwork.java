package com.zalmevel.app.imlib.constant;

import android.net.ConnectivityManager;

/**
 * Network types as the IM engine numbers them.
 */
public class ImNetwork {

    public static final int NONE = 0;
    public static final int WIFI = 1;
    public static final int MOBILE = 2;
    public static final int OTHER = 3;

    private ImNetwork() {
    }

    /**
     * Maps a platform network type (ConnectivityManager.TYPE_*, -1 for no network) to the
     * engine's type.
     */
    public static int transformNetworkType(int netType) {
        switch (netType) {
            case -1:
                return NONE;
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return MOBILE;
            default:
                return OTHER;
        }
    }
}
