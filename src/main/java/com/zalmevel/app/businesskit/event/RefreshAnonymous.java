package com.zalmevel.app.businesskit.event;

/**
 * Posted on the EventBus when the anonymous-chat permission may have changed; an open chat page
 * then checks again whether anonymous mode must be turned off.
 */
public class RefreshAnonymous {
}
