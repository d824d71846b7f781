/*
 * Holds the action strings for app-internal broadcast intents, together with the extra keys their
 * payloads use. Action fields declared without final can be reassigned, and setPackagePrefix
 * rewrites seventeen of them to carry a package prefix. Senders and receivers that read these
 * fields when they build an Intent or IntentFilter then agree on the prefixed name. Fields
 * declared final are compile-time constants that the prefix never changes, and the prefix must be
 * set before any filter or intent is built from a rewritable field.
 */
package com.zalmevel.app.imkit.constants;

/**
 * All members are static, so the prefixed values live for the whole process and are shared by
 * every caller.
 */
public class IntentActions {
    /**
     * 网络状态发生变化
     */
    public static String ACTION_NETWORK_CHANGE = "ACTION_NETWORK_CHANGE";

    /**
     * 未读数减少
     */
    public static String ACTION_MINUS_UNREAD_COUNT = "ACTION_MINUS_UNREAD_COUNT";
    /**
     * 未读数置0
     */
    public static String ACTION_EMPTY_UNREAD_COUNT = "ACTION_EMPTY_UNREAD_COUNT";

    /**
     * 退出群组
     */
    public static String ACTION_EXIT_CHAT_GROUP = "ACTION_EXIT_CHAT_GROUP";
    /**
     * 清除聊天记录
     */
    public static String ACTION_CLEAR_CHAT_HISTORY = "ACTION_CLEAR_CHAT_HISTORY";
    /**
     * 消息免打扰设置变化
     */
    public static String ACTION_DISTURB_CHANGED = "ACTION_DISTURB_CHANGED";
    /**
     * 刷新会话列表
     */
    public static String ACTION_REFRESH_CONVERSATION_LIST = "ACTION_REFRESH_CONVERSATION_LIST";
    /**
     * Left out of setPackagePrefix, so this action keeps its bare name even after
     * ACTION_REFRESH_CONVERSATION_LIST becomes prefixed.
     */
    public static String ACTION_REFRESH_CONVERSATION_LIST_PURELY = "ACTION_REFRESH_CONVERSATION_LIST_PURELY";
    public static String ACTION_CONVERSATION_DRAFT_UPDATE = "ACTION_CONVERSATION_DRAFT_UPDATE";
    /**
     * 踢出pc端
     */
    public static String ACTION_KICK_PC_SUCCESS = "ACTION_KICK_PC_SUCCESS";
    /**
     * 更改群组信息
     */
    public static String ACTION_GROUP_INFO_CHANGED = "ACTION_GROUP_INFO_CHANGED";
    /**
     * 群组名称改变
     */
    public static String ACTION_GROUP_NAME_CHANGE = "ACTION_GROUP_NAME_CHANGE";
    /**
     * Non-final but never rewritten by setPackagePrefix, so it keeps its literal value unless
     * other code assigns it.
     */
    public static String ACTION_RECEIVER_OTHER_SESSION = "ACTION_RECEIVER_OTHER_SESSION";
    /**
     * 刷新会话信息
     */
    public static String ACTION_REFRESH_GROUP_INFO = "ACTION_REFRESH_GROUP_INFO";
    /**
     * 通知页去除alert样式
     */
    public static String ACTION_UPDATE_SUB_TITLE = "ACTION_UPDATE_SUB_TITLE";

    /**
     * 取消强力提醒日程任务
     */
    public static String ACTION_STOP_TIMED_TASK_REMIND = "ACTION_STOP_TIMED_TASK_REMIND";

    /**
     * 取消考勤强力提醒
     */
    public static String ACTION_STOP_ATTENDANCE_FORCE_REMIND = "ACTION_STOP_ATTENDANCE_FORCE_REMIND";

    /**
     * 系统通知类型已经准备好了
     */
    public static String ACTION_SYS_TYPE_READY = "ACTION_SYS_TYPE_READY";
    /**
     * 重置通知页面过滤状态
     */
    public static String ACTION_REFRESH_SYS_FILTER = "ACTION_REFRESH_SYS_FILTER";
    /**
     * 消息列表相关
     */
    public static String ACTION_SEND_MESSAGE = "ACTION_SEND_MESSAGE";
    /**
     * Unlike ACTION_SEND_MESSAGE just above, this action is not prefixed, so its value is the same
     * before and after setPackagePrefix.
     */
    public static String ACTION_TO_BE_SEND_MESSAGE = "ACTION_TO_BE_SEND_MESSAGE";
    public static String ACTION_REFRESH_MESSAGE_LIST = "ACTION_REFRESH_MESSAGE_LIST";
    /**
     * A static final String set from a literal is a compile-time constant that Java inlines at
     * each use, so its value is fixed at compile time and setPackagePrefix leaves it alone.
     */
    public static final String ACTION_BACK_TO_HOME = "ACTION_BACK_TO_HOME";
    /**
     * Extra keys such as this name Intent extras rather than actions and are never prefixed, so a
     * sender and a receiver use the same literal key regardless of setPackagePrefix.
     */
    public static final String EXTRA_GROUP_INFO_CHANGED_ATTR = "EXTRA_GROUP_INFO_CHANGED_ATTR";
    public static final String EXTRA_GROUP_INFO_CHANGED_VALUE = "EXTRA_GROUP_INFO_CHANGED_VALUE";


