/*
 * Holds a set of chat configuration values as one Serializable bean: mostly int or String
 * switches, a few numeric limits, a nested BurnMsgConfig, lists of ChatInfoMsgTypes and
 * RemindConfig, and a JSON string of top-bar buttons. Every accessor except getBns and isMultiTeam
 * reads or writes a single field directly, with no checks. getBns parses its JSON string on each
 * call, and isMultiTeam turns an int into a boolean. Several switches start at 1 through field
 * initializers, revokeLimit, reEditTm and inputLimit start at set numbers, and the rest start at 0
 * or null. getSnapchat and getSnapchatConfig share one field.
 */
package com.zalmevel.app.businesslib.result.msginfo;

import android.text.TextUtils;

import com.zalmevel.app.basekit.bean.BannerMenu;
import com.zalmevel.app.util.bean.RemindConfig;
import com.zalmevel.app.util.cache.GsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 会话配置
 */
public class ChatInfo implements Serializable {
    /**
     * Keeping this number fixed lets serialized instances load after compatible field changes.
     * Java deserialization does not run field initializers, so a field missing from a stream comes
     * back as 0 or null rather than 1, 300, 3600 or 12000.
     */
    private static final long serialVersionUID = -7286064157933683947L;

    /**
     * 系统消息显示，1显示，0不显示
     */
    private int sysMsgEnable = 1;

    /**
     * 消息显示，1显示，0不显示
     */
    private int msgEnable = 1;
    /**
     * 可以加入聊天组
     */
    private int isChat = 1;
    /**
     * 在线状态
     */
    private int onlineState = 1;
    /**
     * 已读状态
     */
    private int readState = 1;
    /**
     * 复制消息
     */
    private int copyMsg = 1;
    /**
     * 创建组织外组（会话）
     */
    private int conGroup = 1;
    /**
     * 删除消息
     */
    private int delMsg = 0;
    /**
     * 撤回消息的时间限制
     */
    private long revokeLimit = 300;
    /**
     * 允许管理员编辑消息的发送时间限制
     */
    private long reEditTm = 3600;

    /**
     * 是否允许摇一摇
     */
    private int shakeMsg = 1;
    /**
     * 消息列表头像显示
     */
    private int avatarType = 0;
    /**
     * 同时管理多个群聊（1.是 0.否）
     */
    private int multiTeam = 1;

    /**
     * 是否允许发送表情（1.是 0否）
     */
    private int allowEmoji = 1;

    /**
     * 链接消息 外链配置
     */
    private int linkMsgPreview = 1;

    /**
     * 是否可以拨打电话，1可以，0不行
     */
    private int isMakeCall = 1;

    /**
     * Stored as a String, not a boolean, so callers must compare its text; it is null until set.
     */
    private String quickReply; // string,false 发送或新建支持快捷回复,true,false

    /**
     * An int with no initializer, so it reads 0 until set.
     */
    private int e9MsgOperate; // 管理组下E9单据消息是否支持更多操作：0 否  2 是

    /**
     * A String switch that is null until set; compare it as text, not as a number.
     */
    private String delUnReadSession; // 删除未读会话 0 关闭 1 打开

    /**
     * The values listed here start at 1, so an unset field reads 0, which matches neither of them.
     */
    private int wxEmojiCopy; // 复制 1.不支持删除； 2.支持删除

    /**
     * Kept as one raw String; this class does not split or check it, so any parsing of the codes
     * in it is left to the caller.
     */
    private String thkMdOpen; // 新建页显示copilot copilot 模块可见性，主持模块，APP端只需要判断是否可以从输入框拉起 0.主持 1.助手 2.业务 3.数据 4.文件   false false / 0.false / 1.true
    /**
     * 消息转发/合并转发
     */
    private String forwardMax;  // 一次转发消息最多转发的条数
    /**
     * No initializer, so 0 until set.
     */
    private int mergeRepetitiveReply; // 合并转发重复成员回复
    /**
     * 消息安全提示, 1:支持调用, 2:不支持调用(默认准则c)
     */
    private int securityTip;
    /**
     * 安全聊天是否支持调用
     */
    private int securityChat;
    /**
     * A String position code, null until set.
     */
    private String appSecTipPos;    // 消息安全提示位置 0.会话列表右侧 1.消息耳
    /**
     * 消息安全提示文本
     */
    private String secTipText;
    /**
     * 安全提示准则文本国际化
     */
    private String secTipTextI18n;
    /**
     * 文件助手开关
     */
    private int isFileassist;
    /**
     * 合并转发
     */
    private String mergeForward;

