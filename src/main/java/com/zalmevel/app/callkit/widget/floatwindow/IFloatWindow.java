package com.zalmevel.app.callkit.widget.floatwindow;

import android.view.View;

/**
 * A window floating above the app (and the desktop when allowed), built by FloatWindow.
 */
public abstract class IFloatWindow {
    public abstract void show();

    public abstract void hide();

    public abstract boolean isShowing();

    public abstract View getView();

    abstract void dismiss();
}
