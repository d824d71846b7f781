package com.zalmevel.app.businesslib;

import android.content.Context;

/**
 * The application context of the business library, set once at start.
 */
public class BusinessContext {

    public static Context sContext;

    public static void setup(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
