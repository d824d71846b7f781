package com.zalmevel.app.util.cache.typeadapter;

import java.util.regex.Pattern;

/**
 * Checks whether a JSON string value can be read as a number.
 */
public class NumberUtils {

    private static final Pattern INT_OR_LONG = Pattern.compile("^[-+]?\\d+$");
    private static final Pattern FLOAT_OR_DOUBLE = Pattern.compile("^[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?$");

    private NumberUtils() {
    }

    /** True for whole numbers that fit in a long, e.g. "12", "-3". */
    public static boolean isIntOrLong(String value) {
        if (value == null || !INT_OR_LONG.matcher(value.trim()).matches()) {
            return false;
        }
        try {
            Long.parseLong(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** True for decimal numbers, e.g. "1", "1.5", "-.5", "2e3". */
    public static boolean isFloatOrDouble(String value) {
        return value != null && FLOAT_OR_DOUBLE.matcher(value.trim()).matches();
    }
}
