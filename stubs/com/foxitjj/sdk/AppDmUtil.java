// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves: the rect helper
// the project calls.
package com.foxitjj.sdk;

import android.graphics.Rect;
import android.graphics.RectF;

public class AppDmUtil {
    /** The smallest integer rect that holds the given one. */
    public static Rect rectFToRect(RectF rectF) {
        Rect rect = new Rect();
        rectF.roundOut(rect);
        return rect;
    }
}
