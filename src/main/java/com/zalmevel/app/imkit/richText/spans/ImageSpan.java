/*
 * Keeps the picture's RTImage and its upload id together with the drawable shown in the text. The
 * drawable is built once, in the constructor, from the local file, with a placeholder square when
 * that fails. The span's source string is the file path, or empty when there is none.
 */
package com.zalmevel.app.imkit.richText.spans;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.zalmevel.app.imkit.richText.api.RTApi;
import com.zalmevel.app.imkit.richText.image.MediaUtils;
import com.zalmevel.app.imkit.richText.image.RTImage;

/**
 * An image inside rich text. The media id is the id of the uploaded file; an empty id means the
 * upload has not finished or failed.
 */
public class ImageSpan extends android.text.style.ImageSpan {

    private final RTImage image;
    private String mediaId;

    public ImageSpan(RTImage image, String mediaId) {
        super(createDrawable(image), image != null && image.getFilePath() != null ? image.getFilePath() : "",
                ALIGN_BOTTOM);
        this.image = image;
        this.mediaId = mediaId;
    }

    private static Drawable createDrawable(RTImage image) {
        Bitmap bitmap = null;
        // A missing file or any failure while scaling leaves the bitmap null and falls back to the
        // placeholder.
        if (image != null && image.exists()) {
            try {
                bitmap = MediaUtils.resetScaleBitmap(image.getFilePath());
            } catch (Exception ignored) {
                bitmap = null;
            }
        }
        Drawable drawable;
        if (bitmap != null) {
            Context context = RTApi.getApplicationContext();
            // The application context stored by RTApi supplies the app's resources; without it,
            // system resources are used.
            Resources resources = context != null ? context.getResources() : Resources.getSystem();
            drawable = new BitmapDrawable(resources, bitmap);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        } else {
            // Placeholder: a fixed-colour square of 100 by 100 pixels.
            drawable = new ColorDrawable(0xFFE5E5E5);
            drawable.setBounds(0, 0, 100, 100);
        }
        return drawable;
    }

    public RTImage getImage() {
        return image;
    }

    public String getFilePath() {
        return image == null ? null : image.getFilePath();
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }
}
