package com.zalmevel.app.imkit.provider;

/**
 * Asynchronous hand-back of a value (e.g. the members picked for a call).
 */
public interface Provider<T> {
    void onReturn(T t);

    /** The pick was abandoned; nothing is handed back. */
    default void onCancel() {
    }
}
