package com.zalmevel.app.imagepreview.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevel.app.util.log.AppLog;

import java.io.File;

/**
 * Access to the images Glide has already downloaded.
 */
public class ImageLoader {

    /**
     * @return the cached file of the url, or null when it is not in Glide's disk cache. Blocks:
     * call it off the main thread.
     */
    public static File getGlideCacheFile(Context context, String url) {
        try {
            return Glide.with(context).downloadOnly().load(url)
                    .apply(new RequestOptions().onlyRetrieveFromCache(true))
                    .submit().get();
        } catch (Exception e) {
            AppLog.d("ImageLoader", "not cached: " + url);
            return null;
        }
    }
}
