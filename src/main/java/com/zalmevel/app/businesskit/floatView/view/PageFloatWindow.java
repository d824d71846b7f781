package com.zalmevel.app.businesskit.floatView.view;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * The floating window of a minimised page. invalidate() fits it to the current screen
 * (after a rotation) and redraws it.
 */
public class PageFloatWindow {

    /** The floating view while it is shown, else null. */
    private View mFloatView;

    private PageFloatWindow() {
    }

    private static class Holder {
        private static final PageFloatWindow INSTANCE = new PageFloatWindow();
    }

    public static PageFloatWindow getInstance() {
        return Holder.INSTANCE;
    }

    /** Keeps the floating view inside the screen after a configuration change and redraws it. */
    public void invalidate() {
        View view = mFloatView;
        if (view == null) {
            return;
        }
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        float maxX = Math.max(0, dm.widthPixels - view.getWidth());
        float maxY = Math.max(0, dm.heightPixels - view.getHeight());
        view.setX(Math.min(Math.max(0, view.getX()), maxX));
        view.setY(Math.min(Math.max(0, view.getY()), maxY));
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            view.setLayoutParams(lp);
        }
        view.invalidate();
    }
}
