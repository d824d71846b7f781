package com.zalmevel.app.util.net;

import android.text.TextUtils;

import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.KeyUtils;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Network verification ("knocking") for servers behind a gateway that only opens to clients which
 * announced themselves: when the server turns it on, a UDP datagram with the device id, package
 * and time is sent to the server host before requests go out.
 * The switch and the UDP port are stored per server under KEY_NET_VERTIFY_OPEN ("1") and
 * KEY_NET_VERTIFY_PORT.
 */
public class NetVertifyUtil {
    private static final String TAG = "NetVertifyUtil";
    private static final String KEY_OPEN = "KEY_NET_VERTIFY_OPEN";
    private static final String KEY_PORT = "KEY_NET_VERTIFY_PORT";

    private static volatile String sEmAddress;

    private NetVertifyUtil() {
    }

    public static boolean isUseNetVertify() {
        return "1".equals(AppCacheUtils.get(CacheType.SERVER_KEY, KEY_OPEN, "0"))
                && AppCacheUtils.get(CacheType.SERVER_KEY, KEY_PORT, 0) > 0;
    }

    /** Host name of the server the datagrams go to. */
    public static void setEmAddress(String host) {
        sEmAddress = host;
    }

    /**
     * Waits delayMillis, then sends the announcement on the calling thread (callers run it off the
     * main thread). Failures are only logged.
     */
    public static void sendAllUpdDataWithNoThread(long delayMillis) {
        String host = sEmAddress;
        int port = AppCacheUtils.get(CacheType.SERVER_KEY, KEY_PORT, 0);
        if (TextUtils.isEmpty(host) || port <= 0) {
            return;
        }
        DatagramSocket socket = null;
        try {
            if (delayMillis > 0) {
                Thread.sleep(delayMillis);
            }
            JSONObject payload = new JSONObject();
            payload.put("deviceId", KeyUtils.getSavedDeviceId());
            payload.put("package", com.blankj.utilcode.util.AppUtils.getAppPackageName());
            payload.put("time", System.currentTimeMillis());
            byte[] data = payload.toString().getBytes(StandardCharsets.UTF_8);
            socket = new DatagramSocket();
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            AppLog.e(TAG, "send failed: " + e.getMessage());
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    // Pieces of the RSA cipher name assembled by AppEncrptyUtils.assadfad ("RSA/ECB/PKCS1Padding").
    public static String hghsa() {
        return "EC";
    }

    public static String qgnfaa() {
        return "PK";
    }

    public static String ujswr() {
        return "dd";
    }

    public static String lsecw() {
        return "ing";
    }
}
