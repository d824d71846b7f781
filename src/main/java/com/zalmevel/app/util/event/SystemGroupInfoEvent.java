/*
 * Carries one system account's display and notification settings as a plain object with public
 * mutable fields. Every field except avatar is set by the constructor, so avatar stays null until
 * assigned directly.
 */
package com.zalmevel.app.util.event;

import java.util.List;

/**
 * 企信 - attribute prams model（正常数据 更新）
 */
public class SystemGroupInfoEvent {
    public String avatar;//系统号头像
    public String name;//系统号名称
    public long targetId;//系统号Id|系统id
    public int clear;
    public List<Integer> typeIds;
    public String gtype;
    public int enable;//是否禁言，0可发，1禁止
    public int top;//是否置顶，1置顶，0不置顶
    public int remind;//是否提醒，0提醒，1免打扰
    public int ignore;
    public int defmark;
    public String mark;//备注
    public int jumpAll;
    public String openUrl;//跳转内部地址
    public int openAction;
    public String describe;//内容描述
    public String sshow;//系统号描述
    public int subscript;//下标
    public int order;
    public int hideSender;
    /**
     * Parameters run in a different order from the field declarations: clear follows gtype, and
     * enable follows remind. Many are adjacent ints, so swapped arguments still compile.
     */
    public SystemGroupInfoEvent(String name, long targetId, List<Integer> typeIds, String gtype,
                                int clear, int top, int remind, int enable, int ignore, int defmark,
                                String mark, int jumpAll, String openUrl, int openAction, String describe,
                                String sshow, int subscript, int order, int hideSender) {
        this.name = name;
        this.targetId = targetId;
        this.clear = clear;
        this.typeIds = typeIds;
        this.gtype = gtype;
        this.enable = enable;
        this.top = top;
        this.remind = remind;
        this.ignore = ignore;
        this.defmark = defmark;
        this.mark = mark;
        this.jumpAll = jumpAll;
        this.openUrl = openUrl;
        this.openAction = openAction;
        this.describe = describe;
        this.sshow = sshow;
        this.subscript = subscript;
        this.order = order;
        this.hideSender = hideSender;
    }

}
