package com.zalmevel.app.imkit.model;

import com.zalmevel.app.imlib.model.User;

import java.util.List;

/**
 * The chat partner(s) of the current chat, cached for the web pages opened from it.
 * targetType: 1 private, 2 group, 9 secret private chat.
 */
public class GetTargetInfoVo {
    private int targetType;
    private String targetId;
    private String targetName;
    /** Members from other companies (cid + uid). */
    private List<User> eIds;
    /** Members of the login user's own company. */
    private List<String> uIds;

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public List<User> getEIds() {
        return eIds;
    }

    public void setEIds(List<User> eIds) {
        this.eIds = eIds;
    }

    public List<String> getUIds() {
        return uIds;
    }

    public void setUIds(List<String> uIds) {
        this.uIds = uIds;
    }
}