    /**
     * 单聊顶部按钮（json 字符串）
     */
    private String bns;

    /**
     * 合并转发当前转发消息条数
     */
    private String mergeForwardMax; // 1、转发消息条数应低于此配置 2、若关闭此配置,转发消息条数应低于<=100 false

    /**
     * 多身份 ChatInfoTO.IDENTITY_ON 开启；ChatInfoTO.IDENTITY_OFF 关闭
     */
    private int isIdentity;

    /**
     * 到了当前设定时间范围的结束时间后再发来的消息会有指定前缀（默认是三天），粒度是天
     */
    private int msgHandleLater;

    /**
     * 是否允许后台，静默消息
     */
    private int msgBackGround;
    /**
     * 是否可以拨打视频电话
     */
    private int videoCall;
    /**
     * 默认消息来源
     */
    private String msgFrmDft;

    /**
     * 会话背景图（服务端）
     */
    private String chatBgc;
    /**
     * 弹窗背景contBkClr:内容背景 tileBkClr;标题背景
     */
    private String popBgc;
    /**
     * 会话置顶类消息优先排序
     */
    private String sysMsgOrderRule; // 1？置顶优先级高：拖排序优先级高

    /**
     * 会话拖拽排序 功能开关(会话拖拽后会变为未读/已读,同时日终后列表恢复初始态) 0：关闭 1：开启
     */
    private String unreadDrag;

    /**
     * 会话页全局搜索,0：关闭 1：开启
     */
    private String glbSchHist;

    /**
     * 默认头像
     */
    private String defAvatar;

    /**
     * 在线设备
     */
    private String onlineDevice;

    /**
     * 同租户跨域会话的系统消息
     */
    private String tenantCrossSysMsg;

    /**
     *  消息删除方式
     */
    private String msgDelType;

    //  会话-biz开关
    /**
     * 是否可创建组织外组（会话）0：关闭 1：开启（多人聊天一级，创建会话新建页二级，创建Q友名称改成Q份）
     */
    private String friend;
    /**
     *  是否可创建组织内组（群组）0：关闭 1：开启（创建会话新建页一级，面对面创建stage要求，类似家庭群和圈子）
     */
    private String secIdentity;

    /**
     *  是否强化内部人员视角
     */
    private int externalSafety;

    /**
     *  多消息助手 开关 0：不展示独立入口；1：展示独立入口
     */
    private int multiMsgAsst;


    /**
     * 快捷回复消息
     * @return 快捷回复消息
     */
    public String getQuickReply() {
        return quickReply;
    }

    /**
     * 快捷回复消息
     * @param quickReply 快捷回复消息
     */
    public void setQuickReply(String quickReply) {
        this.quickReply = quickReply;
    }

    public String getOnlineDevice() {
        return onlineDevice;
    }

    public void setOnlineDevice(String onlineDevice) {
        this.onlineDevice = onlineDevice;
    }

    /**
     * 获取消息来源
     * @return 消息来源
     */
    public String getMsgfrom() {
        // msgFrom is declared below this method; Java lets an instance method use a field declared
        // later in the class, so the order does not matter.
        return msgFrom;
    }

    /**
     * 消息来源
     */
    private String msgFrom;

    public String getGlbSchHist() {
        return glbSchHist;
    }

    public void setGlbSchHist(String glbSchHist) {
        this.glbSchHist = glbSchHist;
    }

    public String getPopBgc() {
        return popBgc;
    }

    public void setPopBgc(String popBgc) {
        this.popBgc = popBgc;
    }

    public String getChatBgc() {
        return chatBgc;
    }

