package com.zalmevel.app.util.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * System share sheet for a file.
 */
public class ShareUtils {

    private ShareUtils() {
    }

    public static void shareFile(Activity activity, Uri uri) {
        shareFile(activity, uri, "*/*");
    }

    public static void shareFile(Activity activity, Uri uri, String mimeType) {
        if (activity == null || uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType == null ? "*/*" : mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the URI without holding its own permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
