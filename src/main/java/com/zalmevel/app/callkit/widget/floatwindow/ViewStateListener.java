package com.zalmevel.app.callkit.widget.floatwindow;

/**
 * What happens to a float window: moved, shown, hidden, removed, dragged, app gone to desktop.
 */
public interface ViewStateListener {
    void onPositionUpdate(int x, int y);

    void onShow();

    void onHide();

    void onDismiss();

    void onMoveAnimStart();

    void onMoveAnimEnd();

    void onBackToDesktop();
}
