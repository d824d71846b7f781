/*
 * Writes info and error logs under one shared tag, prefixing each message with the caller's module
 * name.
 */
package com.dalromex.service.util;

import android.util.Log;

public class CallKitLog {

    public static final String TAG ="CallKit_SDK";

    public static void  i(String module,String msg) {
        Log.i(TAG, module + ": " + msg);
    }

    public static void  e(String module,String msg) {
        Log.e(TAG, module + ": " + msg);
    }
}
