/*
 * Carries one check or uncheck of a group member in identity-selection mode: the member's names,
 * uid and cid, and whether it is now checked.
 */
package com.zalmevel.app.imkit.event;

/**
 * A group member was checked or unchecked in identity-selection mode.
 */
public class IdentityUserCheckEvent {
    public String userName;
    public String groupName;
    public String uid;
    public String cid;
    public boolean isCheck;

    /**
     * Fills every field from its arguments.
     */
    public static IdentityUserCheckEvent buildIdentityUserEvent(String userName, String groupName, String uid, String cid, boolean isCheck) {
        IdentityUserCheckEvent event = new IdentityUserCheckEvent();
        event.userName = userName;
        event.groupName = groupName;
        event.uid = uid;
        event.cid = cid;
        event.isCheck = isCheck;
        return event;
    }
}
