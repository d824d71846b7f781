package com.zalmevel.app.businesskit.model;

import java.io.Serializable;

/**
 * What a notification hands to EmptyActivity (extra "EMPTY_PARAM"), kept until the main screen can
 * act on it: the kind of target (type 2 = Ding) and the Ding id.
 */
public class EmptyParam implements Serializable {
    private int type;
    private String dingId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDingId() {
        return dingId;
    }

    public void setDingId(String dingId) {
        this.dingId = dingId;
    }
}
