package com.zalmevel.app.imlib.sdk.param;

/**
 * Request for the pinned messages of a group.
 */
public class SyncGroupTopMsgParam {

    private long group_id;

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }

}
