/*
 * Plain holder of the message and chat being acted on, filled through setters and read through
 * getters with no checks. Each field stays null, or 0 for roleType, until it is set.
 */
package com.zalmevel.app.imkit.model;

import com.zalmevel.app.imlib.domain.ChatTarget;

import java.util.List;

/**
 * The message and chat the user is acting on, cached for the web pages opened from the chat
 * (ding, schedule, task ...), which read it back through the JS bridge.
 */
public class GetMsgInfoVo {
    private String msgId;
    private ChatTarget chatTarget;
    /** "1" private, "2" group, "9" secret private chat. */
    private String targetType;
    /**
     * Kept separately from chatTarget; nothing in this class keeps the two in step.
     */
    private String groupId;
    private String targetName;
    private int roleType;
    private String cid;
    private String uid;
    private List<String> atUids;
    private String selectedTxt;
    /** JSON of the message body of a ding message. */
    private String dingMessage;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public ChatTarget getChatTarget() {
        return chatTarget;
    }

    public void setChatTarget(ChatTarget chatTarget) {
        this.chatTarget = chatTarget;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public List<String> getAtUids() {
        return atUids;
    }

    public void setAtUids(List<String> atUids) {
        // Stores the caller's list itself, not a copy, so later changes to that list show through
        // getAtUids.
        this.atUids = atUids;
    }

    public String getSelectedTxt() {
        return selectedTxt;
    }

    public void setSelectedTxt(String selectedTxt) {
        this.selectedTxt = selectedTxt;
    }

    public String getDingMessage() {
        return dingMessage;
    }

    public void setDingMessage(String dingMessage) {
        // Stored as given; the JSON is not parsed or checked here.
        this.dingMessage = dingMessage;
    }
}
