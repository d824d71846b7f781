package com.zalmevel.app.businesskit.module.message.model;

import java.io.Serializable;
import java.util.List;

/**
 * One entity quick-entry item of the chat side menu, from the server configuration: its name,
 * icon and unread count, and the chats it applies to (group types and marks, one-to-one session
 * types or chat kinds).
 */
public class EntityConfigItem implements Serializable {
    public String menuCode;
    public String menuName;
    /** Id of the translated name template; menuName is shown when it has no translation. */
    public String menuNameI18n;
    public String icon;
    public String unread_count;
    /** Group type codes the item applies to ("-1" = all groups). */
    public List<String> groupType;
    public String groupMark;
    public String groupMarkClosed;
    /** One-to-one session type codes the item applies to (old mode). */
    public List<String> singleSessionType;
    /** One-to-one chat kinds the item applies to (new mode). */
    public List<SingleChatDetail> singleChatDetail;
    public Ext ext;

    /**
     * Whether the item needs a second server check ("1" in checkAgain) and the rule sent for it.
     */
    public static class Ext implements Serializable {
        private List<String> checkAgain;
        private String checkAgainRule;

        public List<String> getCheckAgain() {
            return checkAgain;
        }

        public String getCheckAgainRule() {
            return checkAgainRule;
        }
    }
}
