package com.zalmevel.app.util.callback;

/**
 * Result of the sensitive-word filter on an outgoing message.
 */
public interface FilterCallback {

    /**
     * @param resultMessage the message after filtering (may be empty)
     */
    void onResult(String resultMessage);

    /**
     * The message may not be sent at all.
     */
    void onForbid();
}
