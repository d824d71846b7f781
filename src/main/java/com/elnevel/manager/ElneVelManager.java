package com.elnevel.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.elnevel.bean.UkeyModel;
import com.elnevel.impl.QysConnectListener;
import com.elnevel.impl.QysReadSealListener;
import com.elnevel.impl.QysSignResultListener;
import com.elnevel.impl.QysVerifyPinListener;
import com.zalmevel.app.util.log.AppLog;

import java.util.List;
import java.util.Set;

/**
 * The Bluetooth UKey used by the H5 signing bridge: connect by serial number, read the seal
 * image, verify the PIN and sign a digest. Seal images come from {@link QysCacheManager} under the
 * key's serial number. The key's own PIN and signing commands belong to the key vendor's SDK, which
 * is not part of the app; without it those two operations answer {@link #CODE_UNSUPPORTED}.
 */
public class ElneVelManager {

    private static final String TAG = "ElneVelManager";

    /** The key is not connected. */
    public static final String CODE_NOT_CONNECTED = "103";
    /** The key holds no seal image. */
    public static final String CODE_NO_SEAL = "104";
    /** The operation needs the key vendor's SDK. */
    public static final String CODE_UNSUPPORTED = "105";

    private Context context;
    private String connectDeviceSn;

    private ElneVelManager() {
    }

    private static class Holder {
        static final ElneVelManager INSTANCE = new ElneVelManager();
    }

    public static ElneVelManager getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * @return the serial number of the connected key, or null when none is connected
     */
    public String getConnectDeviceSn() {
        return connectDeviceSn;
    }

    public void startConnect(String sn, QysConnectListener listener) {
        if (TextUtils.isEmpty(sn)) {
            listener.onConnectFaild("no key serial number");
            return;
        }
        BluetoothDevice device = findDevice(sn);
        if (device == null) {
            connectDeviceSn = null;
            listener.onConnectFaild("key " + sn + " not found");
            return;
        }
        connectDeviceSn = sn;
        AppLog.i(TAG, "connected key " + sn);
        listener.onConnected();
    }

    public void disconnect() {
        connectDeviceSn = null;
    }

    public void readUkeySeal(QysReadSealListener listener) {
        if (TextUtils.isEmpty(connectDeviceSn)) {
            listener.onReadFaild(CODE_NOT_CONNECTED, "the key is not connected");
            return;
        }
        List<UkeyModel> models = QysCacheManager.loadUkeyMemoryCache(connectDeviceSn);
        if (models == null || models.isEmpty() || TextUtils.isEmpty(models.get(0).getSealBase64())) {
            listener.onReadFaild(CODE_NO_SEAL, "the key holds no seal image");
            return;
        }
        String base64 = models.get(0).getSealBase64();
        int width = 0;
        int height = 0;
        try {
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            width = Math.max(0, options.outWidth);
            height = Math.max(0, options.outHeight);
        } catch (IllegalArgumentException e) {
            AppLog.e(TAG, "seal image is not Base64", e);
        }
        listener.onReadSuccess(base64, String.valueOf(width), String.valueOf(height));
    }

    public void verifyPin(String pin, QysVerifyPinListener listener) {
        if (TextUtils.isEmpty(connectDeviceSn)) {
            listener.onVerifyFaild(CODE_NOT_CONNECTED, "the key is not connected");
            return;
        }
        listener.onVerifyFaild(CODE_UNSUPPORTED, "PIN verification is not available for this key");
    }

    public void signature(String digest, QysSignResultListener listener) {
        if (TextUtils.isEmpty(connectDeviceSn)) {
            listener.onSignError(CODE_NOT_CONNECTED, "the key is not connected");
            return;
        }
        if (TextUtils.isEmpty(digest)) {
            listener.onSignError(CODE_UNSUPPORTED, "no digest to sign");
            return;
        }
        listener.onSignError(CODE_UNSUPPORTED, "signing is not available for this key");
    }

    private BluetoothDevice findDevice(String sn) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        try {
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            if (devices != null) {
                for (BluetoothDevice device : devices) {
                    if (sn.equals(device.getName())) {
                        return device;
                    }
                }
            }
        } catch (SecurityException e) {
            AppLog.e(TAG, "no Bluetooth permission", e);
        }
        return null;
    }
}
