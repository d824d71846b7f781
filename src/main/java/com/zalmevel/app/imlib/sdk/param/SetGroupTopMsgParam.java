package com.zalmevel.app.imlib.sdk.param;

/**
 * Request to pin (type 1) or unpin (type 2) a group message.
 */
public class SetGroupTopMsgParam {

    private long group_id;
    private String msgid;
    private int type;

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public void setType(int type) {
        this.type = type;
    }

}
