package com.zalmevel.app.businesslib.module.theme.client.result;

/**
 * The themed icons of a bottom menu entry: default and selected (image ids).
 */
public class ThemedHomeMenuIconData {
    private String iconDefault;
    private String iconSelected;

    public String getIconDefault() {
        return iconDefault;
    }

    public String getIconSelected() {
        return iconSelected;
    }
}
