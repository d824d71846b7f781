/*
 * Groups themes under one category name; themeList keeps no initial value, so it stays null unless
 * filled.
 */
package com.zalmevel.app.businesslib.module.theme.client.result;

import java.util.List;

/**
 * A category of themes.
 */
public class ThemeCateData {
    private String cateName;
    private List<ThemeConfigData> themeList;

    public String getCateName() {
        return cateName;
    }

    public List<ThemeConfigData> getThemeList() {
        return themeList;
    }
}
