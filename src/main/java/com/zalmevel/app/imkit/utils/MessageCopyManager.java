package com.zalmevel.app.imkit.utils;

import android.text.TextUtils;

import com.zalmevel.app.imlib.domain.GroupMember;
import com.zalmevel.app.imlib.domain.UIMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Remembers the last copied message text and its message, so a paste of exactly that text can take
 * the message's @-mentions along; also keeps the member list of each open group chat, used to
 * resolve mentions on paste.
 */
public class MessageCopyManager {

    private String copiedText;
    private UIMessage copiedMessage;
    private final Map<String, List<GroupMember>> groupMembers = new HashMap<>();

    private MessageCopyManager() {
    }

    public static MessageCopyManager getInstance() {
        return SingletonHolder.sInstance;
    }

    private static class SingletonHolder {
        private static final MessageCopyManager sInstance = new MessageCopyManager();
    }

    public synchronized void saveMessageCopyData(String text, UIMessage message) {
        copiedText = text;
        copiedMessage = message;
    }

    /** The message the text was copied from, when the text is exactly the last copied one. */
    public synchronized UIMessage getCopiedMessage(CharSequence text) {
        if (text != null && !TextUtils.isEmpty(copiedText) && copiedText.contentEquals(text)) {
            return copiedMessage;
        }
        return null;
    }

    public synchronized void setGroupMemberList(String groupId, List<GroupMember> members) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        groupMembers.put(groupId, members == null ? new ArrayList<GroupMember>() : new ArrayList<>(members));
    }

    public synchronized List<GroupMember> getGroupMemberList(String groupId) {
        return groupMembers.get(groupId);
    }

    public synchronized void removeGroupMemberList(String groupId) {
        groupMembers.remove(groupId);
    }
}
