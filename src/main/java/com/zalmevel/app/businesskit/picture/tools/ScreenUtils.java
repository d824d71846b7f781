package com.zalmevel.app.businesskit.picture.tools;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size helpers for the picture module.
 */
public class ScreenUtils {

    /** Height of the screen in pixels. */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
