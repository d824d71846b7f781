/*
 * Keeps a stack whose top is the most recently created or resumed activity, and counts started
 * activities so that listeners hear of app-level background and foreground changes. Created and
 * resumed events move an activity to the top, destroyed events remove it, and the finish methods
 * take entries off before finishing them. Stack access is synchronized on the stack itself. The
 * started counter and listener list are changed without a lock inside lifecycle callbacks, which
 * Android delivers on the main thread.
 */
package com.zalmevel.app.util.activitymanager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Keeps the stack of live activities (registered as the application's lifecycle callbacks) and
 * tells listeners when the app goes to the background or comes back.
 */
public class AppActivityManager implements Application.ActivityLifecycleCallbacks {

    /** Called when the first activity is started again / the last one is stopped. */
    public interface AppStatusListener {
        void onAppEnterFromBack(Activity activity);

        void onAppMoveToBack(Activity activity);
    }

    /**
     * The top is the last element. An activity appears at most once, because every push is
     * preceded by a remove.
     */
    private final Stack<Activity> activityStack = new Stack<>();
    private final List<AppStatusListener> statusListeners = new ArrayList<>();
    /**
     * Counts activities between onStart and onStop. Going from 0 to 1 or from 1 to 0 drives the
     * listener calls.
     */
    private int startedCount = 0;
    /**
     * Set when the last stop came from a configuration change, so the restart that follows is not
     * reported as a return from the background.
     */
    private boolean changingConfiguration = false;

    private static class Holder {
        private static final AppActivityManager INSTANCE = new AppActivityManager();
    }

    public static AppActivityManager getInstance() {
        return Holder.INSTANCE;
    }

    private AppActivityManager() {
    }

    public void registerAppStatusListener(AppStatusListener listener) {
        // Null listeners and duplicates (by equals) are ignored.
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    /**
     * Returns the live stack itself rather than a snapshot.
     */
    public Stack<Activity> getActivityStack() {
        return activityStack;
    }

    /** The activity on top of the stack, or null when none is alive. */
    public Activity getCurrentActivity() {
        synchronized (activityStack) {
            return activityStack.isEmpty() ? null : activityStack.lastElement();
        }
    }

    /** True while at least one activity of the app is started. */
    public boolean isForeground() {
        return startedCount > 0;
    }

    /** Finishes the activity on top of the stack. */
    public void finishActivity() {
        finishActivity(getCurrentActivity());
    }

    public void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (activityStack) {
            activityStack.remove(activity);
        }
        // The activity leaves the stack before onActivityDestroyed arrives. An activity that is
        // already finishing is not finished again.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Finishes every activity in the stack. */
    public void finishAllActivity() {
        List<Activity> copy;
        synchronized (activityStack) {
            // The stack is copied and cleared under the lock, and finish is then called on the
            // snapshot outside it.
            copy = new ArrayList<>(activityStack);
            activityStack.clear();
        }
        for (Activity activity : copy) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Finishes every activity except the one on top. */
    public void finishAllActivityKeepCurrent() {
        // Read before the lock is taken and pushed back after the clear, so the stack ends holding
        // only this activity.
        Activity current = getCurrentActivity();
        List<Activity> copy;
        synchronized (activityStack) {
            copy = new ArrayList<>(activityStack);
            activityStack.clear();
            if (current != null) {
                activityStack.push(current);
            }
        }
        for (Activity activity : copy) {
            if (activity != null && activity != current && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Finishes and removes all activities, top first. */
    public void popAllActivity() {
        // Pops one activity per lock hold and finishes it outside the lock until the stack is
        // empty, so activities finish from the top down.
        while (true) {
            Activity activity;
            synchronized (activityStack) {
                if (activityStack.isEmpty()) {
                    return;
                }
                activity = activityStack.pop();
            }
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activityStack) {
            // Removing first moves an activity that is already listed to the top instead of adding
            // a second entry.
            activityStack.remove(activity);
            activityStack.push(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // For example, A stops for a rotation: the count goes from 1 to 0 and the flag is set, so
        // no background call is made. The recreated A starts and the count goes from 0 to 1, but
        // the flag suppresses onAppEnterFromBack and is then cleared.
        if (startedCount == 1 && !changingConfiguration) {
            // Iterates over a copy, so a listener may register another listener during the
            // callback.
            for (AppStatusListener listener : new ArrayList<>(statusListeners)) {
                listener.onAppEnterFromBack(activity);
            }
        }
        changingConfiguration = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (activityStack) {
            // Reorders only when the activity is not already on top, which brings an activity that
            // was behind another back to the top.
            if (activityStack.isEmpty() || activityStack.lastElement() != activity) {
                activityStack.remove(activity);
                activityStack.push(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Keeps the count from going below zero when a stop arrives without a counted start.
        if (startedCount > 0) {
            startedCount--;
        }
        changingConfiguration = activity.isChangingConfigurations();
        if (startedCount == 0 && !activity.isChangingConfigurations()) {
            for (AppStatusListener listener : new ArrayList<>(statusListeners)) {
                listener.onAppMoveToBack(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activityStack) {
            // Destroyed activities leave the stack even when they were not finished through this
            // class.
            activityStack.remove(activity);
        }
    }
}
