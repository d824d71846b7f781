package com.zalmevel.app.imkit.event;

import com.zalmevel.app.imlib.domain.UIMessage;

/**
 * Tick of a burn-after-read message: the message whose countdown changed, and whether it is burnt now.
 */
public class BurnCountEvent {
    public UIMessage message;
    public boolean isBurn;

    public BurnCountEvent(UIMessage message, boolean isBurn) {
        this.message = message;
        this.isBurn = isBurn;
    }
}