    public static final String ACTION_REFRESH_DING_MSG = "ACTION_REFRESH_DING_MSG";
    public static String ACTION_REFRESH_GROUP_REMARK = "ACTION_REFRESH_GROUP_REMARK";
    public static final String ACTION_REFRESH_DING_MAIN_NUMBER = "ACTION_REFRESH_DING_MAIN_NUMBER";
    public static String ACTION_REFRESH_TOP_MSG = "ACTION_REFRESH_TOP_MSG";
    public static String ACTION_REFRESH_SEND_MESSAGE_FAILED = "ACTION_REFRESH_SEND_MESSAGE_FAILED";
    public static String ACTION_REFRESH_NOTIFY = "ACTION_REFRESH_NOTIFY";
    public static final String EXTRA_DING_ID = "EXTRA_DING_ID";
    public static final String EXTRA_DING_MSG_ID = "EXTRA_DING_MSG_ID";
    public static String ACTION_FRESH_REPLY_READ = "ACTION_FRESH_REPLY_READ";
    public static final String ACTION_FRESH_REPLY_REVOKE = "ACTION_FRESH_REPLY_REVOKE";

    public static String ACTION_CHANGE_WORK_CONDITION = "ACTION_CHANGE_WORK_CONDITION";
    public static String ACTION_NOTIFY_WORK_CONDITION = "ACTION_NOTIFY_WORK_CONDITION";


    public static String ACTION_SYS_MESSAGE_MODIFIED = "ACTION_SYS_MESSAGE_MODIFIED";


    /**
     * clientHeader相关变动
     */
    public static final String ACTION_REFRESH_CLIENT_HEADER = "ACTION_REFRESH_CLIENT_HEADER";
    public static final String EXTRA_CLIENT_STUTAS = "EXTRA_CLIENT_STUTAS";

    public static final String ACTION_FRESH_GROUP_SHARE = "ACTION_FRESH_GROUP_SHARE";
    public static final String EXTRA_GROUP_SHARE_TYEP = "EXTRA_GROUP_SHARE_TYEP";
    public static final String EXTRA_GROUP_SHARE_STATUS = "EXTRA_GROUP_SHARE_STATUS";
    public static final String ACTION_REFRESH_UNLOCK_SUCCESS = "ACTION_REFRESH_UNLOCK_SUCCESS";
    public static final String ACTION_FRESH_CLIENT_STUTAS = "ACTION_FRESH_CLIENT_STUTAS";
    public static String ACTION_REFRESH_WHEN_APP_CACHED = "ACTION_REFRESH_WHEN_APP_CACHED";
    public static final String ACTION_REFRESH_MARK_UNREAD = "ACTION_REFRESH_MARK_UNREAD";
    public static final String EXTRA_REPLY_TYPE = "EXTRA_REPLY_TYPE";
    public static final String EXTRA_REPLY_MESSAGE_ID = "EXTRA_REPLY_MESSAGE_ID";
    /**
     * AUTO_CLEAR_UNREAD_COUNT and ACTION_REFRESH_WHEN_APP_CACHED are reassignable but not in the
     * prefix list, so they keep bare names.
     */
    public static String AUTO_CLEAR_UNREAD_COUNT = "AUTO_CLEAR_UNREAD_COUNT";
    /**
     * 普通参数
     */
    public static final String EXTRA_HANDLE_STATUS = "EXTRA_HANDLE_STATUS";
    public static final String EXTRA_READ_STATUS = "EXTRA_READ_STATUS";
    public static final String EXTRA_MINUS_UNREAD_COUNT = "EXTRA_MINUS_UNREAD_COUNT";
    public static final String EXTRA_MINUS_UNREAD_COUNT_IS_TOTAL
            = "EXTRA_MINUS_UNREAD_COUNT_IS_TOTAL";
    public static final String EXTRA_IGNORE = "EXTRA_IGNORE";
    public static final String EXTRA_PREVENT_DISTURB = "EXTRA_PREVENT_DISTURB";
    public static final String EXTRA_UI_MESSAGE = "EXTRA_UI_MESSAGE";
    public static final String EXTRA_REPLY_TARGET = "EXTRA_REPLY_TARGET";
    public static final String EXTRA_LAST_TIME = "EXTRA_LAST_TIME";
    public static final String EXTRA_CHAT_TARGET = "EXTRA_CHAT_TARGET";
    public static final String EXTRA_ASSISTANT = "EXTRA_ASSISTANT";
    public static final String EXTRA_SEARCH_TITLE = "EXTRA_SEARCH_TITLE";
    public static final String EXTRA_MINUS_SYS_TITLE = "EXTRA_MINUS_SYS_TITLE";
    public static final String EXTRA_MINUS_SYS_TITLE_ID = "EXTRA_MINUS_SYS_TITLE_ID";
    public static final String EXTRA_MINUS_SYS_COUNT = "EXTRA_MINUS_SYS_COUNT";
    public static final String EXTRA_GROUP_REMARK = "EXTRA_GROUP_REMARK";
    public static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";
    public static final String EXTRA_ENTITY_TYPE = "EXTRA_ENTITY_TYPE";
    public static final String EXTRA_SUB_TITLE = "EXTRA_SUB_TITLE";
    public static final String EXTRA_DRAFT = "EXTRA_DRAFT";
    public static final String EXTRA_DRAFT_TIME = "EXTRA_DRAFT_TIME";
    public static final String EXTRA_CHAT_TARGET_LIST = "EXTRA_CHAT_TARGET_LIST";
    public static final String EXTRA_NEW_GROUP_NAME = "EXTRA_NEW_GROUP_NAME";
    public static final String EXTRA_SHOW_FAILED_MSG = "EXTRA_SHOW_FAILED_MSG";
    public static String EXTRA_FROM_DESTORY_NOTICE = "EXTRA_FROM_DESTORY_NOTICE";

