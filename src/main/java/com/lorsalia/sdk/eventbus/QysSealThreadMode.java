package com.lorsalia.sdk.eventbus;

/**
 * Thread on which a {@link QysSealSubscribe} method receives its events.
 */
public enum QysSealThreadMode {
    /** The thread that posted the event. */
    POSTING,
    /** The main thread. */
    MAIN
}