    public void setChatBgc(String chatBgc) {
        this.chatBgc = chatBgc;
    }

    public String getTenantCrossSysMsg() {
        return tenantCrossSysMsg;
    }

    public void setTenantCrossSysMsg(String tenantCrossSysMsg) {
        this.tenantCrossSysMsg = tenantCrossSysMsg;
    }

    /**
     * The parameter is spelled msgfrom and the field msgFrom, so the assignment needs no this.
     * prefix. The matching getter is getMsgfrom, with a lower-case f.
     */
    public void setMsgfrom(String msgfrom) {
        msgFrom = msgfrom;
    }

    /**
     * 获取默认消息来源
     * @return 默认消息来源
     */
    public String getMsgFrmDft() {
        // msgFrmDft is a separate field from msgFrom; setting one leaves the other unchanged.
        return msgFrmDft;
    }

    /**
     * 设置默认消息来源
     * @param msgFrmDft 默认消息来源
     */
    public void setMsgFrmDft(String msgFrmDft) {
        this.msgFrmDft = msgFrmDft;
    }

    /**
     * 系统细分变量
     */
    private int sys_dis;

    /**
     * 获取系统细分配置
     * @return 1是2不是
     */
    public int getSys_dis() {
        // Returns the stored int unchanged; an unset value reads 0, which is neither 1 nor 2.
        return sys_dis;
    }

    /**
     * 设置系统细分配置
     * @param sys_dis 系统细分配置
     */
    public void setSys_dis(int sys_dis) {
        this.sys_dis = sys_dis;
    }

    /**
     * 获取多消息助手开关
     * @return 多消息助手开关
     */
    public int getMultiMsgAsst() {
        // Reads 0 until set.
        return multiMsgAsst;
    }

    /**
     * 设置多消息助手参数
     * @param multiMsgAsst 配置参数
     */
    public void setMultiMsgAsst(int multiMsgAsst) {
        this.multiMsgAsst = multiMsgAsst;
    }

    /**
     *  集合群功能配置 是否展示新建页集合入口，包括合并单聊会话及创建新群聊
     */
    private int banner; // 可取值：1 开启，2 关闭
    /**
     * 集合菜单
     *
     * @return 集合菜单
     */
    public int getBanner() {
        // Reads 0 until set, which lies outside the 1 and 2 noted on the field, so callers must
        // decide how to treat 0.
        return banner;
    }

    /**
     * 集合菜单
     * banner
     */
    public void setBanner(int banner) {
        this.banner = banner;
    }

    /**
     * 单聊顶部按钮配置，解析失败时返回 null
     *
     * @return 单聊顶部按钮配置
     */
    public List<BannerMenu> getBns() {
        // TextUtils.isEmpty is true for both null and "", so either one skips parsing and falls
        // through to return null.
        if (!TextUtils.isEmpty(bns)) {
            try {
                // Parses the JSON text into BannerMenu items on every call. Nothing is cached, so
                // each call repeats the parse.
                return GsonUtil.getObjects(bns, BannerMenu.class);
            } catch (Exception e) {
                // Any exception from parsing is printed and swallowed, so malformed text also
                // yields null instead of a thrown error.
                e.printStackTrace();
            }
        }
        // Callers get null for missing, empty or unparsable data and must check for it. bns has no
        // setter, so its value comes only from writing the field directly, as deserialization
        // does.
        return null;
    }

    /**
     *  删除未读会话 0关闭 1打开
     * @return 删除未读会话
     */
    public String getDelUnReadSession() {
        return delUnReadSession;
    }

    /**
     *  删除未读会话 0关闭 1打开
     * @param delUnReadSession 删除未读会话
     */
    public void setDelUnReadSession(String delUnReadSession) {
        this.delUnReadSession = delUnReadSession;
    }

    /**
     *  是否支持复制表情
     * @return 是否支持复制表情
     */
    public int getWxEmojiCopy() {
        return wxEmojiCopy;
    }

