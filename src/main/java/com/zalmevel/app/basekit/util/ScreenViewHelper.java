package com.zalmevel.app.basekit.util;

import android.content.Context;
import android.content.res.Configuration;

import com.zalmevel.app.util.Constants;

/**
 * Tells pad screens (smallest width of 600 dp or more) from phone screens.
 */
public class ScreenViewHelper {

    private static final int PAD_SMALLEST_WIDTH_DP = 600;

    /**
     * Whether the device's screen is pad-sized, whatever the app's split setting.
     */
    public static boolean isBasePad(Context context) {
        if (context == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= PAD_SMALLEST_WIDTH_DP;
    }

    /**
     * Whether the app lays out for a pad: a pad-sized screen or the split (two-pane) mode.
     */
    public static boolean isPad(Context context) {
        return context != null && (isBasePad(context) || Constants.isOpenSplit);
    }

    public static boolean isPhoneMode(Context context) {
        return !isPad(context);
    }
}
