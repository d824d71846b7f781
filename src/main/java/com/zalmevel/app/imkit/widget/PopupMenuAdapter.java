package com.zalmevel.app.imkit.widget;

import android.view.View;

import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.MessageOperationMenu;

import java.util.List;

/**
 * Builds the long-press menu of a message bubble.
 */
public interface PopupMenuAdapter {

    /** The menu for a long press on the view of the message. */
    List<MessageOperationMenu> createContextMenu(View v, UIMessage item);

    /** As above; filterType selects a reduced menu (0 = full menu). */
    List<MessageOperationMenu> createContextMenu(View v, UIMessage item, int filterType);
}
