package com.zalmevel.app.businesskit.module.theme.model;

/**
 * How one screen is themed. The default instance follows the app theme.
 */
public class PageThemeInfo {
    private static final PageThemeInfo DEFAULT = new PageThemeInfo();

    public static PageThemeInfo getDefaultInstance() {
        return DEFAULT;
    }
}
