package com.zalmevel.app.businesskit.module.theme.model;

import java.util.List;

/**
 * A named group of themes offered on the theme page.
 */
public class ThemeCategory {
    public String name;
    /** Null when the category has no theme. */
    public List<ThemeConfigInfo> themeList;
}
