package com.zalmevel.app.businesskit.takephoto.util;

/**
 * String checks used by the take-photo module and its callers.
 */
public class StringUtil {

    /** True for null, "" and text of blanks only. */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
