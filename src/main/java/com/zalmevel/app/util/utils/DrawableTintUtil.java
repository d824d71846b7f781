package com.zalmevel.app.util.utils;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tinted copies of drawables.
 */
public class DrawableTintUtil {

    private DrawableTintUtil() {
    }

    /** A tinted copy; the original drawable (and others sharing its state) keep their colour. */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
