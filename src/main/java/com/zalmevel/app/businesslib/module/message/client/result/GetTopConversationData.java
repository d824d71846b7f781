/*
 * Holds one pinned app with a getter and setter per field. Ids are long; the flags and counts are
 * ints that read 0 until set, and a 0 in isenable is neither of its documented values.
 */
package com.zalmevel.app.businesslib.module.message.client.result;

/**
 * An app pinned above the conversation list.
 */
public class GetTopConversationData {
    /**
     * Both ids are long, so values outside the int range fit.
     */
    private long id;
    private long groupId;
    private String name;
    private String description;
    private String icon;
    private String linkUrl;
    /** Seconds between unread-count requests. */
    private int countCycle;
    /** Address of the unread count. */
    private String countUrl;
    /**
     * countType and showType carry server codes that nothing here interprets.
     */
    private int countType;
    private int showType;
    /** 1: shows an unread count. */
    private int iscount;
    /** 1: off, 2: on. */
    private int isenable;
    /**
     * Spelt showorder here, unlike showOrder in ChatOperationMenu, and this class does not compare
     * itself, so callers decide any ordering.
     */
    private int showorder;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getCountCycle() {
        return countCycle;
    }

    public void setCountCycle(int countCycle) {
        this.countCycle = countCycle;
    }

    public String getCountUrl() {
        return countUrl;
    }

    public void setCountUrl(String countUrl) {
        this.countUrl = countUrl;
    }

    public int getCountType() {
        return countType;
    }

    public void setCountType(int countType) {
        this.countType = countType;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    /**
     * Returns the raw flag; test it against 1 rather than against nonzero.
     */
    public int getIscount() {
        return iscount;
    }

    public void setIscount(int iscount) {
        this.iscount = iscount;
    }

    /**
     * Returns the raw code, so "on" is a comparison with 2; a nonzero check would also accept 1,
     * which means off.
     */
    public int getIsenable() {
        return isenable;
    }

    public void setIsenable(int isenable) {
        this.isenable = isenable;
    }

    public int getShoworder() {
        return showorder;
    }

    public void setShoworder(int showorder) {
        this.showorder = showorder;
    }
}
