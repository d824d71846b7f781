package com.zalmevel.app.imlib.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Names the phone's ROM family: "miui", "EMUI", "vivo", "coloros", or the manufacturer in lower
 * case for others.
 */
public class RomUtils {

    private RomUtils() {
    }

    public static String getRomInfo() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
        switch (manufacturer) {
            case "xiaomi":
            case "redmi":
                return "miui";
            case "huawei":
            case "honor":
                return "EMUI";
            case "vivo":
                return "vivo";
            case "oppo":
            case "realme":
            case "oneplus":
                return "coloros";
            default:
                return manufacturer;
        }
    }
}
