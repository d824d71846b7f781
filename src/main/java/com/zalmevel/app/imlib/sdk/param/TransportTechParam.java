package com.zalmevel.app.imlib.sdk.param;

import com.zalmevel.app.imlib.model.User;

import java.util.List;

/**
 * A pass-through (not stored) message to users, e.g. call signalling: content, whether offline
 * users get it as push (push 1) and whether the sender's other devices get it (self 1).
 */
public class TransportTechParam {

    public List<User> users;
    public String content;
    public int push;
    public int self;

    public TransportTechParam() {
    }
}
