/*
 * Finds the navigation bar height in pixels. It prefers the activity window's stable bottom inset
 * and otherwise uses the system dimension navigation_bar_height, after checking the real display
 * size against the usable size.
 */
package com.zalmevel.app.util.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Height of the system navigation bar.
 */
public class NavBarUtil {

    private NavBarUtil() {
    }

    /** The navigation bar's height in pixels, 0 when the device shows none. */
    public static int getNavigationBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
            // Insets are null until the decor view is attached, for example when called from
            // onCreate; the size-based path is used then.
            if (insets != null) {
                return insets.getStableInsetBottom();
            }
        }
        if (!hasNavigationBar(context)) {
            return 0;
        }
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // An id of 0 means the platform has no such resource.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    private static boolean hasNavigationBar(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return false;
        }
        Display display = wm.getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        // A gap on either axis counts, so a bar on the side in landscape also gives true.
        return real.y != usable.y || real.x != usable.x;
    }
}
