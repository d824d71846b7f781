package com.zalmevel.app.businesskit.event;

/**
 * Unread message count of all other teams, shown as the badge of the team switch entry.
 */
public class TopBadgeCountEvent {
    public int count;

    public TopBadgeCountEvent(int count) {
        this.count = count;
    }
}
