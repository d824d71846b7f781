package com.zalmevel.app.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevel.app.util.log.AppLog;

import java.io.File;

/**
 * Image loading through Glide (and so through the app HTTP client, see WeaverGlideModule).
 */
public class AppGlide {
    private static final String TAG = "AppGlide";

    public static void loadImage(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView, false, 0, null, null);
    }

    public static void loadImage(Context context, boolean isCircle, String url, ImageView imageView, int placeholderId,
                                 RequestOptions options, RequestListener listener) {
        loadImage(context, url, imageView, isCircle, placeholderId, options, listener);
    }

    /**
     * @param isCircle      crop the image to a circle
     * @param placeholderId shown while loading and on failure; 0 for none
     * @param options       further options, or null
     * @param listener      told of the result, or null
     */
    @SuppressWarnings("unchecked")
    public static void loadImage(Context context, String url, ImageView imageView, boolean isCircle, int placeholderId,
                                 RequestOptions options, RequestListener listener) {
        if (context == null || imageView == null || !canLoad(context)) {
            return;
        }
        try {
            RequestOptions requestOptions = new RequestOptions();
            if (placeholderId != 0) {
                requestOptions = requestOptions.placeholder(placeholderId).error(placeholderId);
            }
            if (isCircle) {
                requestOptions = requestOptions.circleCrop();
            }
            if (options != null) {
                requestOptions = requestOptions.apply(options);
            }
            RequestBuilder<Drawable> builder = Glide.with(context).load(TextUtils.isEmpty(url) ? null : url).apply(requestOptions);
            if (listener != null) {
                builder = builder.listener((RequestListener<Drawable>) listener);
            }
            builder.into(imageView);
        } catch (Exception e) {
            AppLog.e(TAG, "loadImage " + url + ": " + e.getMessage());
        }
    }

    /**
     * Downloads url into Glide's disk cache and returns the cached file, or null on failure.
     * Blocks: call it off the main thread.
     */
    public static File downloadOnlySyn(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Context ctx = context == null ? com.blankj.utilcode.util.Utils.getApp() : context.getApplicationContext();
        try {
            return Glide.with(ctx).downloadOnly().load(url).submit().get();
        } catch (Exception e) {
            AppLog.e(TAG, "downloadOnlySyn " + url + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Empties the memory cache (now, on the main thread) and the disk cache (on a worker thread).
     */
    public static void clearDiskCache(Context context) {
        final Context ctx = context == null ? com.blankj.utilcode.util.Utils.getApp() : context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(ctx).clearMemory();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Glide.get(ctx).clearDiskCache();
                } catch (Exception e) {
                    AppLog.e(TAG, "clearDiskCache: " + e.getMessage());
                }
            }
        }, "AppGlide-clearDiskCache").start();
    }

    private static boolean canLoad(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
