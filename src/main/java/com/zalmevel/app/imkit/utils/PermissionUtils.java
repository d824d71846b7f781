/*
 * Wraps the utilcode permission builder. Names of the form "android.permission-group.X" are
 * rewritten to utilcode's bare group names, and results are forwarded to the app's own callback
 * interface. Usage is permission(...).callback(...).request(). hasAllFilePermission is a separate
 * static check of shared-storage access.
 */
package com.zalmevel.app.imkit.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;

/**
 * Runtime permission request for permissions or permission groups
 * ("android.permission-group.CAMERA" ...), with a granted/denied callback.
 */
public class PermissionUtils {

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    private final com.blankj.utilcode.util.PermissionUtils delegate;

    private static final String GROUP_PREFIX = "android.permission-group.";

    private PermissionUtils(String... permissions) {
        String[] names = new String[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            // utilcode names a group by its bare name (PermissionConstants.MICROPHONE is "MICROPHONE")
            String name = permissions[i];
            // "android.permission-group.CAMERA" becomes "CAMERA". A normal permission such as
            // "android.permission.CAMERA", or null, is passed on unchanged.
            names[i] = name != null && name.startsWith(GROUP_PREFIX) ? name.substring(GROUP_PREFIX.length()) : name;
        }
        // The utilcode request object is created here and reused by callback() and request().
        delegate = com.blankj.utilcode.util.PermissionUtils.permission(names);
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    /**
     * The app's callback is adapted to utilcode's interface, and a null callback is allowed.
     * Returning this allows chaining before request().
     */
    public PermissionUtils callback(final SimpleCallback callback) {
        delegate.callback(new com.blankj.utilcode.util.PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                if (callback != null) {
                    callback.onGranted();
                }
            }

            @Override
            public void onDenied() {
                if (callback != null) {
                    callback.onDenied();
                }
            }
        });
        return this;
    }

    public void request() {
        delegate.request();
    }

    /** Whether the app may read and write all shared storage (all-files access from Android 11 on). */
    public static boolean hasAllFilePermission() {
        // From Android 11 on, all-files access is a special grant checked with
        // isExternalStorageManager. Below that, the WRITE_EXTERNAL_STORAGE runtime grant is
        // checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return ContextCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
