package com.zalmevel.app.imlib.sdk.param;

/**
 * Title t and body d of a remind push notification.
 */
public class RemindPush {

    public PushItem t;
    public PushItem d;

    public RemindPush() {
    }

    public RemindPush(PushItem t, PushItem d) {
        this.t = t;
        this.d = d;
    }
}
