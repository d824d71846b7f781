package com.zalmevel.app.businesskit.event;

/**
 * Posted when a conversation is pinned to the top (isImTop true) or unpinned.
 */
public class TopConversationSettingEvent {
    public boolean isImTop;

    public TopConversationSettingEvent(boolean isImTop) {
        this.isImTop = isImTop;
    }
}
