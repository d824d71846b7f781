package com.lorsalia.sdk.util;

import android.content.Context;

import com.lorsalia.sdk.config.QYSManager;

import java.io.File;

/**
 * Folder of the photos taken during seal use ({@code <cache>/qys_photo}). {@link #init()} creates
 * it and removes photos left from earlier sessions.
 */
public final class QYSFileUtils {

    private static File photoDir;

    private QYSFileUtils() {
    }

    public static synchronized void init() {
        Context context = QYSManager.getContext();
        if (context == null) {
            return;
        }
        photoDir = new File(context.getCacheDir(), "qys_photo");
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        File[] old = photoDir.listFiles();
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
    }

    /** A new file for a photo taken now. */
    public static synchronized File newPhotoFile() {
        if (photoDir == null) {
            init();
        }
        File dir = photoDir != null ? photoDir : new File(System.getProperty("java.io.tmpdir"));
        return new File(dir, "seal_" + System.currentTimeMillis() + ".jpg");
    }
}
