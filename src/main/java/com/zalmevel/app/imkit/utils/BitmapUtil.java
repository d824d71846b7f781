/*
 * Scales a bitmap to an exact width and height with a matrix, so the aspect ratio changes when the
 * two factors differ.
 */
package com.zalmevel.app.imkit.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap helpers.
 */
public class BitmapUtil {

    private BitmapUtil() {
    }

    /** Scales the bitmap to the given size; null stays null. */
    public static Bitmap zoomImage(Bitmap bitmap, int newWidth, int newHeight) {
        // Null or a non-positive size returns the input unchanged. Example: 200x100 scaled to
        // 100x100 uses factors 0.5 and 1.0.
        if (bitmap == null || newWidth <= 0 || newHeight <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / width, (float) newHeight / height);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
}
