package com.zalmevel.app.imlib.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * Directory and file helpers of the IM library's storage paths.
 */
public class FileUtils {

    private FileUtils() {
    }

    public static boolean isDir(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isDirectory();
    }

    /** Creates the directory (and its parents) if needed; true when it exists afterwards. */
    public static boolean createOrExistsDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    /** Creates the file (and its directory) if needed; true when it exists afterwards. */
    public static boolean createOrExistsFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
