package com.zalmevel.app.util.takePhoto.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measurements.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * @return the width of the display in pixels, in the current orientation
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }
}
