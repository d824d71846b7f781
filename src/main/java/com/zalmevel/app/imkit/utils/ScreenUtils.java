/*
 * Reports screen and window sizes and orientation. Physical size is read through the app context's
 * WindowManager, falling back to system display metrics when that is unavailable. Window width
 * comes from an activity's laid-out decor view, and tablet and orientation checks read the app
 * configuration.
 */
package com.zalmevel.app.imkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zalmevel.app.basekit.util.ScreenViewHelper;
import com.blankj.utilcode.util.Utils;

/**
 * Screen size and orientation of the device.
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    /** Full physical screen height in pixels (status and navigation bars included). */
    public static int getScreenHeight() {
        // realSize returns null when there is no app context or WindowManager; then the system
        // display metrics are used instead.
        Point point = realSize(Utils.getApp());
        return point != null ? point.y : Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** Full physical screen width in pixels. */
    public static int getScreenWidth() {
        Point point = realSize(Utils.getApp());
        return point != null ? point.x : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private static Point realSize(Context context) {
        if (context == null) {
            return null;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return null;
        }
        Point point = new Point();
        // getRealSize fills in the whole display, including areas that the app window's metrics
        // can leave out.
        wm.getDefaultDisplay().getRealSize(point);
        return point;
    }

    /**
     * Width of the activity's window (the pane the activity occupies in split screen or on a pad);
     * with inDp the value is converted to dp.
     */
    public static int getCurrentWindowWidth(Activity activity, boolean inDp) {
        int width;
        DisplayMetrics metrics;
        // The decor view has a width only after the first layout. Before that, the activity's
        // display metrics are used.
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView().getWidth() > 0) {
            width = activity.getWindow().getDecorView().getWidth();
            metrics = activity.getResources().getDisplayMetrics();
        } else if (activity != null) {
            metrics = activity.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
        } else {
            metrics = Resources.getSystem().getDisplayMetrics();
            width = metrics.widthPixels;
        }
        // The conversion rounds to the nearest dp. For example, 1080 px at density 2.75 gives
        // 392.7 + 0.5 → 393.
        return inDp ? (int) (width / metrics.density + 0.5f) : width;
    }

    public static boolean isTablet() {
        Context context = Utils.getApp();
        if (context != null) {
            // Without an app context, the screen-size class is used instead. LARGE and XLARGE both
            // count as a tablet.
            return ScreenViewHelper.isPad(context);
        }
        return (Resources.getSystem().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLandscape() {
        Context context = Utils.getApp();
        Configuration configuration = context != null ? context.getResources().getConfiguration()
                : Resources.getSystem().getConfiguration();
        // With an undefined orientation, both isLandscape and isPortrait return false.
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait() {
        Context context = Utils.getApp();
        Configuration configuration = context != null ? context.getResources().getConfiguration()
                : Resources.getSystem().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
