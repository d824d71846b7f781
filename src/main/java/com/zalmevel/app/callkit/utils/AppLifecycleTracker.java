/*
 * Keeps a process-wide record of the app's activities on one lazily created instance that listens
 * to the application's lifecycle callbacks. The created list holds live activities, the started
 * set tells foreground from background, and the last resumed activity becomes the top one.
 * getInstance registers the callbacks on first use and backfills the activities that already
 * exist, so the static getters can be called from anywhere. A single listener hears when the
 * started set goes from empty to non-empty, back to empty, and when the resumed activity changes.
 */
package com.zalmevel.app.callkit.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tracks the app's activities: the stack, the top one, and when the app goes to / comes back
 * from the background. It registers itself with the application on first use; a second
 * registration (CallService.init) is harmless since every callback is idempotent.
 */
public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public interface ActivityStackListener {
        void onAppMoveToBack();

        void onAppReturnFromBack();

        void onTopActivityChanged(Activity topActivity);
    }

    /**
     * The instance is built when Holder is first touched, which is the first getInstance call, and
     * class initialization makes that happen exactly once.
     */
    private static class Holder {
        private static final AppLifecycleTracker INSTANCE = new AppLifecycleTracker();
    }

    private final List<Activity> activityList = new ArrayList<>();
    /**
     * Activities between onActivityStarted and onActivityStopped; empty means the app is in the
     * background, and a set keeps a repeated start from counting twice.
     */
    private final Set<Activity> startedActivities = new HashSet<>();
    private Activity topActivity;
    private ActivityStackListener listener;
    private boolean registered;

    private AppLifecycleTracker() {
    }

    public static AppLifecycleTracker getInstance() {
        AppLifecycleTracker tracker = Holder.INSTANCE;
        // Called every time until registration succeeds, since the application may not be
        // available yet on the first call.
        tracker.ensureRegistered();
        return tracker;
    }

    private synchronized void ensureRegistered() {
        if (registered) {
            return;
        }
        try {
            Application app = Utils.getApp();
            if (app == null) {
                return;
            }
            app.registerActivityLifecycleCallbacks(this);
            // Set only after the registration call returns, so an exception leaves it false and
            // the next getInstance retries.
            registered = true;
            // activities created before the first use
            for (Activity activity : ActivityUtils.getActivityList()) {
                if (!activityList.contains(activity)) {
                    // Each one is inserted at the front, so the batch ends up ahead of anything
                    // onActivityCreated records later, in the reverse of the order the library
                    // returned it.
                    activityList.add(0, activity);
                }
            }
            topActivity = ActivityUtils.getTopActivity();
            if (topActivity != null && AppUtils.isAppForeground()) {
                // Counted as started only when the app is in the foreground, so the next
                // onActivityStopped can report a move to the background.
                startedActivities.add(topActivity);
            }
        } catch (Exception e) {
            // no application yet: try again on the next call
        }
    }

    public static Activity getTopActivity() {
        AppLifecycleTracker tracker = getInstance();
        // Prefers the last resumed activity; if it is missing or finishing, falls back to the
        // newest unfinished tracked activity, and finally to the stored top, which may be
        // finishing or null.
        if (tracker.topActivity != null && !tracker.topActivity.isFinishing()) {
            return tracker.topActivity;
        }
        List<Activity> list = tracker.activityList;
        for (int i = list.size() - 1; i >= 0; i--) {
            if (!list.get(i).isFinishing()) {
                return list.get(i);
            }
        }
        return tracker.topActivity;
    }

    /**
     * The live activities, oldest first.
     */
    public static List<Activity> getActivityList() {
        // A copy, so callers can iterate while lifecycle callbacks change the list.
        return new ArrayList<>(getInstance().activityList);
    }

    /**
     * The most recent live activity whose class has the given simple name, or null.
     */
    public static Activity getActivityFromName(String simpleName) {
        List<Activity> list = getInstance().activityList;
        for (int i = list.size() - 1; i >= 0; i--) {
            Activity activity = list.get(i);
            if (activity.getClass().getSimpleName().equals(simpleName)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Only one listener is kept; null removes it.
     */
    public static void registerOnTopActivityChangedListener(ActivityStackListener listener) {
        getInstance().listener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Sampled before the add: onAppReturnFromBack fires only when the set was empty and this
        // activity is newly added.
        boolean wasBackground = startedActivities.isEmpty();
        if (startedActivities.add(activity) && wasBackground && listener != null) {
            listener.onAppReturnFromBack();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Compared by identity, so resuming the same activity again does not notify the listener.
        if (topActivity != activity) {
            topActivity = activity;
            if (listener != null) {
                listener.onTopActivityChanged(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Fires only when removing this activity empties the set; an activity that was never
        // counted does nothing.
        if (startedActivities.remove(activity) && startedActivities.isEmpty() && listener != null) {
            listener.onAppMoveToBack();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityList.remove(activity);
        startedActivities.remove(activity);
        if (topActivity == activity) {
            // Falls back to the newest remaining created activity, which need not be resumed.
            topActivity = activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
        }
    }
}
