/*
 * Two checks on the current connection. isWifiProxy looks first at the
 * http.proxyHost/http.proxyPort properties, then at the system default proxy. isVpn asks whether
 * the active network has the VPN transport, then scans the interfaces that are up for tunnel-style
 * names. isVpn answers false on any exception; isWifiProxy guards only the default-proxy call.
 */
package com.zalmevel.app.businesskit.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.ProxyInfo;
import android.text.TextUtils;

import com.zalmevel.app.util.UtilContext;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network checks used by the security policy: proxy on the Wi-Fi, VPN in use.
 */
public class NetworkUtil {

    /**
     * @return whether the active network goes through an HTTP proxy
     */
    public static boolean isWifiProxy(Context context) {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        // A port of "-1" counts as unset, so a set host with port "-1" falls through to the system
        // check.
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(port) && !"-1".equals(port)) {
            return true;
        }
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        try {
            ProxyInfo proxy = cm.getDefaultProxy();
            // The port must be positive; a host with port 0 does not count as a proxy.
            return proxy != null && !TextUtils.isEmpty(proxy.getHost()) && proxy.getPort() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return whether a VPN carries the traffic
     */
    public static boolean isVpn() {
        try {
            ConnectivityManager cm = (ConnectivityManager) UtilContext.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                Network network = cm.getActiveNetwork();
                NetworkCapabilities capabilities = network == null ? null : cm.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return true;
                }
            }
            // Fallback when the capabilities show no VPN: an up interface named like tun0 or ppp0
            // counts. An exception from the interface lookup ends in the catch, which answers
            // false.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = ni.getName();
                if (ni.isUp() && name != null && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
