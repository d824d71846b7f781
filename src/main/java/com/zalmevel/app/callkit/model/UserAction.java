package com.zalmevel.app.callkit.model;

/**
 * An engine event for a uid whose user is not known yet; it is replayed once the engine reports
 * the user behind the uid.
 */
public class UserAction {
    public int uid;
    public String action;

    public UserAction(int uid, String action) {
        this.uid = uid;
        this.action = action;
    }
}
