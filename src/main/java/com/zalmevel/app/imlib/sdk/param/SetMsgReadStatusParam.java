package com.zalmevel.app.imlib.sdk.param;

import com.zalmevel.app.imlib.model.User;

import java.util.List;

/**
 * Marks single-chat messages of a peer as read; flag 1 read, 2 voice played.
 */
public class SetMsgReadStatusParam {

    public User user;
    public List<String> msgids;
    public int flag = 1;

    public SetMsgReadStatusParam() {
    }
}
