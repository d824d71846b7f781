package com.zalmevel.app.imagepreview.view.listener;

import android.view.View;

/**
 * Progress of loading an original picture into the custom progress layout.
 */
public interface OnOriginProgressListener {
    void progress(View parentView, int progress);

    void finish(View parentView);
}