    /**
     *  是否支持复制表情
     * @param wxEmojiCopy 是否支持复制表情
     */
    public void setWxEmojiCopy(int wxEmojiCopy) {
        this.wxEmojiCopy = wxEmojiCopy;
    }



    /**
     * 新建页显示copilot
     *
     * @return 开启与未开启
     */
    public String getThkMdOpen() {
        return thkMdOpen;
    }

    /**
     * 新建页显示copilot
     *
     * @param thkMdOpen 开启与未开启
     */
    public void setThkMdOpen(String thkMdOpen) {
        this.thkMdOpen = thkMdOpen;
    }

    /**
     * 一次转发消息最多转发的条数
     *
     * @return 一次转发消息最多转发的条数
     */
    public String getForwardMax() {
        // A count held as a String. A caller that converts it with Integer.parseInt must handle
        // null and non-numeric text, which both throw NumberFormatException.
        return forwardMax;
    }

    /**
     * 一次转发消息最多转发的条数
     */
    public void setForwardMax(String forwardMax) {
        this.forwardMax = forwardMax;
    }

    // 企业消息安全方案流程配置

    /**
     * 消息安全提示, 1:支持调用, 2:不支持调用(默认准则c)
     */
    public int getSecurityTip() {
        // Reads 0 until set, while the documented values are 1 and 2.
        return securityTip;
    }

    /**
     * 消息安全提示, 1:支持调用, 2:不支持调用(默认准则c)
     */
    public void setSecurityTip(int securityTip) {
        this.securityTip = securityTip;
    }

    /**
     * 消息安全提示位置 0.会话列表右侧 1.消息耳
     *
     * @return 0.会话列表右侧 1.消息耳
     */
    public String getAppSecTipPos() {
        return appSecTipPos;
    }

    /**
     * 消息安全提示位置 0.会话列表右侧 1.消息耳
     */
    public void setAppSecTipPos(String appSecTipPos) {
        this.appSecTipPos = appSecTipPos;
    }

    /**
     * 获取消息安全提示原因文本
     *
     * @return 安全提示准则文本
     */
    public String getSecTipText() {
        return secTipText;
    }

    /**
     * 设置消息安全提示原因文本
     *
     * @param secTipText 安全提示准则文本
     */
    public void setSecTipText(String secTipText) {
        this.secTipText = secTipText;
    }

    /**
     * Separate from secTipText; neither field is filled from the other, so each must be set on its
     * own.
     */
    public String getSecTipTextI18n() {
        return secTipTextI18n;
    }

    public void setSecTipTextI18n(String secTipTextI18n) {
        this.secTipTextI18n = secTipTextI18n;
    }

    /**
     * 获取会话头像模式
     *
     * @return 头像模式
     */
    public int getAvatarType() {
        return avatarType;
    }

    /**
     * 设置会话头像模式
     *
     * @param avatarType 头像模式
     */
    public void setAvatarType(int avatarType) {
        this.avatarType = avatarType;
    }

    /**
     * 是否可以拨打电话
     * @return 1可以,0不行
     */
    public int getIsMakeCall() {
        // Starts at 1, while videoCall starts at 0 and audioVideoType at null. The three fields
        // are independent, and none of them updates another.
        return isMakeCall;
    }

    /**
     * 是否可以拨打电话
     * @param isMakeCall 1可以,0不行
     */
    public void setIsMakeCall(int isMakeCall) {
        this.isMakeCall = isMakeCall;
    }

    /**
     * 何时可以拨打电话
     * none 全部禁止拨打电话
     * end 会话安全结束后可以拨打电话
     * normal 会话进行中就可以拨打电话
     */
    private String audioVideoType;

    /**
     * Free text with no check. The words listed on the field are not enforced, and the value is
     * null until set.
     */
    public String getAudioVideoType() {
        return audioVideoType;
    }

    public void setAudioVideoType(String audioVideoType) {
        this.audioVideoType = audioVideoType;
    }

    /**
     * 阅后即焚消息
     */
    private BurnMsgConfig snapchat;
    /**
     * 阅后即焚开关
     */
    private String snapchatEnable;

