/*
 * Retry states for a chat message, each holding its integer code in state.
 */
package com.zalmevel.app.imlib.constant;

public enum RetryChatMsgState {
    Success(0),
    Init(1),
    Retry(2),
    Failed(3);
    public int state;

    RetryChatMsgState(int state) {
        this.state = state;
    }
}
