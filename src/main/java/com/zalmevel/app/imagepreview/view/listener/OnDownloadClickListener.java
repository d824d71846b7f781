package com.zalmevel.app.imagepreview.view.listener;

import android.app.Activity;
import android.view.View;

/**
 * The download button of the preview was pressed for the picture at position.
 */
public interface OnDownloadClickListener {
    void onClick(Activity activity, View view, int position);
}
