package com.zalmevel.app.imlib.sdk.param;

/**
 * A pass-through (not stored) message to all members of a group.
 */
public class GroupTransportTechParam {

    public long group_id;
    public String content;
    public int push;

    public GroupTransportTechParam() {
    }
}
