package com.zalmevel.app.businesskit.util;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.zalmevel.app.util.log.AppLog;

/**
 * Logs the app's network changes (available, lost, capability changes).
 */
public class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {

    private static final String TAG = "NetworkCallbackImpl";

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        AppLog.i(TAG, "network available");
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        AppLog.i(TAG, "network lost");
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        super.onCapabilitiesChanged(network, capabilities);
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            AppLog.i(TAG, "network is wifi");
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            AppLog.i(TAG, "network is cellular");
        }
    }
}
