package com.zalmevel.app.util.task;

/**
 * Hands a value back to the caller.
 */
public interface Callback<T> {

    void onCallback(T value);
}
