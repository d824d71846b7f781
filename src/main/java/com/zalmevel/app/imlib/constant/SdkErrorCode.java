/*
 * Collects integer error and status codes as interface constants, grouped by numeric range: server
 * codes near 1000, login near 1100, group near 1200, database near 1300, HTTP near 2000, and
 * larger blocks for network, timer task, connection, packet and protocol failures. kSuccessful and
 * kIntSuccessful are both zero, so a check against either matches the same value. Several names
 * differ only in the case of their first letter, so a lookup must use the exact name.
 */
package com.zalmevel.app.imlib.constant;

public interface SdkErrorCode {
    // server error code.
    int KRedisSessionError = 1000;
    /**
     * Uses the same letters as kRedisBackError further down but holds a different value, 1001
     * against 12001. The leading capital decides which one you get.
     */
    int KRedisBackError = 1001;
    int KPkgHeaderError = 1002;
    int KInPkgError = 1003;
    int KOutPkgError = 1004;
    int KTooMuchRequestCount = 1005;
    int KSaveToLDBFailed = 1006;
    int KLDBNotFound = 1007;
    int KLDBResultValueEmpty = 1008;
    int KRequestCountEmpty = 1009;
    int KLDBRangeGetListFailed = 1010;
    int KRequestMsgLenTooLong = 1011;
    int KInvalidOrder = 1012;
    int KRpcLDBFailed = 1013;
    int KServerInnerError = 1014;
    int KRequestCountIllegal = 1015;
    int KParamError = 1016;
    int KServerUnAvailable = 1017;
    int KSendToPushError = 1018;
    int KLDBInnerError = 1019;
    int KProtoBufParseError = 1020;
    int KProtoBufSerializeError = 1021;
    int KLDBDecodePkgError = 1022;

    /**
     * The Mongo codes 1023 and 1024 mirror, by name, the Redis session and back codes 1000 and
     * 1001.
     */
    int KMongoSessionError	= 1023;
    int KMongoBackError = 1024;

    int KConnectClosed = 1025	;
    int KMongoDBError = 1026;
    int KMongoDBMsgExist = 1027;
    int KMongoDBDataNotExist = 1028;
    int KRedisDBError = 1029;
    int KRedisConnError = 1030;
    /**
     * Comes after 1030 but holds 1040, so the entries here are not in numeric order. Check values,
     * not positions, before adding a code.
     */
    int KRedisParam = 1040;
    int KReplyError = 1037;
    int KServerNoSupport = 1036;
    int KParserError = 1038;
    int KDefaultError = 1039;

    /**
     * Database codes run from 1300 to 1312, one for each kind of storage failure or data state.
     */
    int KMysqlError = 1300;
    int KDBInsertError = 1301;
    int KDBQueryError = 1302;//find不一定代表库出错
    int KDataEmpty = 1303;
    int KDBDeleteError = 1304;
    int KDBUpdateError = 1305;
    int KMustToDB = 1306;
    int KDBUserNotExist = 1307;
    int KDBUserInfoError = 1308;
    int KDataError = 1309;
    int KDBNOOPERATE = 1310;
    int KDataIsExist = 1311;
    int KDataIsNotExist = 1312;

    /**
     * Login and client codes run from 1100 to 1117 and are listed mostly in descending order.
     */
    int KClientIdError = 1114;
    int KDevMutexCfgError = 1113;
    int KConnectionCountOverflow = 1112;
    int KUserStatusError = 1111;
    int KLoginDevForceLogout = 1110;
    int KLoginUserNotLogin = 1109;
    int KLoginUserForceLogout = 1108;
    int KLoginUserDisable = 1107;
    int KLoginUserNotExist = 1106;
    int KLoginCorpNotExist = 1105;
    int KLoginAppKeyError = 1104;
    int KLoginInfoLogined = 1103;
    int KLoginAccountNotMatch = 1102;
    int KLoginTokenExpired = 1101;
    int KLoginTokenError = 1100;
    int KUserIdentifyExpired = 1117;
    int KGetUserIdentifyExpired = 1116;
    int KInvalidDevType = 1115;

