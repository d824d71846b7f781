package com.zalmevel.app.businesskit.interaction.domain;

import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.util.cache.GsonUtil;

/**
 * What a chat message hands to a cooperation page (turn into an arrangement or a memo): the kind of
 * opening, the message and the chat it comes from. Passed on as JSON.
 */
public class WrapCooperateOpen {
    private String openType;
    private UIMessage message;
    private ChatTarget chatTarget;
    private String conversationType;
    private String chatTargetName;

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public UIMessage getMessage() {
        return message;
    }

    public void setMessage(UIMessage message) {
        this.message = message;
    }

    public ChatTarget getChatTarget() {
        return chatTarget;
    }

    public void setChatTarget(ChatTarget chatTarget) {
        this.chatTarget = chatTarget;
    }

    public String getConversationType() {
        return conversationType;
    }

    public void setConversationType(String conversationType) {
        this.conversationType = conversationType;
    }

    public String getChatTargetName() {
        return chatTargetName;
    }

    public void setChatTargetName(String chatTargetName) {
        this.chatTargetName = chatTargetName;
    }

    public String generateJson() {
        return GsonUtil.toJson(this);
    }
}
