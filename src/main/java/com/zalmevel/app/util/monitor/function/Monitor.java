package com.zalmevel.app.util.monitor.function;

import android.content.Context;

/**
 * One environment check; true means the check found a risk.
 */
public interface Monitor {
    boolean monitor(Context context);
}
