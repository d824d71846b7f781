/*
 * String identifiers for IM page types, each value being the camel-case spelling of its constant
 * name.
 */
package com.zalmevel.app.util;

/**
 * ImPageTypeConstants
 * <p>
 * 类用途：Im 页面类型定义
 * </p>
 */
public class ImPageTypeConstants {
    /**
     * 未读聊天
     */
    public static final String AI_GROUP_TODO_COMMON = "aiGroupTodoCommon";

    /**
     * 音视频呼叫
     */
    public static final String CHOSEN_USER_AV = "chosenUserAV";

    /**
     * 选择用户转发页面
     */
    public static final String SELECT_USER_REPOST_CONFIRM = "selectUserRepostConfirm";

    /**
     * 音视频选择人页面
     */
    public static final String SELECT_USER_AV = "selectUserAV";

    /**
     * Page type without a description; its value follows the same naming rule.
     */
    public static final String SELECT_USER_AT_PANEL = "selectUserAtPanel";
}
