package com.zalmevel.app.imkit.keyboard.data;

import android.net.Uri;

/**
 * One entry of the chat input's "more" panel: icon, name, and the object it stands for (e.g. the
 * server's ChatOperationMenu).
 */
public class MoreMenuItem {
    public Uri icon;
    public String name;
    public Object extendObject;

    public MoreMenuItem() {
    }

    public MoreMenuItem(Uri icon, String name, Object extendObject) {
        this.icon = icon;
        this.name = name;
        this.extendObject = extendObject;
    }
}
