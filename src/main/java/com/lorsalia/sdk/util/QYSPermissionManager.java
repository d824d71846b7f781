package com.lorsalia.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorsalia.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions of the seal-use screen. {@link #request} asks for what is not yet granted
 * and answers once the user has decided; the screen passes its result to {@link #handleResult}.
 */
public class QYSPermissionManager {

    private static final int REQUEST_CODE = 0x5e1;

    public interface PermissionCallback {
        void onGranted();

        void onDenied(String title, String content);
    }

    private final Activity activity;
    private PermissionCallback pending;

    public QYSPermissionManager(Activity activity) {
        this.activity = activity;
    }

    /** Camera and location, plus Bluetooth scan/connect when a device is to be connected. */
    public static String[] getPermissions(boolean bluetooth) {
        List<String> list = new ArrayList<>();
        list.add(Manifest.permission.CAMERA);
        list.add(Manifest.permission.ACCESS_FINE_LOCATION);
        list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (bluetooth && Build.VERSION.SDK_INT >= 31) {
            list.add("android.permission.BLUETOOTH_SCAN");
            list.add("android.permission.BLUETOOTH_CONNECT");
        }
        return list.toArray(new String[0]);
    }

    public void request(String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        pending = callback;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void handleResult(int requestCode, String[] permissions) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        PermissionCallback callback = pending;
        pending = null;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                callback.onDenied(activity.getString(R.string.qys_seal_permission_title), describe(permission));
                return;
            }
        }
        callback.onGranted();
    }

    private String describe(String permission) {
        if (Manifest.permission.CAMERA.equals(permission)) {
            return activity.getString(R.string.qys_seal_permission_camera);
        }
        if (permission.contains("LOCATION")) {
            return activity.getString(R.string.qys_seal_permission_location);
        }
        return activity.getString(R.string.qys_seal_permission_bluetooth);
    }
}
