package com.zalmevel.app.util.event;

/**
 * EventBus event: the conversation of the group (id as text) was deleted.
 */
public class DeleteConversationEvent {
    private final String groupId;

    public DeleteConversationEvent(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
