package com.zalmevel.app.util.callback;

/**
 * Tells whether a watermark is shown over the view.
 */
public interface ExistWatermarkCallback {

    void onExistWatermark(boolean exist);
}
