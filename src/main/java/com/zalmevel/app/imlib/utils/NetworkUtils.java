/*
 * Reads the active network from ConnectivityManager and maps it two ways: a display category
 * (Ethernet, Wi-Fi, a mobile generation, unknown or none) and a coarse four-value category for the
 * engine. isConnected and both mapping methods go through getActiveNetworkInfo, so a null context
 * or a missing service reads as "no network" instead of throwing. getNetworkType only requires the
 * network to be available, while isConnected and getNetworkTypeForIm require it to be connected,
 * so a network that is still connecting gets a category from the first and counts as none in the
 * others. Nothing is cached; every call queries the system again.
 */
package com.zalmevel.app.imlib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state as the IM library needs it: connected or not, the kind of network for display,
 * and the engine's network type.
 */
public class NetworkUtils {

    /**
     * Display categories; the labels are what string concatenation and logs show, e.g. NETWORK_4G
     * prints as "4G" and NETWORK_NO as "None".
     */
    public enum NetworkType {
        NETWORK_ETHERNET("Ethernet"),
        NETWORK_WIFI("Wifi"),
        NETWORK_5G("5G"),
        NETWORK_4G("4G"),
        NETWORK_3G("3G"),
        NETWORK_2G("2G"),
        NETWORK_UNKNOWN("Unknown"),
        NETWORK_NO("None");

        private final String label;

        NetworkType(String label) {
            this.label = label;
        }

        /**
         * Returns the label rather than the constant name.
         */
        @Override
        public String toString() {
            return label;
        }
    }

    /** Network types in the engine's numbering (ordinal = ImNetwork value). */
    public enum ImNetworkType {
        /**
         * The values come from declaration order (NONE 0, WIFI 1, MOBILE 2, OTHER 3), so
         * reordering or inserting constants changes what the engine receives.
         */
        NONE,
        WIFI,
        MOBILE,
        OTHER
    }

    private NetworkUtils() {
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give null, and callers treat null as no
        // network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Tests isAvailable, not isConnected, so an available network that is not yet connected
        // still gets a category here.
        if (info == null || !info.isAvailable()) {
            return NetworkType.NETWORK_NO;
        }
        if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NetworkType.NETWORK_ETHERNET;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.NETWORK_WIFI;
        }
        // Past the Ethernet and Wi-Fi checks, any non-mobile type, such as Bluetooth or VPN, is
        // unknown.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.NETWORK_UNKNOWN;
        }
        // Groups the mobile subtype by generation; IWLAN is counted as 4G, and unlisted subtypes,
        // including NETWORK_TYPE_UNKNOWN, give NETWORK_UNKNOWN.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkType.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkType.NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NetworkType.NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.NETWORK_5G;
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }

    /** The active network in the engine's numbering. */
    public static ImNetworkType getNetworkTypeForIm(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Needs a connected network, unlike getNetworkType, which only checks availability.
        if (info == null || !info.isConnected()) {
            return ImNetworkType.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            // Ethernet is reported as WIFI because the engine's numbering has no separate wired
            // value.
            case ConnectivityManager.TYPE_ETHERNET:
                return ImNetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return ImNetworkType.MOBILE;
            default:
                // VPN, Bluetooth and other connected types map to OTHER.
                return ImNetworkType.OTHER;
        }
    }
}
