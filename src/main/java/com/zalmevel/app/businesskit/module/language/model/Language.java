package com.zalmevel.app.businesskit.module.language.model;

import android.content.Context;
import android.text.TextUtils;

import com.zalmevel.app.util.UtilContext;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.utils.SharedPreferencesUtil;

import java.util.Locale;

/**
 * The app language: the one the user chose (stored when the labels were loaded) or, before any
 * choice, the one of the device. Language ids: "7" simplified Chinese, "8" English, "9"
 * traditional Chinese.
 */
public class Language {
    public static final String ID_SIMPLIFIED_CHINESE = "7";
    public static final String ID_ENGLISH = "8";
    public static final String ID_TRADITIONAL_CHINESE = "9";

    private static final String KEY_LANGUAGE_ID = "languageID";
    private static final String KEY_LANGUAGE_TYPE = "languageType";
    private static final String KEY_LANGUAGE_TYPE_NEW = "languageTypeNew";

    private Language() {
    }

    /** The language id to show texts in, without a context (privacy dialog, permission texts). */
    public static String getLocalLanguage() {
        return currentLanguageID(appContext());
    }

    /** The chosen language id, or the device's when none was chosen. */
    public static String currentLanguageID(Context context) {
        String id = null;
        if (context != null) {
            id = SharedPreferencesUtil.getString(context, KEY_LANGUAGE_ID);
        }
        return TextUtils.isEmpty(id) ? deviceLanguageId() : id;
    }

    /** The locale code of the app language, e.g. "zh_CN", for the lang parameter of web pages. */
    public static String getAppLangType(Context context) {
        String type = AppCacheUtils.get(CacheType.DEFAULT, KEY_LANGUAGE_TYPE_NEW, "");
        if (TextUtils.isEmpty(type) && context != null) {
            type = SharedPreferencesUtil.getString(context, KEY_LANGUAGE_TYPE);
        }
        if (!TextUtils.isEmpty(type)) {
            return type;
        }
        String id = currentLanguageID(context);
        if (ID_ENGLISH.equals(id)) {
            return "en_US";
        } else if (ID_TRADITIONAL_CHINESE.equals(id)) {
            return "zh_TW";
        }
        return "zh_CN";
    }

    private static Context appContext() {
        Context context = UtilContext.getApp();
        if (context == null) {
            try {
                context = com.blankj.utilcode.util.Utils.getApp();
            } catch (Exception e) {
                context = null;
            }
        }
        return context;
    }

    private static String deviceLanguageId() {
        Locale locale = Locale.getDefault();
        if (!"zh".equals(locale.getLanguage())) {
            return ID_ENGLISH;
        }
        String country = locale.getCountry();
        if ("Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
            return ID_TRADITIONAL_CHINESE;
        }
        return ID_SIMPLIFIED_CHINESE;
    }
}
