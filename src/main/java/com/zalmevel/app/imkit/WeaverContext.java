/*
 * Keeps process-wide chat UI state in static fields: one wrapped Context created by init, a stack
 * of opened chat targets whose last entry is the current one, the message and service-account
 * detail being shown, and the active record listener. The two syncConversationItemSysInfo
 * overloads read either a group record or a user record. Each builds a fresh SysInfo and keeps the
 * item's previous mark fields. It then applies top, do-not-disturb and subtitle to the
 * conversation item and reports whether top, disturb or auto-clear status changed.
 */
package com.zalmevel.app.imkit;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.zalmevel.app.imkit.keyboard.interfaces.RecordListener;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.imlib.domain.SysInfo;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.domain.UISysGroup;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.util.language.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

public class WeaverContext extends ContextWrapper {

    private static final String TAG = "WeaverContext";
    /**
     * Set only by init; getInstance returns null until init has run.
     */
    private static WeaverContext sContext;
    /**
     * Opened chat targets in opening order; the current one is the last entry, and duplicates are
     * possible because setCurrentChatTarget adds without checking.
     */
    private static List<ChatTarget> sChatTargets = new ArrayList<>();
    private static UIMessage currentShowMessage;
    private static SysInfo currentSysInfo;//当前打开的服务号详情
    private static RecordListener currentRecordListener;
    public WeaverContext(Context base) {
        super(base);
    }

    /**
     * Later calls are ignored, so the first context passed stays in use.
     */
    public static void init(Context context) {
        if (sContext == null) {
            sContext = new WeaverContext(context);
        }
    }

    public static RecordListener getCurrentRecordListener() {
        return currentRecordListener;
    }

    public static void setCurrentRecordListener(RecordListener currentRecordListener) {
        WeaverContext.currentRecordListener = currentRecordListener;
    }

    public static WeaverContext getInstance() {
        return sContext;
    }

    /**
     * Pushes rather than replaces: opening A then B makes B current, and removing B makes A
     * current again.
     */
    public static void setCurrentChatTarget(ChatTarget chatTarget) {
        sChatTargets.add(chatTarget);
    }

    public static ChatTarget getCurrentChatTarget() {
        if(sChatTargets.size()>0){
            return sChatTargets.get(sChatTargets.size() - 1);
        }
        return null;
    }

    /**
     * A null target returns false without touching the list; otherwise only the first equal entry
     * is removed.
     */
    public static boolean removeChatTarget(ChatTarget target) {
        return target != null && sChatTargets.remove(target);
    }

    public static boolean isConversationOpened(ChatTarget chatTarget) {
        if (sChatTargets != null && chatTarget != null) {
            return sChatTargets.contains(chatTarget);
        }
        return false;
    }

    public static UIMessage getCurrentShowMessage() {
        return currentShowMessage;
    }

    public static void setCurrentShowMessage(UIMessage currentShowMessage) {
        WeaverContext.currentShowMessage = currentShowMessage;
    }

    /**
     * Lazily creates an empty SysInfo so callers never get null; that instance is kept until
     * setCurrentSysInfo replaces it.
     */
    public static SysInfo getCurrentSysInfo() {
        if (currentSysInfo == null) {
            currentSysInfo = new SysInfo();
        }
        return currentSysInfo;
    }

    public static void setCurrentSysInfo(SysInfo currentSysInfo) {
        WeaverContext.currentSysInfo = currentSysInfo;
    }

