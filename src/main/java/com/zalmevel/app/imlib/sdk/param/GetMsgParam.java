/*
 * Holds the fields of a one-to-one history request behind getters and setters; nothing checks
 * count, kind or the token, so any value, including zero or null, passes through.
 */
package com.zalmevel.app.imlib.sdk.param;

import com.zalmevel.app.imlib.model.User;

/**
 * History request of a one-to-one chat: peer, id range, page size and message kind (0 = all).
 */
public class GetMsgParam {

    private User user;
    /**
     * Only a getter is declared, so nothing in this class assigns cond and it stays null on a new
     * instance.
     */
    private GetMsgCondition cond;
    private int count;
    private int kind;
    private String secret_token;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public GetMsgCondition getCond() {
        return cond;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getSecret_token() {
        return secret_token;
    }

    public void setSecret_token(String secret_token) {
        this.secret_token = secret_token;
    }

}
