/*
 * Tracks how many activities are between start and stop, and turns the edges of that count into
 * app-wide events for the subclass. It reacts only to start and stop; the other lifecycle hooks
 * are empty. Example: start A (count 1, reports true), start B (2), stop A (1), stop B (0, reports
 * false).
 */
package com.zalmevel.app.imlib.callback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started activities and reports when the app as a whole moves between foreground (first
 * activity started) and background (last activity stopped).
 */
public abstract class AppBackgroundCallback implements Application.ActivityLifecycleCallbacks {

    /**
     * Activities started and not yet stopped; the guard in onActivityStopped keeps it from going
     * below zero.
     */
    private int startedCount;

    public abstract void onAppBackgroundChanged(boolean inForeground);

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1) {
            onAppBackgroundChanged(true);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Ignores a stop with no counted start, such as one for an activity already started before
        // this callback was registered, so no false background report fires.
        if (startedCount > 0) {
            startedCount--;
            if (startedCount == 0) {
                onAppBackgroundChanged(false);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