    /**
     * Last of the reassignable actions that setPackagePrefix does rewrite; its value only gains a
     * prefix once that method has run.
     */
    public static String ACTION_AFTER_ADD_NOTICE = "ACTION_AFTER_ADD_NOTICE";
    /**
     * Plain int constants rather than action strings, so the prefix has no effect on them.
     */
    public static final int GROUP_INFO_ATTR_MASK = 1;

    /**
     * 消息置顶
     */
    public static final int GROUP_INFO_ATTR_TOP = 2;


    /**
     * 为部分Action设置包名前缀
     *
     * @param packagePrefix 包名前缀
     */
    public static void setPackagePrefix(String packagePrefix) {
        // Appends the dot separator once to the parameter, so prefix "a.b" yields
        // "a.b.ACTION_SEND_MESSAGE". Through string concatenation a null prefix becomes "null.",
        // and an empty one yields ".ACTION_SEND_MESSAGE".
        packagePrefix = packagePrefix + ".";
        // Each value is rebuilt from a literal suffix, not from the field's current value, so a
        // second call with "x.y" gives "x.y.ACTION_SEND_MESSAGE" rather than stacking prefixes.
        // Receivers registered before the call keep filters built from the old string and will not
        // match intents sent afterwards.
        ACTION_SEND_MESSAGE = packagePrefix + "ACTION_SEND_MESSAGE";
        ACTION_REFRESH_MESSAGE_LIST = packagePrefix + "ACTION_REFRESH_MESSAGE_LIST";
        ACTION_SYS_TYPE_READY = packagePrefix + "ACTION_SYS_TYPE_READY";
        ACTION_REFRESH_SYS_FILTER = packagePrefix + "ACTION_REFRESH_SYS_FILTER";
        ACTION_MINUS_UNREAD_COUNT = packagePrefix + "ACTION_MINUS_UNREAD_COUNT";
        ACTION_EMPTY_UNREAD_COUNT = packagePrefix + "ACTION_EMPTY_UNREAD_COUNT";
        ACTION_EXIT_CHAT_GROUP = packagePrefix + "ACTION_EXIT_CHAT_GROUP";
        ACTION_CLEAR_CHAT_HISTORY = packagePrefix + "ACTION_CLEAR_CHAT_HISTORY";
        ACTION_DISTURB_CHANGED = packagePrefix + "ACTION_DISTURB_CHANGED";
        ACTION_REFRESH_CONVERSATION_LIST = packagePrefix + "ACTION_REFRESH_CONVERSATION_LIST";
        ACTION_CONVERSATION_DRAFT_UPDATE = packagePrefix + "ACTION_CONVERSATION_DRAFT_UPDATE";
        ACTION_KICK_PC_SUCCESS = packagePrefix + "ACTION_KICK_PC_SUCCESS";
        ACTION_GROUP_INFO_CHANGED = packagePrefix + "ACTION_GROUP_INFO_CHANGED";
        ACTION_GROUP_NAME_CHANGE = packagePrefix + "ACTION_GROUP_NAME_CHANGE";
        ACTION_SYS_MESSAGE_MODIFIED = packagePrefix + "ACTION_SYS_MESSAGE_MODIFIED";
        ACTION_FRESH_REPLY_READ = packagePrefix + "ACTION_FRESH_REPLY_READ";
        // The rewritten set is exactly these seventeen assignments; any action not assigned here
        // keeps the value it had before the call.
        ACTION_AFTER_ADD_NOTICE = packagePrefix + "ACTION_AFTER_ADD_NOTICE";
    }

}
