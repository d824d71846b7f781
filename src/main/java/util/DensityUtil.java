/*
 * Converts dp to pixels and reads the screen width from the current display metrics.
 */
package util;

import android.content.Context;

/**
 * Size conversions of the mobile certificate screens.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to nearest: 5 dp at density 1.5 is
        // 7.5, plus 0.5 gives 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
