/*
 * Defines string keys, each equal to its own name, that tag which part of a session entry changed
 * so that an update can refresh just that part of the entry.
 */
package com.zalmevel.app.imkit.widget.chat.constant;

/**
 * 会话信息变更 payload, 用于更新会话信息
 * <p>
 */

public interface SessionPayload {
    String REMIND = "REMIND";
    String SUB_TITLE = "SUB_TITLE";
    String UPDATE_TIME = "UPDATE_TIME";
    String AVATAR = "AVATAR";
    String TITLE = "TITLE";
    String AVATAR_TITLE = "AVATAR_TITLE";
    String DISTURB = "DISTURB";
    String ROBOT_STATUS = "ROBOT_STATUS";
    String ATTEND_STATE = "ATTEND_STATE";
    String COUNT_TYPE = "COUNT_TYPE";
    String WORK_CONDITION = "WORK_CONDITION";
    String TOP = "TOP";
    String UNREAD_COUNT = "UNREAD_COUNT";
    String AVATAR_TITLE_INFO = "AVATAR_TITLE_INFO";
}
