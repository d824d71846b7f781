package com.zalmevel.app.imkit.keyboard.data;

import android.net.Uri;
import android.view.View;

import com.zalmevel.app.imkit.keyboard.adpater.ChatMenuItemAdapter;

/**
 * One entry of the chat input's "more" panel: icon, name, and the object it stands for (e.g. the
 * server's ChatOperationMenu).
 */
public class MoreMenuItem {
    public Uri icon;
    public String name;
    public Object extendObject;
    /** Who handles a tap on the entry (may be null). */
    public OnMoreMenuClickListener clickListener;

    /** Tap (or long press) on an entry of the panel. */
    public interface OnMoreMenuClickListener {
        void onMoreMenuClick(MoreMenuItem item, ChatMenuItemAdapter adapter, View view, int position, boolean isLongPress);
    }

    public MoreMenuItem() {
    }

    public MoreMenuItem(Uri icon, String name, Object extendObject) {
        this.icon = icon;
        this.name = name;
        this.extendObject = extendObject;
    }
}
