package com.zalmevel.app.imkit.event;

/**
 * Posted when the app moves to the foreground (true) or the background (false).
 */
public class AppStatusEvent {
    public final boolean isForeground;

    public AppStatusEvent(boolean isForeground) {
        this.isForeground = isForeground;
    }
}
