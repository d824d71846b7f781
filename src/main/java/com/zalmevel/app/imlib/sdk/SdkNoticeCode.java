/*
 * Defines the notice kinds used by the IM SDK layer, each bound to an integer code. The codes fall
 * in numeric bands: 100s for logout and user status, 150s to 170s for single-chat messages and
 * their status, 200s for group changes, 250s for group messages, 300s for system messages and 350s
 * for sessions. Reminders, DING, user, friend, robot, schedule and note notices follow, and 650
 * onward covers topics, transport and reporting. Callers read the number through getCode, and this
 * enum offers no reverse lookup from a number to a constant.
 */
package com.zalmevel.app.imlib.sdk;

/**
 * Every code here is distinct, but the numbers are not contiguous (154 is followed by 156, and 224
 * by 213), so a code value and the constant's ordinal() position cannot stand in for each other.
 */
public enum SdkNoticeCode {
    kNotiLogout(100), //登出
    kNotiUserStatusChange(101), //用户上下线通知

    kNotiSendSingleMsg(150),        //发送单聊消息
    kNotiSetSingleMsgReadStatus(151),        //设置单聊消息已读
    kNotiWithdrawSingleMsg(152),        //撤回单聊消息
    kNotiForwardMsg(153),        //转发单聊消息
    kNotiEditMsg(154),
    kNotiFailedSingleMsgStatus(156),

    kMsgDesStatusNoti(170),
    kUpdateMsgDesCfgNoti(171),

    kNotiCreateGroup(200),            //群创建通知
    kNotiInviteToGroup(201),        //群邀请(发送给被邀请人)
    kNotiExitGroup(202),            //退出群通知
    kNotiKickGroupMember(203),        //群成员体退通知
    kNotiModifyGroupInfo(204),        //群名修改通知
    kNotiSetGroupAdmin(205),        //群管理员设置通知
    kNotiModifyGroupAvatar(206),    //群头像修改通知
    kNotiSetGroupRSOnOff(207),            //设置开启关闭响应申请通知
    kNotiGroupApplyReply(208),    //群成员申请回复通知
    kNotiSetGroupOnOff(209),        //设置群全体禁言或者取消禁言通知
    kNotiDestroyGroup(210),        //解散群通知
    kNotiSetGroupMsgPrivilege(211),    //设置群聊天权限通知
    kNotiDelGroupMsgPrivilege(212),    //删除群聊天权限通知
    kNotiDelGroupLabel(214),            //群组删除标签通知
    kNotiSetMaxNum(215),
    kNotiGroupStatusReply(220),

    kNotiMsgRelGroup(221),
    KNotiSetUserSelfGroupInfo(222),       // setUserSelfGroupInfo
    KNotiEntityMainGroupChange(223),    // entityMainGroupChange
    kNotiAsynGroupInfo(224),            // asynGroupInfo

    /**
     * This constant is declared after 224 although its code is 213, so values() does not return
     * codes in ascending order. Anything that needs sorted order must sort by getCode.
     */
    kNotiModGroupRelInfo(213),            //群组更改相关群通知

    kNotiSendGroupMsg(250),            //发送群聊消息
    kNotiWithdrawGroupMsg(251),    //撤回群聊消息
    kNotiSetGroupMsgReadStatus(252),    //修改群消息已读状态通知
    kNotiCancelGroupMsgWD(253),    //取消群消息撤回通知
    kNotiSetGroupTopMsg(254),    //生成置顶消息
    kNotiCreateRepeatMsg(255),
    kNotiSetRepeatMsg(256),

    //关注
    kNotiSendAttention(257),
    kNotiWithdrawHistory(258),

    kUpdateIdentityNotice(259),
    kNotiSyncMsgsToGroups(260),
    kNotiFailedGroupMsgStatus(263),

    kNotiSysMsg(300),    //接收系统消息
    kNotiModifySysMsg(301),    //修系统消息状态事件
    //撤回
    //已读
    //未读
    kNotiUndoMsg(302),
    kNotiSetSysMsgReadStatus(303),
    kNotiSetSysMsgUnReadStatus(304),
    //普通
    //通知
    //强提醒
    kNotiSendCommMsg(305),
    kNotiSendNoticeMsg(306),
    kNotiSendStrongRemindMsg(307),
    kNotiDeleteSysMsg(308),
    kNotiSysMsgDealStatus(309),


    //会话请求回调
    kNotiSetSessionStatus(350),
    kNotiUpdateSession(351),
    kNotiDeleteSession(352),
    kNotiSetAllSessionStatus(353),
    kNotiUpdateSysSession(354),
    kNotiNewSetSessionStatus(355),
    kNotiSessionChange(356),
    kSessionExtNoti(358),

    kNotiSetMsgRemind(400),

    //DING Related
    kNotiGetDingMsgRemind(450),                    //获取未读或未处理的DING消息
    kNotiBatDelMsg(451),                        //批量删除指定会话中DING消息
    kNotiSetMsgEmojiReply(452),                    //设置消息表情回复

    kNotiUpdateUserInfo(500),    //更新用户信息
    kNotiUserPermission(503),

    kNotiUserApplyFriend(550),
    kNotiUserReplyFriend(551),
    kNotiUserRemoveFriend(552),

    kNotiAddRobot(600),
    kNotiUpdateRobot(601),
    kNotiRemoveRobot(602),


    //create schedule op
    kNotiCreateSchedule(620),
    kNotiBatchCreateSchedule(621),
    kNotiUpdateSchedule(622),
    kNotiDelSchedule(623),

    //create note op
    kNotiCreateNote(624),
    kNotiBatchCreateNote(625),
    kNotiUpdateNote(626),
    kNotiDelNote(627),

    //create notegroup
    kNotiCreateNoteGroup(628),
    kNotiUpdateNoteGroup(629),
    kNotiDeleteNoteGroup(630),

    kNotiConnectLoginStatusReport(650), //主动上行连接登录状态
    kNotiSetAppPush(651),       //配置登录App推送
    kNotiMsgToTopic(652),       //向指定群或个人发布消息
    kNotiSendTopicMsg(653),     //发布消息到主题消息
    kNotiReplyTopicMsg(654),
    kNotiFocusTopic(655),
    kNotiDelTopic(656),
    kNotiSetTopicCount(657),
    kNotiMsgModify(658),           //消息修改/增加透传字段

    kNotiDataReceiveStatusReport(659),// get data receive

    kNotiTransportTech(660),


    kNotiGroupTransportTech(661),// get group transport tech
    kNotiMassMessenger(662),// mass feed back result

    kNotiOpBottomOPM(663);



    /**
     * Holds the wire value of the notice, fixed for each constant at its declaration.
     */
    private int code;


    /**
     * Enum constructors are implicitly private, so the explicit modifier changes nothing.
     */
    private SdkNoticeCode(int code) {
        this.code = code;
    }

    /**
     * Returns the number given in the declaration, e.g. 250 for kNotiSendGroupMsg, not the
     * constant's position in values().
     */
    public int getCode() {
        return code;
    }



}