    /**
     * Returns the stored BurnMsgConfig reference itself, so changes made through it show up in
     * this object; null until set.
     */
    public BurnMsgConfig getSnapchat() {
        return snapchat;
    }

    public void setSnapchat(BurnMsgConfig snapchat) {
        this.snapchat = snapchat;
    }

    /**
     * Independent of snapchat: setting the config object does not change this String, and the
     * reverse also holds.
     */
    public String getSnapchatEnable() {
        return snapchatEnable;
    }

    public void setSnapchatEnable(String snapchatEnable) {
        this.snapchatEnable = snapchatEnable;
    }
    /**
     * An alias of getSnapchat; both read the same snapchat field.
     */
    public BurnMsgConfig getSnapchatConfig() {
        return snapchat;
    }

    /**
     * Writes the same field as setSnapchat, so whichever setter runs last decides the value.
     */
    public void setSnapchatConfig(BurnMsgConfig snapchatConfig) {
        snapchat = snapchatConfig;
    }

    /**
     * 消息删除方式
     * @return 消息删除方式
     */
    public String getMsgDelType() {
        return msgDelType;
    }

    /**
     * 消息删除方式
     * @param msgDelType 消息删除方式
     */
    public void setMsgDelType(String msgDelType) {
        this.msgDelType = msgDelType;
    }

    /**
     * 一条消息合并转发的次数
     * @return 一条消息合并转发的次数
     */
    public String getMergeForwardMax() {
        // A String count kept apart from forwardMax; setting one does not change the other.
        return mergeForwardMax;
    }

    /**
     * 一条消息合并转发的次数
     * @param mergeForwardMax 一条消息合并转发的次数
     */
    public void setMergeForwardMax(String mergeForwardMax) {
        this.mergeForwardMax = mergeForwardMax;
    }

    /**
     * 管理员编辑消息的时期限制
     * @return 管理员编辑消息的时期限制
     */
    public long getReEditTm() {
        // Starts at 3600 through its initializer.
        return reEditTm;
    }

    /**
     * 管理员编辑消息的时期限制
     * @param reEditTm 管理员编辑消息的时期限制
     */
    public void setReEditTm(int reEditTm) {
        // Takes an int that Java widens to the long field, so only values from Integer.MIN_VALUE
        // to Integer.MAX_VALUE can be set here; for example, 7200 is stored as 7200L.
        this.reEditTm = reEditTm;
    }

    /**
     * 合并转发
     *
     * @return 合并转发
     */
    public String getMergeForward() {
        return mergeForward;
    }

    /**
     * 合并转发
     * @param mergeForward 合并转发
     */
    public void setMergeForward(String mergeForward) {
        this.mergeForward = mergeForward;
    }

    /**
     * 多身份 ChatInfoTO.IDENTITY_ON 开启；ChatInfoTO.IDENTITY_OFF 关闭
     *
     * @return 多身份
     */
    public int getIsIdentity() {
        // Reads 0 until set.
        return isIdentity;
    }

    /**
     * 多身份 ChatInfoTO.IDENTITY_ON 开启；ChatInfoTO.IDENTITY_OFF 关闭
     * @param isIdentity 是否多身份
     */
    public void setIsIdentity(int isIdentity) {
        this.isIdentity = isIdentity;
    }

    /**
     * 文件助手开关
     *
     * @return 文件助手开关
     */
    public int getIsFileassist() {
        return isFileassist;
    }

    /**
     * 文件助手开关
     *
     * @param isFileassist 文件助手开关
     */
    public void setIsFileassist(int isFileassist) {
        this.isFileassist = isFileassist;
    }

    /**
     * 是否可以拨打视频电话
     * 1可以
     * 0 不行
     *
     * @return 是否可以拨打视频电话
     */
    public int getVideoCall() {
        // Starts at 0, unlike isMakeCall, which starts at 1. Video calling therefore reads as 0
        // until a value is set.
        return videoCall;
    }

    /**
     * 是否可以拨打视频电话
     * 1可以
     * 0 不行
     *
     * @param videoCall
     */
    public void setVideoCall(int videoCall) {
        this.videoCall = videoCall;
    }

