package com.zalmevel.app.businesslib.result.msginfo;

import java.io.Serializable;

/**
 * "Ding" (urgent reminder) setting of the message module: isDing 1 on.
 */
public class DingInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int isDing;

    public int getIsDing() {
        return isDing;
    }
}
