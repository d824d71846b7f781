package com.zalmevel.app.network.weboffline;

import android.content.Context;

import java.io.File;

/**
 * Where the offline web resources are kept.
 */
public class OfflineLineUtil {

    /**
     * The directory of the offline web resources, relative to the external storage root: the
     * app's own external files directory, which needs no storage permission.
     */
    public static String getBaseDir(Context context) {
        return "Android" + File.separator + "data" + File.separator + context.getPackageName()
                + File.separator + "files" + File.separator + "weboffline";
    }
}
