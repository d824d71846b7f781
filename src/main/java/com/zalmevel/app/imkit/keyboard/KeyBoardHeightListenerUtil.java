/*
 * Reports the soft keyboard height of one activity as the distance from the bottom of the visible
 * window frame to the bottom of the root view. start registers a global layout listener on the
 * decor view, so every relayout calls measure. close removes the listener and drops the observer.
 * Only changes in height reach the observer.
 */
package com.zalmevel.app.imkit.keyboard;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the height of the soft keyboard of an activity (screen height minus the visible window
 * frame) and reports each change to the observer.
 */
public class KeyBoardHeightListenerUtil {

    public interface KeyboardHeightObserver {
        void onKeyboardHeightChanged(int height, int orientation);
    }

    private final Activity activity;
    private KeyboardHeightObserver observer;
    private View rootView;
    /**
     * Starting at -1 means the first measurement is always reported, since heights are clamped to
     * 0 or more. close does not reset this value.
     */
    private int lastHeight = -1;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            measure();
        }
    };

    public KeyBoardHeightListenerUtil(Activity activity) {
        this.activity = activity;
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    public void start() {
        // A second start while already running is ignored, so the listener is added only once.
        if (activity == null || rootView != null) {
            return;
        }
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        measure();
    }

    public void close() {
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            rootView = null;
        }
        observer = null;
    }

    private void measure() {
        if (rootView == null) {
            return;
        }
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        // For example, a root height of 2340 and a frame bottom of 1500 give 840. A frame bottom
        // at or past the root's height gives 0.
        int screenHeight = rootView.getRootView().getHeight();
        int height = Math.max(0, screenHeight - visible.bottom);
        if (height != lastHeight) {
            lastHeight = height;
            if (observer != null) {
                int orientation = activity.getResources().getConfiguration().orientation;
                // An undefined orientation (0) is reported as portrait.
                observer.onKeyboardHeightChanged(height, orientation == 0 ? Configuration.ORIENTATION_PORTRAIT : orientation);
            }
        }
    }
}
