package com.zalmevel.app.businesskit.module.language.model;

import com.google.gson.JsonObject;

/**
 * Answer of getModuleLabelsApi: the label texts of one module in one language.
 */
public class LanguageDataBean {
    public int code;
    public LanguageData data;

    public static class LanguageData {
        /** Version of the labels. */
        public String labelv;
        /** Language id, e.g. "7" simplified Chinese, "8" English, "9" traditional Chinese. */
        public String langid;
        /** Locale code of the language, e.g. "zh_CN", "en_US", "ar_AE". */
        public String langtype;
        /** Text id to text. */
        public JsonObject label;
    }
}
