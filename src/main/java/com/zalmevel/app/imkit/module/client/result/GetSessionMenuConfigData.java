/*
 * Describes one entry of a session menu's config list, including its group id, name, icon and
 * enabled flag. The group id decides the row type that a multi-type adapter draws. The group id
 * and the switches on a business service together decide whether the entry is shown. The entry is
 * serializable so it can be passed along whole.
 */
package com.zalmevel.app.imkit.module.client.result;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;

import java.io.Serializable;

public class GetSessionMenuConfigData implements MultiItemEntity, Serializable {

    /**
     * These two negative ids mark header rows. Every other id, including ids not listed here, is
     * treated as a normal item row.
     */
    public static final String ID_DISPLAY = "-2";
    public static final String ID_MORE = "-1";
    public static final String ID_UNREAD = "1";


    public static final String ID_SINGLE = "2";
    public static final String ID_GROUP = "3";
    public static final String ID_SYSTEM_PUSH = "4";
    public static final String ID_AT_ME = "5";
    public static final String ID_NO_DISTURB = "6";
    public static final String ID_SECRET_CHAT = "7";
    public static final String ID_TOPIC_GROUP = "8";
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    /**
     * 组id
     */
    private String groupId;
    /**
     * 组名称
     */
    private String groupName;
    /**
     * 图标icon url
     */
    private String iconUrl;
    /**
     * Stored as a raw int. Nothing in this class gives meaning to its values.
     */
    private int enabled;
    /**
     * 图标 icon name
     */
    private String iconName;

    public GetSessionMenuConfigData(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    @Override
    public int getItemType() {
        // For example, "-1" gives TYPE_HEADER (0) and "2" gives TYPE_ITEM (1). The constants are
        // the receivers of equals, so a null groupId also yields TYPE_ITEM.
        return (ID_DISPLAY.equals(groupId) || ID_MORE.equals(groupId)) ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * 根据业务服务的开关决定该菜单项是否显示
     */
    public boolean isVisible(IGetBusinessKitService service) {
        // Secret chat is shown only when a service is passed and it reports secret chat open. A
        // null service hides the entry.
        if (ID_SECRET_CHAT.equals(getGroupId())) {
            return service != null && service.isOpenSecretChat();
        }

        if (ID_GROUP.equals(getGroupId()) || ID_TOPIC_GROUP.equals(getGroupId())) {
            // Group and topic rows are hidden when chat info is open but group info is disabled.
            // With a null service this check is skipped, so a plain group row stays visible.
            if (service != null && service.isChatInfoOpen() && !service.isGroupInfoEnable()) {
                return false;
            }
            if (ID_TOPIC_GROUP.equals(getGroupId())) {
                // A topic row also needs isHasTopic from the service. It is hidden when the
                // service is null.
                return service != null && service.isHasTopic();
            }
        }
        // Every other id reaches this line and is visible, including header ids and unknown ids.
        return true;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
