package com.zalmevel.app.util.bean;

/**
 * One identity (employee record) of the user in a team; a user may hold several in one team.
 */
public class IdentifyEmployee {
    private String id;
    private String cid;
    private boolean current;
    /** JSON of the conversation item that stands for this identity in the team list. */
    private String conversationItemStr;

    public String getId() {
        return id;
    }

    public String getCid() {
        return cid;
    }

    public boolean isCurrent() {
        return current;
    }

    public String getConversationItemStr() {
        return conversationItemStr;
    }

    public void setConversationItemStr(String conversationItemStr) {
        this.conversationItemStr = conversationItemStr;
    }
}
