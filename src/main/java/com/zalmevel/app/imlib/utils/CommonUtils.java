package com.zalmevel.app.imlib.utils;

import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Small helpers of the IM library.
 */
public class CommonUtils {

    private CommonUtils() {
    }

    /** Compares two longs as Long.compare does. */
    public static int compare(long x, long y) {
        return Long.compare(x, y);
    }

    /** The number in the text, or 0 when it is empty or not a number. */
    public static long parseLong(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** The stack trace of the exception as text. */
    public static String convertException(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
