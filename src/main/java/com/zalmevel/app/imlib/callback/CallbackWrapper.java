package com.zalmevel.app.imlib.callback;

/**
 * Holds a callback of a running request so that the caller can cancel it: once cancelled the
 * request keeps running but its result is no longer delivered.
 */
public class CallbackWrapper<T> {

    private final T callback;
    private volatile boolean canceled;

    public CallbackWrapper(T callback) {
        this.callback = callback;
    }

    public T getCallback() {
        return callback;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        canceled = true;
    }
}
