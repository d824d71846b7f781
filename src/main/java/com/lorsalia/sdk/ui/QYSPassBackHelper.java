package com.lorsalia.sdk.ui;

import android.content.Context;

import com.lorsalia.sdk.config.QYSManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Where photos that failed to upload are kept for a later passback
 * ({@code <files>/qys_passback/qysbusinessid<id>/qysauthid<id>/<time>.jpg}), and how often each
 * photo's upload was retried by hand.
 */
public final class QYSPassBackHelper {

    private static final String DIR_NAME = "qys_passback";
    private static final Map<String, Integer> RETRIES = new HashMap<>();
    private static String passBackDir;

    private QYSPassBackHelper() {
    }

    private static class Holder {
        static final QYSPassBackHelper INSTANCE = new QYSPassBackHelper();
    }

    public static QYSPassBackHelper getInstance() {
        return Holder.INSTANCE;
    }

    /** Resolves and creates the passback folder under the app's files dir. */
    public static synchronized void init() {
        Context context = QYSManager.getContext();
        if (context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        passBackDir = dir.getAbsolutePath();
    }

    public static synchronized String getPassBackDir() {
        if (passBackDir == null) {
            init();
        }
        return passBackDir;
    }

    public static synchronized void markRetry(String photoId) {
        if (photoId == null) {
            return;
        }
        Integer count = RETRIES.get(photoId);
        RETRIES.put(photoId, count == null ? 1 : count + 1);
    }
}
