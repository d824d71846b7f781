/*
 * Writes through Log.println and cuts text longer than 4000 characters into consecutive slices.
 */
package com.zalmevel.app.util.log.printer;

import android.util.Log;

/**
 * Prints to logcat, splitting messages longer than logcat's line limit.
 */
public class AndroidPrinter implements Printer {

    static final int MAX_LENGTH_OF_SINGLE_MESSAGE = 4000;

    @Override
    public void println(int logLevel, String tag, String msg) {
        if (msg == null) {
            msg = "null";
        }
        int length = msg.length();
        if (length <= MAX_LENGTH_OF_SINGLE_MESSAGE) {
            Log.println(logLevel, tag, msg);
            return;
        }
        int start = 0;
        while (start < length) {
            // For 9000 characters the slices are 0–4000, 4000–8000 and 8000–9000.
            int end = Math.min(start + MAX_LENGTH_OF_SINGLE_MESSAGE, length);
            Log.println(logLevel, tag, msg.substring(start, end));
            start = end;
        }
    }
}
