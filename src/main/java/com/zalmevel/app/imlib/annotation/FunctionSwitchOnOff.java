/*
 * Defines int bit flags for feature switches: each constant is a distinct single bit, so switches
 * can be combined with | into one mask and tested with &. SOURCE retention means the annotation
 * itself is dropped at compile time.
 */
package com.zalmevel.app.imlib.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FunctionSwitchOnOff {
    int GROUP_RULE = 1 << 0;
    int PREVIEW_FILE = 1 << 1;
    int TOP_MENU = 1 << 2;
    int TRANS_COLLABORATIVE_DOC_OTHER = 1 << 3;//转发组织外部群功能开关
    int ADD_MSG_WATCH_GROUP = 1 << 4;//是否开启往群组添加消息监听器
    int SEND_VIDEO = 1 << 5;//会话视频邀请
    int SESSION_GROUP = 1 << 6;//会话归档
    int SENSITIVE = 1 << 7;//消息安全开关
    int SYSMSG = 1 << 8;//系统消息
    int ROBOT_SUBSCRIBE = 1 << 9;//机器人关注
    int GROUP_MARK = 1 << 10;//群备注
    int NEW_QUICK_ENTITY = 1 << 11; //新快捷实体
    int INSTRUCT_NEW = 1 << 12;//新消息回执
    int RE_GEN_GICON = 1 << 13;//重新生成群组img标识
    int GROUP_QR_IMG = 1 << 14;//群二维码
    int USE_OPEN_CHAT_INS = 1 << 16;//使用openChat指令
    int SYS_MSG_PERMISSION = 1 << 17;//系统消息跳转权限中心
    int VOICE_TO_WORD = 1 << 18;//语音转换文字
}
