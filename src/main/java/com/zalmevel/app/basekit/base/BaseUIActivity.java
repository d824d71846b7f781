package com.zalmevel.app.basekit.base;

import android.app.Activity;
import android.content.Context;

import com.zalmevel.app.basekit.util.ScreenViewHelper;

/**
 * Base of the screens that also run as a pane in the pad layout.
 */
public abstract class BaseUIActivity extends BaseActivity {

    public boolean isPad() {
        return isPad(this);
    }

    public static boolean isPad(Activity activity) {
        return ScreenViewHelper.isPad(activity);
    }

    /**
     * Whether the IM engine is to log in as a pad client.
     */
    public static boolean isPadForIm(Context context) {
        return ScreenViewHelper.isBasePad(context);
    }
}