    //group-err
    int KGroupInviteUserNumMaxLimit = 1200; //单次群成员邀请人数达到上限
    int KGroupGetNumMaxLimit = 1201; //单次群信息查询次数达到上限
    int KGroupNoInfoUpdate = 1202; //服务器未配置群信息，请进行相关配置
    int KGroupKickUserNumMaxLimit = 1203; //单次踢人数量达到上限
    int KGroupStatusBackUserEmpty = 1204; //群修改后续状态为空
    int KGroupSyncGroupNumMaxLimit = 1205; //单词群信息同步数量已达上限
    int KGroupSyncMsgNumMaxLimit = 1206; //单词群消息同步数量已达上限
    int KGroupUserEmpty = 1207; //群用户为空
    int KGroupNotGroupUser = 1208; //用户不是群成员
    int KGroupInfoNotExist = 1209; //没有该群信息
    int KNoPermission = 1210; //用户权限不足
    int KGroupUserNumLimit = 1211; //达到群人数上限
    int KGroupUserExisted = 1212; // 用户已存在
    int KGroupUserSelfPass = 1213; //用户已是群员
    int KGroupMsgReaded = 1214; //群消息已读
    int KGroupInfoError = 1215; //群信息异常
    int KGroupVipNotExist = 1216; //没有该群 vip 信息
    int KGroupJoinSure = 1217; //入群待确认
    int KGroupInviteError = 1218; //邀请失败
    int KGroupKickError = 1219; //踢人失败
    int KGroupAdminMaxNumber = 1220; //设置的群管理员数量已达上限
    int KGroupAnnouceConttentLimit = 1221; //设置的群公告长度已达上限。
    int KGroupAnnouceConttentRepeat = 1222; //群公告已存在
    int KGroupNoOutJoin = 1223;//系统无法处理您所请求的注明
    int KGroupNoShare =1224; //系统无法处理您所请求的信息
    int KGroupJoinLinkInvalid = 1225;//二维码已过期或为不存在状态
    int KGroupDestoryed = 1226; //该群已解散
    int KGroupQRCodeCreateFail = 1227;//分享群生成异常
    int KGroupAnnouceRepeat = 1228; //群已存在该公告
    int KGroupAnnouceTooFast = 1229;//群公告更新太频繁
    int KGroupAnnouceEmpty = 1230;//当前群公告为空
    int KGroupAnnouceNotExist = 1231;//没有查找到群公告
    int KGroupRuleNotExist = 1232; //没有查找到群权限
    int KGroupDepartExist = 1233;//群权限部门已存在
    int KGroupDepartCreatIng = 1234; //群部门角色正在创建中
    int KGroupCreatorExist = 1235;//群创建者角色已存在
    int KGroupRulePermission = 1236;//群成员权限变更，请重新重新尝试
    int KGroupAllUsersExist = 1237;//所有人权限已存在
    int KGroupDestroyExist = 1238; //解散群权限已存在
    int KGroupExtNoExist = 1239; //没有查找到群信息
    int KGroupTopicNoEnd = 1240; //标题未结束
    int KGroupTopicMax = 1241;//群话题已达上限
    int KGroupTopMsgLimit = 1242; //置消息上限
    int KGroupMsgNoEmojiReply = 1243;//此消息不支持表情快捷回复
    int KGroupMsgEmojiReplySetRepeated = 1244;//重复设置表情快捷回复
    int KGroupMsgEmojiReplyUnsetRepeated = 1245;//重复取消表情快捷回复
    /**
     * Identity group codes jump to 1252 through 1257 and are listed out of order, with 1255 first.
     */
    int KUserGroupIdentityExceed = 1255;//超过群成员个人创建群成员身份组数量限制
    int KGroupIdentityNameError = 1252;//身份组长度限制
    int KGroupIdentityNameRepeat = 1253;//身份组已经存在
    int KGroupIdentityUsersEmpty = 1254;//群用户为空
    int KGroupIdentityAddUserTooMany = 1256;//身份组中被添加群成员已达上限
    int KGroupIdentityDelUserTooMany = 1257;//身份组中被移除群成员已达上限


    //任务参数异常
    int KFriendApplyRepeat = 1550; //不能重复申请

    //机器人
    int KRobotClosePushMsg = 1650; //机器人开启自动通知

    //获取cid失败
    int KGetCidsFailed = 1652;
    //请求时间超时
    int KRequestTimeOut = 1655;
    //uid cid 不存在
    int KNoUidAndCid = 1654;

    //为查找到该会话
    int KNotFound = 1653;
    //您选择会话不是语音消息
    int KNotVoiceMsg = 1630;



    //回调通知
    int kEmptyData = 60002;
    /**
     * Callback codes count down from 60002 to 60000, and kIntSuccessful, declared beside them, is
     * zero.
     */
    int kDatabaseError = 60001;
    int kGetLoginInfoError = 60000;
    int kIntSuccessful = 0;

    //定时器任务相关错误码
    int KTaskWaitExecute = 20004;
    int kMissProtoConstructor = 20001;
    int kTaskTimeout = 20000;
    int kMissProtoHandle = 20002;

    //登录状态
    int kConnectionIsValid = 30002;
    /**
     * kLoginCmdIsValid and kConnectionIsValid share the 30000 block with connect errors, while
     * kConnectionIsInvalid sits in the 50000 protocol block. The valid and invalid pair therefore
     * cannot be told apart by range.
     */
    int kLoginCmdIsValid = 30003;

    //连接相关错误码
    int kResolveImServerError = 30000;
    int kImServerConnectError = 30001;

    /**
     * Packet receive and send failures use the codes 40000 to 40006.
     */
    int kRecvPakHeaderLenError = 40000;
    int kRecvPakBodyLenOverBuffer = 40001;
    int kRecvPakBodyError = 40002;
    int kRecvPakBodyLenError = 40003;
    int kSendPakError = 40004;
    int kSendPakLenNotMatchError = 40005;
    /**
     * Declared among the packet codes but valued 12001, which puts it next to the Redis cache code
     * 12003 rather than in the 40000 block.
     */
    int kRedisBackError = 12001;
    int kHttpResponseError = 40006;


    //协议相关错误码
    int kInnerFatalError = 50000;
    int kApiParameterError = 50001;
    int kConnectionIsInvalid = 50002;
    int kServerDataError = 50003;
    int kProtocolParseError = 50004;
    int kLoginError = 50005;

    //网络相关错误码
    int kNoSysNet = 10001;

    /**
     * Network codes start at 10000: kUnknownError takes the base value and kNoSysNet the next one.
     */
    int kUnknownError = 10000;

    // HTTP error code
    int KHttpError = 2000;
    int KJsonParam = 2001;

    //mongodb error code
    int KMongoDuplicateKey = 10003;

    //redis error code
    int KRedisNoCache = 12003;


    //sdk error code

    int kSuccessful = 0;
    /**
     * An alias, not a new value: kApplyRepeat equals KFriendApplyRepeat, 1550, so the two compare
     * equal.
     */
    int kApplyRepeat = KFriendApplyRepeat;
}
