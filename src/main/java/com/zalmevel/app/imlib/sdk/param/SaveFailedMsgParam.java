package com.zalmevel.app.imlib.sdk.param;

import com.zalmevel.app.imlib.model.User;

/**
 * A single-chat message whose send failed, kept by the engine so that it shows in the history
 * (as failed_datas) and can be resent.
 */
public class SaveFailedMsgParam {

    public User user;
    public String cli_msgid;
    public int kind;
    /** The message body (Msg) as JSON text. */
    public String msg;
    public long msgtime;

    public SaveFailedMsgParam() {
    }
}
