/*
 * Holds group chat settings as a Serializable bean of private fields, with plain getters and
 * setters that store and return values unchanged. isCreate, isAnon, isShare, isSearch, canGroup,
 * revokeMemMsg and topicNotice start at 1 through initializers, and showOut starts as "1,2". Every
 * other field starts at 0 or null. No method depends on another, so calls can come in any order.
 */
package com.zalmevel.app.businesslib.result.msginfo;

import java.io.Serializable;

/**
 * 群配置
 */
public class MsgGroupInfo implements Serializable {
    /**
     * Keeping this number fixed lets stored instances load after compatible changes. Fields
     * missing from a stream come back as 0 or null, because deserialization skips field
     * initializers such as isCreate = 1.
     */
    private static final long serialVersionUID = 3914806844463691392L;
    /**
     * 会话创建、魔方点击进入校区、魔方创建会话
     * 创建stage，或者在群里面呼叫mvas进入校区
     * 点击用户头像，校区
     */
    private String entityQuickEntryInfo;
    /**
     * 会话创建、魔方点击进入校区、魔方创建会话
     * 创建stage，或者在群里面呼叫mvas进入校区
     * 点击用户头像，校区
     */
    private String entityQuickEntryApp;

    /**
     * 展示了入口，群可否创建 (会话内创建群组)
     */
    private int isCreate = 1;
    /**
     * 群会话成员上限
     */
    private int memberLimit = 0;
    /**
     * 是否能匿名
     */
    private int isAnon = 1;
    /**
     * 是否可以分享
     */
    private int isShare = 1;
    /**
     * 允许群成员搜索称谓
     */
    private int isSearch = 1;
    /**
     * 用户自己建群
     */
    private int canGroup = 1;
    /**
     * 是否设置群规则
     */
    private int isSetRule = 0; // false

    /**
     * 是否创建群话题
     */
    private int isTopic = 0; // false

    /**
     * No initializer, so 0 until set; its accessors are the last two methods in the class.
     */
    private int tpcCloseSchedule; // 关闭话题定时同步

    /**
     * 是否允许置顶消息
     */
    private int topMsg = 0; // false

    /**
     * 限制新成员可见群消息条数
     */
    private int newMemberMsgLimit;

    /**
     * 允许撤销新成员可见群消息时间
     */
    private int revokeNewMemberMsgTime;

    /**
     * 是否允许内部成员邀请外部成员入群
     */
    private int innerAddExternal;

    /**
     * 大代码 ["2","1"] 群规则场景配置。0:发起审批;1:创建话题;2:创建任务;3:创建投票
     */
    private String showOut = "1,2"; // 逗号分隔字符串

    /**
     * 群成员能否撤回消息,0:不可以;1:可以
     */
    private int revokeMemMsg = 1;

    /**
     * 新话题开启消息通知，0：关闭  1：开启
     */
    private int topicNotice = 1;

    /**
     * 话题同步配置
     * 话题同步设置  -1：开启独立话题   -2：开启远程话题
     */
    private String topicSyncConfig;

    /**
     * Returns comma-separated text as stored; the default "1,2" split on "," gives "1" and "2".
     * This getter does not split it.
     */
    public String getShowOut() {
        return showOut;
    }

    /**
     * Stores the text as given; neither the format nor null is checked.
     */
    public void setShowOut(String showOut) {
        this.showOut = showOut;
    }

    public String getEntityQuickEntryInfo() {
        return entityQuickEntryInfo;
    }

    public void setEntityQuickEntryInfo(String entityQuickEntryInfo) {
        this.entityQuickEntryInfo = entityQuickEntryInfo;
    }

    public String getEntityQuickEntryApp() {
        return entityQuickEntryApp;
    }

    public void setEntityQuickEntryApp(String entityQuickEntryApp) {
        this.entityQuickEntryApp = entityQuickEntryApp;
    }

    /**
     * Starts at 1 through its initializer.
     */
    public int getIsCreate() {
        return isCreate;
    }

    public void setIsCreate(int isCreate) {
        this.isCreate = isCreate;
    }

    /**
     * Starts at 0; the class gives 0 no special meaning, so how 0 is read is up to the caller.
     */
    public int getMemberLimit() {
        return memberLimit;
    }

    public void setMemberLimit(int memberLimit) {
        this.memberLimit = memberLimit;
    }

    public int getIsAnon() {
        return isAnon;
    }

    public void setIsAnon(int isAnon) {
        this.isAnon = isAnon;
    }

    public int getIsShare() {
        return isShare;
    }

    public void setIsShare(int isShare) {
        this.isShare = isShare;
    }

    public int getIsSearch() {
        return isSearch;
    }

    public void setIsSearch(int isSearch) {
        this.isSearch = isSearch;
    }

    public int getCanGroup() {
        return canGroup;
    }

    public void setCanGroup(int canGroup) {
        this.canGroup = canGroup;
    }

    public int getIsSetRule() {
        return isSetRule;
    }

    public void setIsSetRule(int isSetRule) {
        this.isSetRule = isSetRule;
    }

    public int getIsTopic() {
        return isTopic;
    }

    public void setIsTopic(int isTopic) {
        this.isTopic = isTopic;
    }

    public int getTopMsg() {
        return topMsg;
    }

    public void setTopMsg(int topMsg) {
        this.topMsg = topMsg;
    }

    public int getNewMemberMsgLimit() {
        return newMemberMsgLimit;
    }

    public void setNewMemberMsgLimit(int newMemberMsgLimit) {
        this.newMemberMsgLimit = newMemberMsgLimit;
    }

    /**
     * An int that reads 0 until set.
     */
    public int getRevokeNewMemberMsgTime() {
        return revokeNewMemberMsgTime;
    }

    public void setRevokeNewMemberMsgTime(int revokeNewMemberMsgTime) {
        this.revokeNewMemberMsgTime = revokeNewMemberMsgTime;
    }

    public int getInnerAddExternal() {
        return innerAddExternal;
    }

    public void setInnerAddExternal(int innerAddExternal) {
        this.innerAddExternal = innerAddExternal;
    }

    /**
     * Starts at 1, while most of the other group switches start at 0.
     */
    public int getRevokeMemMsg() {
        return revokeMemMsg;
    }

    public void setRevokeMemMsg(int revokeMemMsg) {
        this.revokeMemMsg = revokeMemMsg;
    }

    public int getTopicNotice() {
        return topicNotice;
    }

    public void setTopicNotice(int topicNotice) {
        this.topicNotice = topicNotice;
    }

    /**
     * 获取话题同步配置
     *
     * @return 话题同步配置
     */
    public String getTopicSyncConfig() {
        // Negative codes are held as Strings, so "-1" must be compared as text; the value is null
        // until set.
        return topicSyncConfig;
    }

    /**
     * 设置话题同步配置
     *
     * @param topicSyncConfig 话题同步配置
     */
    public void setTopicSyncConfig(String topicSyncConfig) {
        this.topicSyncConfig = topicSyncConfig;
    }

    public int getTpcCloseSchedule() {
        return tpcCloseSchedule;
    }

    public void setTpcCloseSchedule(int tpcCloseSchedule) {
        this.tpcCloseSchedule = tpcCloseSchedule;
    }
}
