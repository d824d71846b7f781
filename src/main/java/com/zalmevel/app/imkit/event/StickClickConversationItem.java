package com.zalmevel.app.imkit.event;

import com.zalmevel.app.imlib.domain.ConversationItem;

/**
 * Sticky request to open the chat of a conversation item.
 */
public class StickClickConversationItem {
    public ConversationItem item;

    public StickClickConversationItem(ConversationItem item) {
        this.item = item;
    }
}
