package com.zalmevel.app.basekit.util;

import android.app.Activity;
import android.content.res.Configuration;

import com.zalmevel.app.basekit.base.BaseApplication;
import com.zalmevel.app.util.Constants;

import java.util.HashSet;
import java.util.Set;

/**
 * Split-screen facts: the app's own split (two-pane) mode, Huawei's "magic window" (an app shown
 * as two activities side by side on a fold or pad) and which screens always take the full width.
 */
public class SplitConfigHelper {

    private static final String HW_MAGIC_WINDOW = "hwMultiwindow-magic";

    private final Set<String> alwaysExpandActivities = new HashSet<>();

    private SplitConfigHelper() {
        alwaysExpandActivities.add("MainActivity");
        alwaysExpandActivities.add("StartActivity");
        alwaysExpandActivities.add("SplashActivity");
        alwaysExpandActivities.add("H5LoginActivity");
    }

    private static class Holder {
        private static final SplitConfigHelper INSTANCE = new SplitConfigHelper();
    }

    public static SplitConfigHelper getDefault() {
        return Holder.INSTANCE;
    }

    public boolean isSupportSplit() {
        return Constants.isOpenSplit;
    }

    /**
     * Whether the activity is shown in Huawei's magic window (its configuration says so).
     */
    public boolean isHwMagicWindow(Activity activity) {
        if (activity == null) {
            return false;
        }
        Configuration configuration = activity.getResources().getConfiguration();
        return configuration.toString().contains(HW_MAGIC_WINDOW);
    }

    /**
     * Whether the screen of this simple class name always takes the full width in split mode.
     */
    public boolean isActivityAlwaysExpand(String activitySimpleName) {
        return activitySimpleName != null && alwaysExpandActivities.contains(activitySimpleName);
    }

    /**
     * Whether the app runs split on a foldable / large screen, where calls open beside the chat.
     */
    public boolean isFoldSplit() {
        return isSupportSplit() && ScreenViewHelper.isBasePad(BaseApplication.getInstance());
    }
}
