// Stand-in for the China Mobile (CMCC) one-tap login SDK (com.cmic.gen.sdk, not in any public registry).
// The look of the operator auth page; the stand-in shows no page, so the settings are only kept.
package com.cmic.gen.sdk.view;

import java.util.HashMap;
import java.util.Map;

/**
 * Each builder setter stores its arguments as an array under the setter's own name, so a repeated
 * call replaces the earlier values. build() hands the config a copy of the map, so later builder
 * calls leave an already built config unchanged. Nothing in the class reads the stored settings
 * back.
 */
public class GenAuthThemeConfig {

    private final Map<String, Object[]> settings;

    private GenAuthThemeConfig(Map<String, Object[]> settings) {
        this.settings = settings;
    }

    public static class Builder {
        private final Map<String, Object[]> settings = new HashMap<>();

        public Builder setStatusBar(int color, boolean darkFont) {
            settings.put("setStatusBar", new Object[]{color, darkFont});
            return this;
        }

        public Builder setAuthContentView(android.view.View view) {
            settings.put("setAuthContentView", new Object[]{view});
            return this;
        }

        public Builder setClauseLayoutResID(int layoutId, String returnId) {
            settings.put("setClauseLayoutResID", new Object[]{layoutId, returnId});
            return this;
        }

        public Builder setNavTextSize(int size) {
            settings.put("setNavTextSize", new Object[]{size});
            return this;
        }

        public Builder setNavTextColor(int color) {
            settings.put("setNavTextColor", new Object[]{color});
            return this;
        }

        public Builder setNavColor(int color) {
            settings.put("setNavColor", new Object[]{color});
            return this;
        }

        public Builder setNumberSize(int size, boolean bold) {
            settings.put("setNumberSize", new Object[]{size, bold});
            return this;
        }

        public Builder setNumberColor(int color) {
            settings.put("setNumberColor", new Object[]{color});
            return this;
        }

        public Builder setNumFieldOffsetY(int offsetY) {
            settings.put("setNumFieldOffsetY", new Object[]{offsetY});
            return this;
        }

        public Builder setLogBtnTextColor(int color) {
            settings.put("setLogBtnTextColor", new Object[]{color});
            return this;
        }

        public Builder setLogBtnImgPath(String path) {
            settings.put("setLogBtnImgPath", new Object[]{path});
            return this;
        }

        public Builder setLogBtnText(String text, int color, int size, boolean bold) {
            settings.put("setLogBtnText", new Object[]{text, color, size, bold});
            return this;
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            settings.put("setLogBtnOffsetY", new Object[]{offsetY});
            return this;
        }

        public Builder setLogBtnMargin(int left, int right) {
            settings.put("setLogBtnMargin", new Object[]{left, right});
            return this;
        }

        public Builder setCheckTipText(String text) {
            settings.put("setCheckTipText", new Object[]{text});
            return this;
        }

        public Builder setGenBackPressedListener(GenBackPressedListener l) {
            settings.put("setGenBackPressedListener", new Object[]{l});
            return this;
        }

        public Builder setLogBtnClickListener(GenLoginClickListener l) {
            settings.put("setLogBtnClickListener", new Object[]{l});
            return this;
        }

        public Builder setGenCheckBoxListener(GenCheckBoxListener l) {
            settings.put("setGenCheckBoxListener", new Object[]{l});
            return this;
        }

        public Builder setGenCheckedChangeListener(GenCheckedChangeListener l) {
            settings.put("setGenCheckedChangeListener", new Object[]{l});
            return this;
        }

        public Builder setCheckedImgPath(String path) {
            settings.put("setCheckedImgPath", new Object[]{path});
            return this;
        }

        public Builder setUncheckedImgPath(String path) {
            settings.put("setUncheckedImgPath", new Object[]{path});
            return this;
        }

        public Builder setCheckBoxImgPath(String checked, String unchecked, int width, int height) {
            settings.put("setCheckBoxImgPath", new Object[]{checked, unchecked, width, height});
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            settings.put("setPrivacyState", new Object[]{checked});
            return this;
        }

        public Builder setPrivacyAlignment(String text, String clause1, String url1, String clause2, String url2, String clause3, String url3, String clause4, String url4) {
            settings.put("setPrivacyAlignment", new Object[]{text, clause1, url1, clause2, url2, clause3, url3, clause4, url4});
            return this;
        }

        public Builder setPrivacyText(int size, int color, int clauseColor, boolean gravityCenter, boolean bold) {
            settings.put("setPrivacyText", new Object[]{size, color, clauseColor, gravityCenter, bold});
            return this;
        }

        public Builder setClauseColor(int baseColor, int clauseColor) {
            settings.put("setClauseColor", new Object[]{baseColor, clauseColor});
            return this;
        }

        public Builder setPrivacyMargin(int left, int right) {
            settings.put("setPrivacyMargin", new Object[]{left, right});
            return this;
        }

        public Builder setAppLanguageType(int type) {
            settings.put("setAppLanguageType", new Object[]{type});
            return this;
        }

        public Builder setBackButton(boolean visible) {
            settings.put("setBackButton", new Object[]{visible});
            return this;
        }

        public Builder setWebDomStorage(boolean enable) {
            settings.put("setWebDomStorage", new Object[]{enable});
            return this;
        }

        public Builder setPrivacyBookSymbol(boolean symbol) {
            settings.put("setPrivacyBookSymbol", new Object[]{symbol});
            return this;
        }

        public Builder setAuthPageWindowMode(int width, int height) {
            settings.put("setAuthPageWindowMode", new Object[]{width, height});
            return this;
        }

        public Builder setThemeId(int themeId) {
            settings.put("setThemeId", new Object[]{themeId});
            return this;
        }

        public GenAuthThemeConfig build() {
            return new GenAuthThemeConfig(new HashMap<>(settings));
        }
    }
}
