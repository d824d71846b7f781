package com.zalmevel.app.imlib.sdk.param;

/**
 * Names one conversation for the engine: its session type (1 single, 2 group, 4 system, 9 secret
 * single, ...) and the peer, group or system group.
 */
public class SessionParam {

    public int session_type;
    public String cid;
    public String uid;
    public long group_id;
    public long sys_group;

    public SessionParam() {
    }
}
