/*
 * Keeps a static, tag-keyed registry of float windows. The Builder collects the view, size,
 * position, drag mode, desktop flag and listeners. build creates a FloatWindowImpl from those
 * settings and stores it under the tag. get and destroy look the window up by tag. Every registry
 * access locks FloatWindow.class, either through the static synchronized methods or through the
 * block in build, so the map is changed only under one lock.
 */
package com.zalmevel.app.callkit.widget.floatwindow;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Float windows by tag: FloatWindow.with(appContext).setView(..)...build() creates one, get(tag)
 * finds it, destroy(tag) removes it.
 */
public class FloatWindow {
    /**
     * The tag used when setTag is never called, so windows built without a tag replace each other.
     */
    public static final String DEFAULT_TAG = "default_float_window_tag";
    /** setMoveType: fixed in place. */
    public static final int MOVE_INACTIVE = 1;
    /** setMoveType: dragged by the user. */
    public static final int MOVE_ACTIVE = 2;
    /** setX/setY type: a ratio of the screen width. */
    public static final int SCREEN_WIDTH = 0;
    /** setX/setY type: a ratio of the screen height. */
    public static final int SCREEN_HEIGHT = 1;

    /**
     * Holds at most one window per tag; build replaces and destroy removes.
     */
    private static final Map<String, IFloatWindow> windows = new HashMap<>();

    private FloatWindow() {
    }

    /**
     * Returns null when no window was built under the tag or it was destroyed.
     */
    public static synchronized IFloatWindow get(String tag) {
        return windows.get(tag);
    }

    /**
     * An unknown tag is a no-op; a found window is removed from the map before it is dismissed.
     */
    public static synchronized void destroy(String tag) {
        IFloatWindow window = windows.remove(tag);
        if (window != null) {
            window.dismiss();
        }
    }

    public static Builder with(Context applicationContext) {
        return new Builder(applicationContext);
    }

    public static class Builder {
        final Context context;
        View view;
        /**
         * Defaults: the shared tag, a draggable window, and width and height of 0, which
         * FloatWindowImpl turns into wrap-content.
         */
        String tag = DEFAULT_TAG;
        int width;
        int height;
        int x;
        int y;
        int moveType = MOVE_ACTIVE;
        boolean desktopShow;
        PermissionListener permissionListener;
        ViewStateListener viewStateListener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        /**
         * Position as a fraction of a screen side; for example, a width of 1080 px and a ratio of
         * 0.25 gives x = 270.
         */
        public Builder setX(int screenType, float ratio) {
            this.x = (int) (screenSize(screenType) * ratio);
            return this;
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        public Builder setY(int screenType, float ratio) {
            this.y = (int) (screenSize(screenType) * ratio);
            return this;
        }

        private int screenSize(int screenType) {
            // Any type other than SCREEN_WIDTH falls back to the screen height.
            return screenType == SCREEN_WIDTH ? context.getResources().getDisplayMetrics().widthPixels
                    : context.getResources().getDisplayMetrics().heightPixels;
        }

        public Builder setMoveType(int moveType) {
            this.moveType = moveType;
            return this;
        }

        public Builder setDesktopShow(boolean show) {
            this.desktopShow = show;
            return this;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.permissionListener = listener;
            return this;
        }

        public Builder setViewStateListener(ViewStateListener listener) {
            this.viewStateListener = listener;
            return this;
        }

        /**
         * Creates the window (hidden) under the tag; an existing window with the tag is replaced.
         */
        public IFloatWindow build() {
            // The window is built around the view, so a window without one cannot exist.
            if (view == null) {
                throw new IllegalArgumentException("View has not been set!");
            }
            synchronized (FloatWindow.class) {
                // The old window is dismissed, which removes its view from the WindowManager
                // before the replacement is registered.
                IFloatWindow old = windows.remove(tag);
                if (old != null) {
                    old.dismiss();
                }
                IFloatWindow window = new FloatWindowImpl(this);
                windows.put(tag, window);
                LogUtil.d("build float window " + tag);
                return window;
            }
        }
    }
}
