package com.zalmevel.maplocation;

import android.content.Context;

/**
 * Entry point of the map module, installed once by the application.
 */
public class MapKit {

    private static Context sContext;

    public static void install(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
