package com.zalmevel.app.imlib.callback;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the callback wrappers of a screen so that all pending results can be dropped at once
 * when the screen goes away.
 */
public class CompositeCallbackWrapper {

    private final List<CallbackWrapper<?>> wrappers = new ArrayList<>();

    public synchronized void add(CallbackWrapper<?> wrapper) {
        if (wrapper != null) {
            wrappers.add(wrapper);
        }
    }

    public synchronized void cancelAll() {
        for (CallbackWrapper<?> wrapper : wrappers) {
            wrapper.cancel();
        }
        wrappers.clear();
    }
}
