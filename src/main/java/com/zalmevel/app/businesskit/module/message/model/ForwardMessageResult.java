/*
 * An immutable record of one forward attempt: the constructor sets the target, the success flag
 * and the message once, and the getters only read them back.
 */
package com.zalmevel.app.businesskit.module.message.model;

import com.zalmevel.app.imlib.domain.ChatTarget;

/**
 * Outcome of forwarding messages to one target: success, or the reason it failed.
 */
public class ForwardMessageResult {
    private final ChatTarget target;
    private final boolean success;
    /**
     * This is the text the caller passed, and it is not checked against success.
     */
    private final String message;

    public ForwardMessageResult(ChatTarget target, boolean success, String message) {
        this.target = target;
        this.success = success;
        this.message = message;
    }

    public ChatTarget getTarget() {
        return target;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
