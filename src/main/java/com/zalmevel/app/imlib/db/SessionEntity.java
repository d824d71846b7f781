package com.zalmevel.app.imlib.db;

/**
 * One conversation row as stored locally (see ConversationItemMapper): the chat target, the
 * texts shown in the list, unread and reminder state, and the draft as JSON.
 */
public class SessionEntity {

    public String id;
    public int sessionType;
    public String cid;
    public String uid;
    public long groupId;
    public int groupMask;
    public long sysGroupId;
    public String entityId;
    public String title;
    public String subTitle;
    public int top;
    public int unreadCount;
    public boolean disturb;
    public String remindMsgId;
    public int remindType;
    public long updateTime;
    public String imagePath;
    public String draft;
    public String draftReplyTarget;
    public int draftReplyType;
    /** -1 unknown, 0 unread, 1 read. */
    public int lastMsgReadStatus = -1;
}
