// Stand-in for ImmersionBarUtils, a helper in the com.gyf.immersionbar package that the served
// immersionbar 3.2.2 does not contain and that no registry here serves: only the members this
// project calls.
package com.gyf.immersionbar;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

public class ImmersionBarUtils {

    /**
     * Perceived brightness (0-255) from which a colour counts as light.
     */
    private static final int LIGHT_BRIGHTNESS = 186;

    /**
     * Whether the colour is light, so that text and icons on it should be dark.
     */
    public static boolean isLightTheme(int color) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness >= LIGHT_BRIGHTNESS;
    }

    /**
     * Makes the status bar icons and text dark when the given background colour is light, and light
     * otherwise; the status bar colour itself stays as it is.
     */
    public static void statusBarDarkFont(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        setLightStatusBar(activity.getWindow(), isLightTheme(color));
    }

    /**
     * Colours the status bar with a colour resource, with icons that read on it.
     */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        if (activity == null) {
            return;
        }
        int color = ContextCompat.getColor(activity, colorRes);
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
        setLightStatusBar(window, isLightTheme(color));
    }

    /**
     * The colour resource for the navigation bar: black in night mode, else white.
     */
    public static int getNavigationBarColor() {
        int nightMode = Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES ? android.R.color.black : android.R.color.white;
    }

    private static void setLightStatusBar(Window window, boolean light) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
