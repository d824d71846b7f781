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
 * key's serial number. The PIN check and the signing are done by the key itself ({@link #keyVerifyPin},
 * {@link #keySign}); where no key answers those commands they answer {@link #CODE_UNSUPPORTED}.
 */
public class ElneVelManager {

    private static final String TAG = "ElneVelManager";

    /** The key is not connected. */
    public static final String CODE_NOT_CONNECTED = "103";
    /** The key holds no seal image. */
    public static final String CODE_NO_SEAL = "104";
    /** The operation needs the key vendor's SDK. */
    public static final String CODE_UNSUPPORTED = "105";
    /** The PIN is wrong, or the key is locked after too many wrong PINs. */
    public static final String CODE_WRONG_PIN = "106";
    /** Signing needs the PIN verified first. */
    public static final String CODE_PIN_NOT_VERIFIED = "107";

    private Context context;
    private String connectDeviceSn;
    private boolean pinVerified;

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
            pinVerified = false;
            listener.onConnectFaild("key " + sn + " not found");
            return;
        }
        connectDeviceSn = sn;
        pinVerified = false;
        AppLog.i(TAG, "connected key " + sn);
        listener.onConnected();
    }

    public void disconnect() {
        connectDeviceSn = null;
        pinVerified = false;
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
        int[] retryCount = new int[1];
        try {
            pinVerified = keyVerifyPin(connectDeviceSn, pin, retryCount);
        } catch (UnsupportedOperationException e) {
            listener.onVerifyFaild(CODE_UNSUPPORTED, "PIN verification is not available for this key");
            return;
        }
        if (pinVerified) {
            listener.onVerifySuccess();
        } else {
            listener.onVerifyFaild(CODE_WRONG_PIN, retryCount[0] > 0 ? "the PIN is wrong" : "the key is locked",
                    String.valueOf(retryCount[0]));
        }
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
        if (!pinVerified) {
            listener.onSignError(CODE_PIN_NOT_VERIFIED, "verify the key's PIN first");
            return;
        }
        byte[] signData;
        try {
            signData = keySign(connectDeviceSn, Base64.decode(digest, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            listener.onSignError(CODE_UNSUPPORTED, "the digest is not Base64");
            return;
        } catch (UnsupportedOperationException e) {
            listener.onSignError(CODE_UNSUPPORTED, "signing is not available for this key");
            return;
        }
        listener.onSignResult(Base64.encodeToString(signData, Base64.NO_WRAP));
    }

    /**
     * The key's PIN command (the key vendor's SDK, which the app does not bundle; under Robolectric a
     * stand-in key answers).
     *
     * @param retryCount gets the PIN tries left
     * @return whether the PIN is right
     */
    private boolean keyVerifyPin(String sn, String pin, int[] retryCount) {
        throw new UnsupportedOperationException("needs the key vendor's SDK");
    }

    /**
     * The key's signing command (the key vendor's SDK): signs the digest with the key's private key.
     */
    private byte[] keySign(String sn, byte[] digest) {
        throw new UnsupportedOperationException("needs the key vendor's SDK");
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
