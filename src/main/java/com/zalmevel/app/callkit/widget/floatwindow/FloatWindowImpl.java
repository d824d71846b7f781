/*
 * Puts one view on screen as a top-level overlay window, using the settings copied from a
 * FloatWindow.Builder. Two flags track its state: added means the view is attached to the
 * WindowManager, and showing means it is visible. The first show attaches the view. After that,
 * hide and show only toggle visibility, and dismiss detaches it. When the builder asks for a
 * draggable window, a touch listener moves the window with the finger and reports each new
 * position.
 */
package com.zalmevel.app.callkit.widget.floatwindow;

import android.annotation.SuppressLint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * A float window shown through the WindowManager as an application overlay. Showing it needs the
 * overlay permission; without it the permission listener hears onFail and nothing is shown.
 */
class FloatWindowImpl extends IFloatWindow {
    /**
     * Source of the view, context, tag, listeners and initial geometry; only layoutParams changes
     * afterwards.
     */
    private final FloatWindow.Builder builder;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private boolean added;
    private boolean showing;

    FloatWindowImpl(FloatWindow.Builder builder) {
        this.builder = builder;
        this.windowManager = (WindowManager) builder.context.getSystemService(android.content.Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is required from API 26; older systems use TYPE_PHONE.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        // The window never takes key focus, and touches outside its bounds go to the windows
        // beneath it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With top-start gravity, x and y are offsets from the screen's top-left corner, which is
        // what the drag code adds to.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // Any size that is not positive becomes WRAP_CONTENT, so the view measures itself.
        layoutParams.width = builder.width > 0 ? builder.width : WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = builder.height > 0 ? builder.height : WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = builder.x;
        layoutParams.y = builder.y;
        if (builder.moveType == FloatWindow.MOVE_ACTIVE) {
            enableDrag();
        }
    }

    private boolean hasPermission() {
        // Before API 23 overlay drawing is granted at install, so only newer systems check at
        // runtime.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(builder.context);
    }

    @Override
    public void show() {
        if (showing) {
            return;
        }
        if (!hasPermission()) {
            LogUtil.e("no overlay permission for " + builder.tag);
            if (builder.permissionListener != null) {
                builder.permissionListener.onFail();
            }
            return;
        }
        try {
            // The view is attached only on the first successful show, and onSuccess fires only
            // then; later shows just make it visible.
            if (!added) {
                windowManager.addView(builder.view, layoutParams);
                added = true;
                if (builder.permissionListener != null) {
                    builder.permissionListener.onSuccess();
                }
            } else {
                builder.view.setVisibility(View.VISIBLE);
            }
            showing = true;
            if (builder.viewStateListener != null) {
                builder.viewStateListener.onShow();
            }
        } catch (Exception e) {
            LogUtil.e("show float window failed: " + e);
            if (builder.permissionListener != null) {
                builder.permissionListener.onFail();
            }
        }
    }

    @Override
    public void hide() {
        if (!showing) {
            return;
        }
        // INVISIBLE keeps the view attached and its space reserved, so the next show needs no
        // addView.
        builder.view.setVisibility(View.INVISIBLE);
        showing = false;
        if (builder.viewStateListener != null) {
            builder.viewStateListener.onHide();
        }
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public View getView() {
        return builder.view;
    }

    @Override
    void dismiss() {
        // Safe to call on a window that was never shown; onDismiss still fires.
        if (added) {
            try {
                windowManager.removeView(builder.view);
            } catch (Exception e) {
                LogUtil.e("remove float window failed: " + e);
            }
            added = false;
        }
        showing = false;
        if (builder.viewStateListener != null) {
            builder.viewStateListener.onDismiss();
        }
    }

    /**
     * Moves the window with the finger; a touch that does not move stays a click on the view.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void enableDrag() {
        // Touch slop is the distance a finger may wander before the gesture counts as a drag.
        final int touchSlop = ViewConfiguration.get(builder.context).getScaledTouchSlop();
        builder.view.setOnTouchListener(new View.OnTouchListener() {
            float downX;
            float downY;
            int startX;
            int startY;
            boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // The window's position at touch-down is the base that every move offset
                        // is added to.
                        startX = layoutParams.x;
                        startY = layoutParams.y;
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // Drag starts only when either axis moves past the slop; for example, with
                        // a slop of 24 a move of 30 px right shifts the window from x 0 to x 30.
                        // After that the window follows the finger, even back inside the slop.
                        if (!moved && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                            break;
                        }
                        moved = true;
                        layoutParams.x = startX + (int) dx;
                        layoutParams.y = startY + (int) dy;
                        // Before the first show only layoutParams is updated, and addView later
                        // uses that position.
                        if (added) {
                            windowManager.updateViewLayout(builder.view, layoutParams);
                        }
                        if (builder.viewStateListener != null) {
                            builder.viewStateListener.onPositionUpdate(layoutParams.x, layoutParams.y);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false on touch-down and on small moves lets the view handle the touch
                // as a click; once dragged, the remaining events, including the release, are
                // consumed, so no click fires.
                return moved;
            }
        });
    }
}
