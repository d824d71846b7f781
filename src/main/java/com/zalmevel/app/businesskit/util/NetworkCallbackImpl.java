/*
 * Receives connectivity callbacks, logs them, and reports the transport to the IM client: -1 when
 * a network is lost, otherwise the ConnectivityManager type code for Wi-Fi, cellular or Ethernet
 * each time capabilities change.
 */
package com.zalmevel.app.businesskit.util;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.util.log.AppLog;

/**
 * Logs the app's network changes (available, lost, capability changes) and tells the IM engine
 * which network is in use.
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
        // -1 stands for no network; onAvailable sends nothing, so a type is reported again only
        // when capabilities arrive.
        WeaverIMClient.getInstance().onNetTypeChange(-1);
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        super.onCapabilitiesChanged(network, capabilities);
        // Checked in the order Wi-Fi, cellular, Ethernet, so a network with several transports
        // reports the first match; any other transport, such as a VPN alone, sends no change.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            AppLog.i(TAG, "network is wifi");
            WeaverIMClient.getInstance().onNetTypeChange(ConnectivityManager.TYPE_WIFI);
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            AppLog.i(TAG, "network is cellular");
            WeaverIMClient.getInstance().onNetTypeChange(ConnectivityManager.TYPE_MOBILE);
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            WeaverIMClient.getInstance().onNetTypeChange(ConnectivityManager.TYPE_ETHERNET);
        }
    }
}
