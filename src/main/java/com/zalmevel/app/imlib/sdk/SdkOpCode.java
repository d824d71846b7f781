package com.zalmevel.app.imlib.sdk;

/**
 * Request codes of the IM engine. Replies come back through SdkPlugin.onResponse with the same
 * code; the codes sit above the notice codes (SdkNoticeCode, 100-699) so that one parser table
 * serves both.
 */
public enum SdkOpCode {
    // sdk and login
    kOPGetSdkInfo(1000),
    kOPSetLoginParams(1001),
    kOPLogin(1002),
    kOPLogout(1003),
    kOPUpdateExtends(1004),
    kOPGetAppKey(1005),
    kOPSetOtherDevOffline(1006),
    kOPSetStatusChange(1007),
    kOPSetAppPush(1008),
    kOPGetAppPush(1009),

    // users
    kOPGetUserOnlineStatus(1100),
    kOPGetCheckInState(1101),
    kOPGetUserInfo(1102),
    kOPGetUserIdentityList(1103),
    kOPGetRobotInfo(1104),
    kOPGetWorkCondition(1105),

    // corp and notification config
    kOPGetCorpConfig(1150),
    kOPGetNotificationConfig(1151),
    kOPSetNotificationConfig(1152),

    // pass-through and calls
    kOPTransportTech(1200),
    kOPGroupTransportTech(1201),
    kOPGetCallId(1202),
    kOPGetAvCallKey(1203),
    kOPUploadAvCallReport(1204),
    kOPSendStrongRemindMsg(1205),
    kOPCancelStrongRemindMsg(1206),

    // single chat messages
    kOPSendSingleMsg(1300),
    kOPGetSingleMsgByMsgid(1301),
    kOPGetSingleMsg(1302),
    kOPGetSingleMsgByKind(1303),
    kOPGetLocalSingleMsg(1304),
    kOPSetSingleMsgReadStatus(1305),
    kOPGetSingleMsgReadStatus(1306),
    kOPSaveFailedSingleMsg(1307),
    kOPDeleteSavedFailedSingleMsg(1308),
    kOPRestartSendSingleMsg(1309),
    kOPCancleSendSingleMsg(1310),
    kOPClearLocalHistorySingleMsg(1311),

    // group messages and any-target message ops
    kOPSendGroupMsg(1350),
    kOPSetGroupMsgReadStatus(1351),
    kOPGetGroupMsgReadStatusPage(1352),
    kOPSendSysMsg(1353),
    kOPEditMsg(1354),
    kOPDelMsg(1355),
    kOPSetGroupTopMsg(1356),
    kOPSyncGroupTopMsg(1357),
    kOPSetMsgRelGroup(1358),
    kOPAddEntityShare(1359),
    kOPSetMsgEmojiReply(1360),
    kOPGetMsgEmojiReply(1361),
    kOPGetGroupMsg(1362),
    kOPGetSysMsg(1363),

    // sessions
    kOPGetHomeSessionList(1400),
    kOPGetPageSessionList(1401),
    kOPGetHomeViewSessionList(1402),
    kOPGetPageViewSessionList(1403),
    kOPGetCustomerSessionList(1404),
    kOPGetOtherSessionList(1405),
    kOPSetSessionStatus(1406),
    kOPDeleteSession(1407),
    kOPSearchSession(1408),
    kOPSearchAdvance(1409),
    kOPGetGroupSquareByPage(1410),
    kOPMsgAdvSearch(1411),
    kOPSearchMsg(1412),
    kOPGetSession(1413),
    kOPGetSysGroups(1414),
    kOPGetThirdSysGroups(1415),
    kOPGetChatShareGroupList(1416),

    // groups
    kOPGetGroupInfo(1500),
    kOPGetGroupMemberList(1501),
    kOPIsGroupMember(1502),
    kOPKickGroupMember(1503),
    kOPInviteToGroup(1504),
    kOPSetGroupAnonymous(1505),
    kOPCreateGroup(1506),

    // files, links and robots
    kOPGetDeletedFiles(1600),
    kOPGetLink(1601),
    kOPExecMenuItem(1602),
    kOPGetXiaoeFaq(1603),
    kOPEntityQuickCheckAgain(1604),
    kOPGetCustomGroupTypes(1605),
    kOPCheckChatLimit(1606),
    kOPGetGroupIdentityList(1607);

    private final int code;

    SdkOpCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The constant with this code, or null. */
    public static SdkOpCode fromCode(int code) {
        for (SdkOpCode op : values()) {
            if (op.code == code) {
                return op;
            }
        }
        return null;
    }
}
