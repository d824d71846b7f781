/*
 * Builds rich-text image objects from a path, and decodes a local image file and passes it to
 * ImageUtils.zoomScale with a 150 dp size converted to pixels.
 */
package com.zalmevel.app.imkit.richText.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalmevel.app.imkit.utils.DensityUtils;
import com.zalmevel.app.util.utils.ImageUtils;

public class MediaUtils {
    public static RTImage createImage(String path) {
        return new RTImageImpl(path);
    }

    public static Bitmap resetScaleBitmap(String url) {
        Bitmap bp = BitmapFactory.decodeFile(url);
        return ImageUtils.zoomScale(bp, DensityUtils.dp2px(150.0F));
    }
}
