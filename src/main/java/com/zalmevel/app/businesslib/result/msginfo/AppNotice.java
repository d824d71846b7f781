/*
 * Carries six notification settings as public String fields with no getters or setters, so callers
 * read and write them directly; any field never assigned stays null.
 */
package com.zalmevel.app.businesslib.result.msginfo;

import java.io.Serializable;

/**
 * 应用通知
 *
 */
public class AppNotice implements Serializable {

    private static final long serialVersionUID = 7085573921096752449L;

    /**
     * 是否允许发送消息
     */
    public String allowNotifMsg;

    /**
     * 是否显示通知详情
     */
    public String showNotifDtl;

    /**
     * 通知横幅
     */
    public String notifBanner;

    /**
     * 声音提示
     */
    public String soundAlert;

    /**
     * 振动提示
     */
    public String vibAlert;

    /**
     * 响铃提示
     */
    public String alertTone;
}
