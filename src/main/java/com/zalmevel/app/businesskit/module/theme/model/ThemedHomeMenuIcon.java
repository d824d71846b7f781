package com.zalmevel.app.businesskit.module.theme.model;

import android.net.Uri;

/**
 * The icons of one bottom bar tab in a theme: normal and selected.
 */
public class ThemedHomeMenuIcon {
    public final Uri iconDefault;
    public final Uri iconSelected;

    public ThemedHomeMenuIcon(Uri iconDefault, Uri iconSelected) {
        this.iconDefault = iconDefault;
        this.iconSelected = iconSelected;
    }
}