    /**
     * 到了当前设定时间范围的结束时间后再发来的消息会有指定前缀（默认是三天），粒度是天
     * @return 到了当前设定时间范围的结束时间后再发来的消息会有指定前缀
     */
    public int getMsgHandleLater() {
        // The field has no initializer, so this returns 0 until set; nothing in this class
        // supplies a fallback number of days.
        return msgHandleLater;
    }

    /**
     * 到了当前设定时间范围的结束时间后再发来的消息会有指定前缀（默认是三天），粒度是天
     * @param msgHandleLater 到了当前设定时间范围的结束时间后再发来的消息会有指定前缀（默认是三天），粒度是天
     */
    public void setMsgHandleLater(int msgHandleLater) {
        this.msgHandleLater = msgHandleLater;
    }

    /**
     * 静默消息，是否可用
     * @return 静默消息，是否可用
     */
    public int getMsgBackGround() {
        return msgBackGround;
    }

    /**
     * 设置静默消息
     * @param msgBackGround 静默消息
     */
    public void setMsgBackGround(int msgBackGround) {
        this.msgBackGround = msgBackGround;
    }

    /**
     * 是否允许发送表情
     * @return 是否允许发送表情
     */
    public int getAllowEmoji() {
        // Starts at 1 through its initializer.
        return allowEmoji;
    }

    /**
     * 设置是否允许发送表情
     * @param allowEmoji 是否允许发送表情
     */
    public void setAllowEmoji(int allowEmoji) {
        this.allowEmoji = allowEmoji;
    }

    /**
     * Starts at 1. Its setter sits further down with the other plain accessors.
     */
    public int getIsChat() {
        return isChat;
    }

    /**
     * 会话是否显示，1显示，0不显示
     * @return 会话是否显示，1显示，0不显示
     */
    public int getMsgEnable() {
        return msgEnable;
    }

    /**
     * 设置会话是否显示，1显示，0不显示
     * @param msgEnable 会话是否显示，1显示，0不显示
     */
    public void setMsgEnable(int msgEnable) {
        this.msgEnable = msgEnable;
    }

    /**
     * 系统消息是否显示，1显示，0不显示
     * @return 系统消息是否显示，1显示，0不显示
     */
    public int getSysMsgEnable() {
        return sysMsgEnable;
    }

    /**
     * 系统消息是否显示，1显示，0不显示
     * @param sysMsgEnable 系统消息是否显示，1显示，0不显示
     */
    public void setSysMsgEnable(int sysMsgEnable) {
        this.sysMsgEnable = sysMsgEnable;
    }

    /**
     * Setters here do not check their input, so any value other than 0 or 1 is stored as given.
     */
    public void setIsChat(int isChat) {
        this.isChat = isChat;
    }

