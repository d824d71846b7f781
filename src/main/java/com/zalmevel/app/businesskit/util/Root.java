package com.zalmevel.app.businesskit.util;

import android.os.Build;

import java.io.File;

/**
 * Whether the device is rooted: test-keys build, a su binary or a superuser app on the system.
 */
public class Root {

    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
            "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"
    };

    public boolean isDeviceRooted() {
        return checkBuildTags() || checkSuPaths();
    }

    private boolean checkBuildTags() {
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    private boolean checkSuPaths() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
