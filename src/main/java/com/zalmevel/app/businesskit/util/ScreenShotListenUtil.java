/*
 * Watches the shared image store while the app is in the foreground and treats a newly added image
 * whose name looks like a screenshot as one. startListen registers or removes a single observer;
 * each change it hears makes checkLatestImage read only the newest image, filter it by time, name
 * and repeat, then hand it to onScreenshot, which logs it and, when the config flag is 1, posts a
 * JSON report.
 */
package com.zalmevel.app.businesskit.util;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.UtilContext;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.Callback;
import com.zalmevel.app.util.log.AppLog;

import java.util.Locale;

/**
 * Watches for screenshots while the app is in the foreground. A screenshot is logged and, when
 * the server asks for it (Config.isOpenSnapShotUpload == 1), reported (reportAppLog, type
 * "screenshot").
 */
public class ScreenShotListenUtil {

    private static final String TAG = "ScreenShotListenUtil";
    /**
     * Matched as substrings of the lower-cased display name, so "Screenshot_01.png" counts.
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screencapture", "截屏", "截图"};

    private ContentObserver observer;
    private long startTime;
    /**
     * Display name of the last reported image, so repeated change events for one image report it
     * once.
     */
    private String lastPath;

    private static class Holder {
        private static final ScreenShotListenUtil INSTANCE = new ScreenShotListenUtil();
    }

    public static ScreenShotListenUtil getDefault() {
        return Holder.INSTANCE;
    }

    private ScreenShotListenUtil() {
    }

    /**
     * Watches while inForeground, stops otherwise.
     */
    public synchronized void startListen(boolean inForeground) {
        ContentResolver resolver = UtilContext.getApp().getContentResolver();
        if (!inForeground) {
            if (observer != null) {
                resolver.unregisterContentObserver(observer);
                observer = null;
            }
            return;
        }
        // Already watching: a second foreground call keeps the first observer and its start time.
        if (observer != null) {
            return;
        }
        // Images added before watching began are ignored by the time check below.
        startTime = System.currentTimeMillis();
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                checkLatestImage();
            }
        };
        try {
            resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        } catch (Exception e) {
            AppLog.e(TAG, "startListen: " + e.getMessage());
            // Cleared so that the next foreground call tries to register again.
            observer = null;
        }
    }

    private void checkLatestImage() {
        String[] projection = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
        try (Cursor cursor = UtilContext.getApp().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String name = cursor.getString(0);
            // DATE_ADDED is in seconds; times 1000 gives milliseconds comparable with startTime,
            // e.g. 1,000 s becomes 1,000,000 ms.
            long added = cursor.getLong(1) * 1000L;
            // Only the newest row is looked at; if it was added earlier, has no name, was already
            // reported or has no keyword, nothing happens.
            if (added < startTime || TextUtils.isEmpty(name) || name.equals(lastPath) || !isScreenshot(name)) {
                return;
            }
            lastPath = name;
            onScreenshot(name);
        } catch (Exception e) {
            AppLog.e(TAG, "checkLatestImage: " + e.getMessage());
        }
    }

    private static boolean isScreenshot(String name) {
        // Locale.ROOT keeps the lower-casing independent of the device language.
        String lower = name.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private void onScreenshot(String name) {
        AppLog.i(TAG, "screenshot " + name);
        if (Config.isOpenSnapShotUpload != 1) {
            return;
        }
        // The name is stripped of double quotes because it is pasted straight into the JSON text.
        EmOkHttp.postString().url(NewAPIConst.reportAppLog)
                .content("{\"type\":\"screenshot\",\"name\":\"" + name.replace("\"", "") + "\",\"time\":" + System.currentTimeMillis() + "}")
                .build().enqueue(Callback.CALLBACK_DEFAULT);
    }
}
