package com.zalmevel.app.imlib.sdk.param;

import com.zalmevel.app.imlib.model.User;

/**
 * One single-chat message to send: the peer, the client message id, the kind (1001 text, 2001
 * image, ...), the body (Msg) as JSON text, and the secret token of a secret chat.
 */
public class SendSingleMsgParam {

    public User user;
    public String cli_msgid;
    public int kind;
    public String msg;
    public String secret_token;
    /** Text shown as the conversation's subtitle, if not derived from the body. */
    public String sub_title;

    public SendSingleMsgParam() {
    }
}
