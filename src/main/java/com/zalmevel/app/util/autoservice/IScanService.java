package com.zalmevel.app.util.autoservice;

import android.graphics.Bitmap;

/**
 * Makes QR code images.
 */
public interface IScanService {

    /**
     * @return a QR code image of content, or null when it can not be made
     */
    Bitmap generateBitmap(String content);
}
