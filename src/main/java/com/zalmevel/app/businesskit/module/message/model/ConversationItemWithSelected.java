package com.zalmevel.app.businesskit.module.message.model;

import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.imlib.domain.GroupInfo;

import java.util.Objects;

/**
 * A conversation offered in a picker, with its selected flag and, for groups, the group info
 * loaded for the row. Two wrappers are equal when they wrap the same conversation, whatever their
 * selected flag, so a set of changes holds each conversation once.
 */
public class ConversationItemWithSelected {
    private ConversationItem conversationItem;
    private boolean selected;
    private GroupInfo groupInfo;

    public ConversationItem getConversationItem() {
        return conversationItem;
    }

    public void setConversationItem(ConversationItem conversationItem) {
        this.conversationItem = conversationItem;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ConversationItemWithSelected)) {
            return false;
        }
        return Objects.equals(conversationItem, ((ConversationItemWithSelected) o).conversationItem);
    }

    @Override
    public int hashCode() {
        return conversationItem == null ? 0 : conversationItem.hashCode();
    }
}
