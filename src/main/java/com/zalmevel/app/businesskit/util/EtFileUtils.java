package com.zalmevel.app.businesskit.util;

import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * Folders of the app's picture work: compressed copies of picked images and camera shots.
 */
public class EtFileUtils {

    private EtFileUtils() {
    }

    /** Where picked images are compressed to (created when missing). */
    public static String getPictureCompressPath() {
        return dir("picture/compress");
    }

    /** Where camera shots are saved (created when missing). */
    public static String getPictureCarmerPath() {
        return dir("picture/camera");
    }

    private static String dir(String name) {
        File base = Utils.getApp().getExternalFilesDir(null);
        if (base == null) {
            base = Utils.getApp().getFilesDir();
        }
        File dir = new File(base, name);
        if (!dir.exists() && !dir.mkdirs()) {
            dir = base;
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
