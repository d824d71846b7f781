package com.zalmevel.app.imagepreview.view.listener;

import android.app.Activity;
import android.view.View;

/**
 * A tap on a picture of the preview.
 */
public interface OnBigImageClickListener {
    void onClick(Activity activity, View view, int position);
}
