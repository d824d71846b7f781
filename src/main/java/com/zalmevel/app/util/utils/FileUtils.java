package com.zalmevel.app.util.utils;

import android.os.Environment;

import com.blankj.utilcode.util.PathUtils;

import java.io.File;

/**
 * Root folders for files that must survive a reinstall (the device id).
 */
public class FileUtils {
    private static final String ROOT_NAME = "zalmevel";

    private FileUtils() {
    }

    private static String dir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /** The app's own external files folder. */
    public static String getRootPath() {
        return dir(PathUtils.getExternalAppFilesPath() + File.separator + ROOT_NAME);
    }

    /** A folder in shared storage (needs the storage permission). */
    public static String getRootPathPublic() {
        return dir(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ROOT_NAME);
    }
}
