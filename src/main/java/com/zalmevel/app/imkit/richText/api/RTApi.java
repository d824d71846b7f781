package com.zalmevel.app.imkit.richText.api;

import android.content.Context;

/**
 * Entry of the rich-text engine: creating it with a context makes that (application) context
 * available to the spans, which decode and scale their images with it.
 */
public class RTApi {

    private static Context sApplicationContext;

    public RTApi(Context context) {
        if (context != null) {
            sApplicationContext = context.getApplicationContext();
        }
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
