/*
 * Converts between dp, sp and pixels using the system display metrics, rounding to the nearest
 * int.
 */
package com.zalmevel.app.imkit.utils;

import android.content.res.Resources;

/**
 * dp/sp to pixel conversion with the system display metrics.
 */
public class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values: at density 2.0, 10.3 dp gives 20.6 +
        // 0.5 = 21.1, hence 21.
        return (int) (dp * density + 0.5f);
    }

    public static int px2dp(float px) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }

    public static int sp2px(float sp) {
        float scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }
}