    /**
     * Returns true when the item had no SysInfo yet, or when top, disturb or auto-clear status
     * differs from the previous one; changes to url, action, order or the other fields do not
     * count. A null group leaves the item alone and returns false.
     */
    public static boolean syncConversationItemSysInfo(ConversationItem item, UISysGroup uiSysGroup) {
        boolean isPropertyChanged = false;
        if (uiSysGroup != null) {
            SysInfo current = new SysInfo();
            current.typeIds = uiSysGroup.typesIds;
            // The numeric type is stored as text, e.g. 3 becomes "3".
            current.gtype = uiSysGroup.type + "";
            current.setSetTop(uiSysGroup.top);
            current.setAutoClear(uiSysGroup.clear);
            current.ignore = uiSysGroup.ignore;
            current.setEnable(uiSysGroup.enable);
            current.setNotDisturb(uiSysGroup.remind);

            SysInfo pre = item.sysInfo;
            current.url = uiSysGroup.link;
            current.action = uiSysGroup.action;
            current.order = uiSysGroup.order;
            current.hideSender = uiSysGroup.hideSender;


            if (pre == null) {
                isPropertyChanged = true;
            } else {
                if (pre != null && (pre.getTopStatus() != current.getTopStatus()
                        || pre.getDisturbStatus() != current.getDisturbStatus()
                        || pre.isAutoClear() != current.isAutoClear())) {
                    isPropertyChanged = true;
                }
            }

            // defmark, mark and jumpAll are not supplied by the group, so they are copied over to
            // survive the replacement.
            if (pre != null) {
                current.defmark = pre.defmark;
                current.mark = pre.mark;
                current.jumpAll = pre.jumpAll;
            }

            item.sysInfo = current;
            // Only subscript 1 disables unread counting; any other value enables it.
            item.unableUnread = uiSysGroup.subscript == 1;

            // Only status 2 forces the item to top; other statuses leave top and needTop as they
            // were. Likewise disturb below is only ever set to true here, never cleared.
            if (current.getTopStatus() == 2) {//动态修改的置顶
                item.needTop = false;
                item.top = 2;
            }

            if (current.getDisturbStatus() == 1) {//免打扰
                item.disturb = true;
            }

            // An existing subtitle is kept. An id of "0" or "-1" counts as no id, so the raw
            // descrbe is used; any other non-empty id is resolved through LanguageUtil with
            // descrbe passed alongside.
            if (TextUtils.isEmpty(item.subTitle)) {
                if (!TextUtils.isEmpty(uiSysGroup.id18nDesc)
                        && !"0".equals(uiSysGroup.id18nDesc)
                        && !"-1".equals(uiSysGroup.id18nDesc)) {
                    String mark = LanguageUtil.getTextFromId(uiSysGroup.id18nDesc, uiSysGroup.descrbe);
                    item.subTitle = mark;
                } else if (!TextUtils.isEmpty(uiSysGroup.descrbe)) {
                    item.subTitle = uiSysGroup.descrbe;
                }
            }
        }
        return isPropertyChanged;
    }

    /**
     * Same steps as the group overload, reading the values from UserInfo getters.
     */
    public static boolean syncConversationItemSysInfo(ConversationItem item, UserInfo userInfo) {
        boolean isPropertyChanged = false;
        if (userInfo != null) {
            SysInfo current = new SysInfo();
            current.typeIds = userInfo.getTypeIds();
            current.gtype = userInfo.getGtype();
            current.setSetTop(userInfo.getSys_top());
            current.setAutoClear(userInfo.getSys_clear());
            current.ignore = userInfo.getIgnore();
            current.setEnable(userInfo.getSys_enable());
            current.setNotDisturb(userInfo.getSys_remind());

            SysInfo pre = item.sysInfo;
            current.url = userInfo.getOpenUrl();
            current.action = userInfo.getAction();
            current.order = userInfo.getSys_order();
            current.hideSender = userInfo.getHideSender();


            if (pre == null) {
                isPropertyChanged = true;
            } else {
                if (pre != null && (pre.getTopStatus() != current.getTopStatus()
                        || pre.getDisturbStatus() != current.getDisturbStatus()
                        || pre.isAutoClear() != current.isAutoClear())) {
                    isPropertyChanged = true;
                }
            }

            if (pre != null) {
                current.defmark = pre.defmark;
                current.mark = pre.mark;
                current.jumpAll = pre.jumpAll;
            }

            item.sysInfo = current;
            item.unableUnread = userInfo.getSys_subscript() == 1;

            if (current.getTopStatus() == 2) {//动态修改的置顶
                item.needTop = false;
                item.top = 2;
            }

            if (current.getDisturbStatus() == 1) {//免打扰
                item.disturb = true;
            }

            // Unlike the group overload, a non-empty describe is required first; an empty id, "0"
            // or "-1" then gives the raw describe, e.g. id "-1" with describe "News" sets "News".
            if (TextUtils.isEmpty(item.subTitle) && !TextUtils.isEmpty(userInfo.getDescribe())) {
                String id18n = userInfo.getId18nDesc();
                if (!TextUtils.isEmpty(id18n)) {
                    if (!"0".equals(id18n) && !"-1".equals(id18n)) {
                        String mark = LanguageUtil.getTextFromId(id18n, userInfo.getDescribe());
                        item.subTitle = mark;
                    } else if (!TextUtils.isEmpty(userInfo.getDescribe())) {
                        item.subTitle = userInfo.getDescribe();
                    }
                } else {
                    item.subTitle = userInfo.getDescribe();
                }
            }
        }
        return isPropertyChanged;
    }
}
