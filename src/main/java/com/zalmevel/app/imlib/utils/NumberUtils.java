/*
 * Parses decimal strings to long or int, trimming whitespace first and returning a default for
 * null, empty, malformed or out-of-range text instead of throwing.
 */
package com.zalmevel.app.imlib.utils;

import android.text.TextUtils;

/**
 * Number parsing that falls back to a default instead of throwing.
 */
public class NumberUtils {

    private NumberUtils() {
    }

    public static long toLong(String value) {
        // Defaults to 0, so "abc", "" and "0" all give 0.
        return toLong(value, 0L);
    }

    public static long toLong(String value, long defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int toInt(String value, int defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
