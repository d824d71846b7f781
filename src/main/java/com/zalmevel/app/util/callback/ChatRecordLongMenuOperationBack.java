package com.zalmevel.app.util.callback;

/**
 * Reports the outcome of an item chosen from a chat record's long-press menu.
 */
public interface ChatRecordLongMenuOperationBack<T> {

    void onOperationBack(T result);
}
