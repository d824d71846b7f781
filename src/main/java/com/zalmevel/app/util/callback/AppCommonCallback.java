package com.zalmevel.app.util.callback;

/**
 * A piece of background work for AppRxTask; its return value is what the task emits.
 */
public interface AppCommonCallback<T> {

    T doWork() throws Exception;
}
