package com.zalmevel.app.imlib.sdk.param;

import com.zalmevel.app.imlib.model.User;

/**
 * Names one single-chat message for restart/cancel/delete of a failed send: the peer and the
 * client message id.
 */
public class OpSingleMsgParam {

    public User user;
    public String cli_msgid;

    public OpSingleMsgParam() {
    }

    public OpSingleMsgParam(User user, String cliMsgId) {
        this.user = user;
        this.cli_msgid = cliMsgId;
    }
}
