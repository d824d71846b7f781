package com.zalmevel.app.basekit.tempStorage.model;

/**
 * Kept while the group info screen is open: the group and whether its chat has no messages.
 */
public class GroupIdChatRecordStorage {

    private final long groupId;
    private final boolean chatRecordEmpty;

    public GroupIdChatRecordStorage(long groupId, boolean chatRecordEmpty) {
        this.groupId = groupId;
        this.chatRecordEmpty = chatRecordEmpty;
    }

    public long getGroupId() {
        return groupId;
    }

    public boolean isChatRecordEmpty() {
        return chatRecordEmpty;
    }
}
