package com.zalmevel.app.imkit.event;

/**
 * The user's collected stickers changed; inManagerView tells whether the change came from the manager screen.
 */
public class NotifyUserCollectEvent {
    public final boolean inManagerView;

    public NotifyUserCollectEvent(boolean inManagerView) {
        this.inManagerView = inManagerView;
    }
}
