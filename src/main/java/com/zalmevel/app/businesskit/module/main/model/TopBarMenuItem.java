package com.zalmevel.app.businesskit.module.main.model;

import android.net.Uri;

/**
 * One entry of the main screen's "+" menu: its text, icon and function type (e.g. -5 Ding,
 * -8 deal later).
 */
public class TopBarMenuItem {
    public String name;
    public Uri icon;
    public int type;

    public TopBarMenuItem(String name, Uri icon, int type) {
        this.name = name;
        this.icon = icon;
        this.type = type;
    }
}
