/*
 * Turns a tap on a "more" panel entry into a call to the subclass's onMenuClick, passing the
 * ChatOperationMenu held in the item's extendObject along with the adapter, view, position and
 * long-press flag.
 */
package com.zalmevel.app.businesskit.module.message.menu;

import android.view.View;

import com.zalmevel.app.businesslib.module.message.client.result.ChatOperationMenu;
import com.zalmevel.app.imkit.keyboard.adpater.ChatMenuItemAdapter;
import com.zalmevel.app.imkit.keyboard.data.MoreMenuItem;

/**
 * Routes taps on the chat's "more" panel entries to the chat, with the configured menu the entry
 * stands for.
 */
public abstract class ChatOperationMenuNavigator implements MoreMenuItem.OnMoreMenuClickListener {

    @Override
    public final void onMoreMenuClick(MoreMenuItem item, ChatMenuItemAdapter adapter, View view, int position,
                                      boolean isLongPress) {
        // A null item, or an item whose extendObject is null or of another type, is dropped
        // without calling onMenuClick.
        if (item != null && item.extendObject instanceof ChatOperationMenu) {
            onMenuClick((ChatOperationMenu) item.extendObject, adapter, view, position, isLongPress);
        }
    }

    protected abstract void onMenuClick(ChatOperationMenu chatOperationMenu, ChatMenuItemAdapter adapter, View view,
                                        int position, boolean isLongPress);
}
