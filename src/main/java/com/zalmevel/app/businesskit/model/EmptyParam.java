package com.zalmevel.app.businesskit.model;

import com.zalmevel.app.imlib.domain.ChatTarget;

import java.io.Serializable;

/**
 * What a notification hands to EmptyActivity (extra "EMPTY_PARAM"), kept until the main screen can
 * act on it: the kind of target (type 2 = Ding with the Ding id, or a system message; 5 = chat) and
 * the chat or system group (extra "EMPTY_CHAT_TARGET").
 */
public class EmptyParam implements Serializable {
    private int type;
    private String dingId;
    private ChatTarget chatTarget;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDingId() {
        return dingId;
    }

    public void setDingId(String dingId) {
        this.dingId = dingId;
    }

    public ChatTarget getChatTarget() {
        return chatTarget;
    }

    public void setChatTarget(ChatTarget chatTarget) {
        this.chatTarget = chatTarget;
    }
}