    public int getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(int onlineState) {
        this.onlineState = onlineState;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public int getCopyMsg() {
        return copyMsg;
    }

    public void setCopyMsg(int copyMsg) {
        this.copyMsg = copyMsg;
    }

    public int getDelMsg() {
        // Unlike the neighbouring switches, this one starts at 0.
        return delMsg;
    }

    public void setDelMsg(int delMsg) {
        this.delMsg = delMsg;
    }

    public long getRevokeLimit() {
        // Returns a long that starts at 300.
        return revokeLimit;
    }

    /**
     * The int argument is widened to the long field, so 600 is stored as 600L. Values beyond the
     * int range cannot be passed through this method.
     */
    public void setRevokeLimit(int revokeLimit) {
        this.revokeLimit = revokeLimit;
    }

    public int getShakeMsg() {
        return shakeMsg;
    }

    public void setShakeMsg(int shakeMsg) {
        this.shakeMsg = shakeMsg;
    }

    public int getMultiTeam() {
        return multiTeam;
    }

    public void setMultiTeam(int multiTeam) {
        this.multiTeam = multiTeam;
    }

    public boolean isMultiTeam() {
        // True only for exactly 1. The default 1 gives true, while 0, 2 or any other stored value
        // gives false.
        return multiTeam == 1;
    }

    /**
     * 会话页创建组织外组入口 1显示，0不显示
     *
     * @return 是否展示创建组织外组（创建会话）
     */
    public int getConGroup() {
        return conGroup;
    }

    /**
     * 会话页创建组织外组入口 1显示，0不显示
     *
     * @param conGroup
     */
    public void setConGroup(int conGroup) {
        this.conGroup = conGroup;
    }

    /**
     * 安全聊天是否支持调用
     *
     * @return 是否支持调用
     */
    public int getSecurityChat() {
        // Reads 0 until set.
        return securityChat;
    }

    /**
     * 安全聊天是否支持调用
     *
     * @param securityChat 0.禁用安全聊天 1.支持调用
     */
    public void setSecurityChat(int securityChat) {
        this.securityChat = securityChat;
    }

    /**
     * 合并转发重复成员回复
     *
     * @return 合并转发重复成员回复
     */
    public int getMergeRepetitiveReply() {
        return mergeRepetitiveReply;
    }

    /**
     * 合并转发重复成员回复
     *
     * @param mergeRepetitiveReply 合并转发重复成员回复
     */
    public void setMergeRepetitiveReply(int mergeRepetitiveReply) {
        this.mergeRepetitiveReply = mergeRepetitiveReply;
    }

    /**
     * 是否支持云客服
     *
     * @return 是否支持云客服
     */
    public int getXiaoEAssistant() {
        // Reads 0 until set, which is neither of the values 1 and 2 listed on the setter.
        return xiaoEAssistant;
    }

    /**
     * 是否支持云客服
     *
     * @param xiaoEAssistant 1.不支持  2.支持
     */
    public void setXiaoEAssistant(int xiaoEAssistant) {
        this.xiaoEAssistant = xiaoEAssistant;
    }

    public int getLinkMsgPreview() {
        return linkMsgPreview;
    }

    public void setLinkMsgPreview(int linkMsgPreview) {
        this.linkMsgPreview = linkMsgPreview;
    }

    public int getE9MsgOperate() {
        return e9MsgOperate;
    }

    public void setE9MsgOperate(int e9MsgOperate) {
        this.e9MsgOperate = e9MsgOperate;
    }

    /**
     * Declared after its accessors, which Java allows for instance fields.
     */
    private int xiaoEAssistant;

    /**
     * 消息类型可见性
     */
    private ArrayList<ChatInfoMsgTypes> msgTypes;

    /**
     * Returns the stored ArrayList itself, so a caller that changes it changes this object's list;
     * null until set.
     */
    public ArrayList<ChatInfoMsgTypes> getMsgTypes() {
        return msgTypes;
    }

    /**
     * Keeps the caller's list reference as given, so later changes to that list show up here.
     */
    public void setMsgTypes(ArrayList<ChatInfoMsgTypes> msgTypes) {
        this.msgTypes = msgTypes;
    }

    /**
     *  语音转文字配置 1为开启
     */
    private String appVoiceToTextEnable;

    /**
     *  语音转文字配置 1为开启
     */
    private int appVoiceToText;

    /**
     * appVoiceToTextEnable (String) and appVoiceToText (int) are two unlinked fields; setting one
     * does not change the other.
     */
    public String getAppVoiceToTextEnable() {
        return appVoiceToTextEnable;
    }

    public void setAppVoiceToTextEnable(String appVoiceToTextEnable) {
        this.appVoiceToTextEnable = appVoiceToTextEnable;
    }

    public int getAppVoiceToText() {
        return appVoiceToText;
    }

    public void setAppVoiceToText(int appVoiceToText) {
        this.appVoiceToText = appVoiceToText;
    }

    /**
     * 消息添加权限
     * 无权限添加的用户点击提醒后显示提示
     * 消息添加权限配置 1：只是发送人 2：是特定人员 3：参与人
     */
    private int msgAddPermissionType;

    /**
     * Reads 0 until set, while the documented values are 1 to 3.
     */
    public int getMsgAddPermissionType() {
        return msgAddPermissionType;
    }

    public void setMsgAddPermissionType(int msgAddPermissionType) {
        this.msgAddPermissionType = msgAddPermissionType;
    }

    /**
     * 强化内部用户：0.关闭内部用户强化功能；1.强化；6.强化内部人员（任务/问卷等@时，未被@的人能查看任务等消息，但不能进入任务等详情页）
     */
    public int getExternalSafety() {
        return externalSafety;
    }

    public void setExternalSafety(int externalSafety) {
        this.externalSafety = externalSafety;
    }

    /**
     * 输入限制 默认值 12000
     */
    private int inputLimit = 12000;

    /**
     * Starts at 12000 through its initializer.
     */
    public int getInputLimit() {
        return inputLimit;
    }

    /**
     * Accepts any int, including 0 or a negative number, without a check.
     */
    public void setInputLimit(int inputLimit) {
        this.inputLimit = inputLimit;
    }

    /**
     *  会话引用、话题同步、clone/new
     */
    private int relateEnable;

    public int getRelateEnable() {
        return relateEnable;
    }

    public void setRelateEnable(int relateEnable) {
        this.relateEnable = relateEnable;
    }

    /**
     * 会话/话题不同数字对应不同提醒方式
     */
    private List<RemindConfig> remindList;

    /**
     * Returns the stored list reference, not a copy; null until set.
     */
    public List<RemindConfig> getRemindList() {
        return remindList;
    }

    public void setRemindList(List<RemindConfig> remindList) {
        this.remindList = remindList;
    }

    public String getFriend() {
        return friend;
    }

    public void setFriend(String friend) {
        this.friend = friend;
    }

    public String getSecIdentity() {
        return secIdentity;
    }

    public void setSecIdentity(String secIdentity) {
        this.secIdentity = secIdentity;
    }

    public String getDefAvatar() {
        return defAvatar;
    }

    public void setDefAvatar(String defAvatar) {
        this.defAvatar = defAvatar;
    }

    /**
     * 消息转文字推荐展示话题亮点
     * recgEnable = 1 时为true
     * 1 表示开启
     */
    private int recgEnable;

    /**
     * 消息转文字推荐展示话题亮点 开关
     */
    public int getRecgEnable() {
        // Reads 0 until set. Only a stored 1 means on, as noted on the field.
        return recgEnable;
    }

    public void setRecgEnable(int recgEnable) {
        this.recgEnable = recgEnable;
    }

    /**
    *  会话拖拽排序 功能开关(会话拖拽后会变为未读/已读,同时日终后列表恢复初始态) 0：关闭 1：开启
    * @return getUnreadDrag
    */
    public String getUnreadDrag() {
        // A String switch, null until set, so it must be compared as text.
        return unreadDrag;
    }

    /**
    *  会话拖拽排序 功能开关(会话拖拽后会变为未读/已读,同时日终后列表恢复初始态) 0：关闭 1：开启
    * @param unreadDrag setUnreadDrag
    */
    public void setUnreadDrag(String unreadDrag) {
        this.unreadDrag = unreadDrag;
    }

    public String getSysMsgOrderRule() {
        return sysMsgOrderRule;
    }

    public void setSysMsgOrderRule(String sysMsgOrderRule) {
        this.sysMsgOrderRule = sysMsgOrderRule;
    }

    /**
    * h5消息(moveOn中台卡片配置中子类型：H5链接) 消息收拢开关
    *
    * @return msgH5
    */
    public int getMsgH5() {
        // Backed by msgH5, which is declared just below; it reads 0 until set.
        return msgH5;
    }

    /**
    * h5消息(moveOn中台卡片配置中子类型：H5链接) 消息收拢开关
    *
    * @param msgH5 msgH5
    */
    public void setMsgH5(int msgH5) {
        this.msgH5 = msgH5;
    }

    /** h5消息(moveOn中台卡片配置中子类型：H5链接) 消息收拢开关 */
    private int msgH5;

    /** AI 生成开关 */
    private String aiGen;
    /**
     * A String, null until set.
     */
    public String getAiGen() {
        return aiGen;
    }

    public void setAiGen(String aiGen) {
        this.aiGen = aiGen;
    }
}
