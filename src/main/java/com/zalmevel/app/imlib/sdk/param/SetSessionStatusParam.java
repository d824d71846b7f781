package com.zalmevel.app.imlib.sdk.param;

/**
 * Changes the state of one conversation; fields left null are not changed. read_flag 1 read,
 * 0 marked unread.
 */
public class SetSessionStatusParam {

    public SessionParam session;
    public Integer read_flag;
    public Integer top_status;
    public Integer reminder;

    public SetSessionStatusParam() {
    }
}
