/*
 * Each method checks for null, then for a Number instance, then trims the text and tries an exact
 * integer parse before falling back to a double parse. The one-argument forms pass 0 as the
 * default.
 */
package com.zalmevel.app.util;

/**
 * Lenient number parsing: blank or bad text gives the default (0 unless given). Decimal text is
 * cut to its whole part.
 */
public class NumberUtil {

    private NumberUtil() {
    }

    public static long parseLong(Object value) {
        return parseLong(value, 0L);
    }

    public static long parseLong(Object value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return defaultValue;
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            try {
                // The cast saturates, so "1e30" gives Long.MAX_VALUE and "NaN" gives 0 rather than
                // the default.
                return (long) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    public static int parseInt(Object value) {
        return parseInt(value, 0);
    }

    public static int parseInt(Object value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number) {
            // A Number skips the range check below, so a Long above Integer.MAX_VALUE is narrowed
            // by intValue instead of giving the default.
            return ((Number) value).intValue();
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            try {
                double d = Double.parseDouble(text);
                // For example, "12.7" fails Integer.parseInt, parses as 12.7 and is cut to 12,
                // while "3e9" exceeds Integer.MAX_VALUE and yields the default. NaN passes both
                // comparisons and is cast to 0.
                return d > Integer.MAX_VALUE || d < Integer.MIN_VALUE ? defaultValue : (int) d;
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }
}
