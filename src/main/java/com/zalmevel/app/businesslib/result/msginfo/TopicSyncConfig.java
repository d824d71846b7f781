package com.zalmevel.app.businesslib.result.msginfo;

import java.io.Serializable;

/**
 * How a topic group syncs history: the sync type and the time span (ms).
 */
public class TopicSyncConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private int type;
    private long spanTm;

    public int getType() {
        return type;
    }

    public long getSpanTm() {
        return spanTm;
    }
}
