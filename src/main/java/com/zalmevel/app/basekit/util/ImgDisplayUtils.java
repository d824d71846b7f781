/*
 * Builds Glide image loads from a chained Options holder and picks the text colour of drawn
 * avatars. Callers get an Options from map(), chain load/placeholder/error/optionalCircleCrop on
 * it, and pass it to display on the shared instance. display turns the set fields into Glide
 * RequestOptions and loads the url into the view. clearCache drops Glide's memory cache through
 * the application instance.
 */
package com.zalmevel.app.basekit.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevel.app.basekit.base.BaseApplication;

/**
 * Shows images (avatars, pictures) through Glide with the options built by {@link #map()}, and
 * gives the text colour of a drawn (name) avatar.
 */
public class ImgDisplayUtils {

    private static final int TEXT_COLOR_MALE = Color.parseColor("#3C8CF0");
    private static final int TEXT_COLOR_FEMALE = Color.parseColor("#F0609A");
    private static final int TEXT_COLOR_UNKNOWN = Color.WHITE;

    private ImgDisplayUtils() {
    }

    private static class Holder {
        private static final ImgDisplayUtils INSTANCE = new ImgDisplayUtils();
    }

    public static ImgDisplayUtils getInstance() {
        return Holder.INSTANCE;
    }

    public static Options map() {
        return new Options();
    }

    public void display(Context context, ImageView imageView, Options options) {
        // With any null argument the call returns before Glide is touched, so the view keeps
        // whatever it showed before.
        if (context == null || imageView == null || options == null) {
            return;
        }
        RequestOptions requestOptions = new RequestOptions();
        // A resource id of 0 means unset, so map().load(url) alone applies neither a placeholder
        // nor an error drawable.
        if (options.placeholder != 0) {
            requestOptions = requestOptions.placeholder(options.placeholder);
        }
        if (options.error != 0) {
            requestOptions = requestOptions.error(options.error);
        }
        if (options.circleCrop) {
            requestOptions = requestOptions.optionalCircleCrop();
        }
        RequestBuilder<?> builder = Glide.with(context).load(options.url).apply(requestOptions);
        builder.into(imageView);
    }

    /**
     * Text colour of a name avatar for the user's gender (1 male, 2 female).
     */
    public int getTxtColor(int gender) {
        if (gender == 1) {
            return TEXT_COLOR_MALE;
        }
        if (gender == 2) {
            return TEXT_COLOR_FEMALE;
        }
        // Every other value, 0 and negatives included, falls back to white.
        return TEXT_COLOR_UNKNOWN;
    }

    /**
     * Drops the images held in memory (on the main thread, as Glide requires).
     */
    public void clearCache() {
        final BaseApplication app = BaseApplication.getInstance();
        // Before the application instance exists there is nothing to clear, so the call returns.
        if (app == null) {
            return;
        }
        // Posting lets callers use this from any thread; the cache is cleared later on the main
        // thread, not by the time this returns.
        new Handler(Looper.getMainLooper()).post(() -> Glide.get(app).clearMemory());
    }

    /**
     * What to show and how.
     */
    public static class Options {
        /**
         * Fields start as null, 0 and false, so an Options with no setters called loads a null url
         * with no extras.
         */
        private String url;
        private int placeholder;
        private int error;
        private boolean circleCrop;

        public Options load(String url) {
            this.url = url;
            return this;
        }

        public Options placeholder(int resId) {
            this.placeholder = resId;
            return this;
        }

        public Options error(int resId) {
            this.error = resId;
            return this;
        }

        /**
         * There is no setter to turn circle cropping off again on the same instance.
         */
        public Options optionalCircleCrop() {
            this.circleCrop = true;
            return this;
        }

        /**
         * Returns the same mutable instance, so changing it after a display changes any later
         * display that reuses it.
         */
        public Options build() {
            return this;
        }
    }
}
