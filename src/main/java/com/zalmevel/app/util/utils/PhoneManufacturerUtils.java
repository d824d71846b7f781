/*
 * Classifies the device maker by looking for lowercase substrings in Build.BRAND joined with
 * Build.MANUFACTURER. The joined string is cached in a static field on the first call to any of
 * the four string checks, and all four reuse it. For example, a BRAND and MANUFACTURER of "OPPO"
 * give "oppooppo", which matches the oppo test.
 */
package com.zalmevel.app.util.utils;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * @description: 适配各大品牌手机的帮助类
 */
public class PhoneManufacturerUtils {
    /**
     * Filled lazily; an empty value is recomputed on the next call.
     */
    private static String sBrand;
    private static final String BRAND_IQOO = "iqoo";
    private static final String BRAND_VIVO = "vivo";
    private static final String BRAND_OPPO = "oppo";
    private static final String BRAND_REALME = "realme";
    private static final String BRAND_ONEPLUS = "oneplus";

    //华为 honor
    private static final String BRAND_HONOR = "honor";

    //三星 samsung
    private static final String BRAND_SAMSUNG = "samsung";

    public static boolean isVivoPhone() {
        if (TextUtils.isEmpty(sBrand)) {
            sBrand = (Build.BRAND + Build.MANUFACTURER).toLowerCase(Locale.getDefault());
        }

        return sBrand.contains(BRAND_VIVO) || sBrand.contains(BRAND_IQOO);
    }

    public static boolean isOppoPhone() {
        if (TextUtils.isEmpty(sBrand)) {
            sBrand = (Build.BRAND + Build.MANUFACTURER).toLowerCase(Locale.getDefault());
        }

        // realme and oneplus devices also count as oppo here, since any of the three substrings
        // matches.
        return sBrand.contains(BRAND_OPPO) || sBrand.contains(BRAND_REALME) || sBrand.contains(BRAND_ONEPLUS);
    }


    public static boolean isHonorPhone() {
        if (TextUtils.isEmpty(sBrand)) {
            sBrand = (Build.BRAND + Build.MANUFACTURER).toLowerCase(Locale.getDefault());
        }

        if (sBrand.contains(BRAND_HONOR)) {
            return true;
        }
        return false;
    }

    public static boolean isSxPhone() {
        if (TextUtils.isEmpty(sBrand)) {
            sBrand = (Build.BRAND + Build.MANUFACTURER).toLowerCase(Locale.getDefault());
        }

        if (sBrand.contains(BRAND_SAMSUNG)) {
            return true;
        }
        return false;
    }

    public static boolean isGooglePhone() {
        // Has no check and returns false for every device.
        return false;
    }
}
