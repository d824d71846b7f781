/*
 * Draws a bitmap into a new ARGB_8888 copy through a clamped bitmap shader, first as one rounded
 * rectangle. It then paints square corners back in for every corner whose flag is missing from the
 * mask.
 */
package com.zalmevel.app.util.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Rounds chosen corners of a bitmap.
 */
public class BitmapFillet {

    public static final int CORNER_TOP_LEFT = 1;
    public static final int CORNER_TOP_RIGHT = 1 << 1;
    public static final int CORNER_BOTTOM_LEFT = 1 << 2;
    public static final int CORNER_BOTTOM_RIGHT = 1 << 3;
    /**
     * The CORNER_* flags are separate bits (1, 2, 4, 8), so CORNER_ALL is 15. A mask of 5
     * (top-left and bottom-left) rounds only the left side.
     */
    public static final int CORNER_ALL = CORNER_TOP_LEFT | CORNER_TOP_RIGHT | CORNER_BOTTOM_LEFT | CORNER_BOTTOM_RIGHT;

    private BitmapFillet() {
    }

    /**
     * A copy of the bitmap with the corners in the mask (CORNER_* flags, 15 = all) rounded by
     * radius pixels.
     */
    public static Bitmap fillet(Bitmap bitmap, int radius, int corners) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader maps source pixels to the same coordinates, so any shape drawn with this
        // paint shows the original image there, not a flat colour.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // square off the corners that stay sharp
        if ((corners & CORNER_TOP_LEFT) == 0) {
            // Each square is radius by radius and covers the area the round corner cut away; for
            // example, radius 12 fills 0 to 12 on both axes.
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if ((corners & CORNER_TOP_RIGHT) == 0) {
            canvas.drawRect(width - radius, 0, width, radius, paint);
        }
        if ((corners & CORNER_BOTTOM_LEFT) == 0) {
            canvas.drawRect(0, height - radius, radius, height, paint);
        }
        if ((corners & CORNER_BOTTOM_RIGHT) == 0) {
            canvas.drawRect(width - radius, height - radius, width, height, paint);
        }
        return output;
    }
}
