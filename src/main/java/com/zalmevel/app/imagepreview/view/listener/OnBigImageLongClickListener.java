package com.zalmevel.app.imagepreview.view.listener;

import android.app.Activity;
import android.view.View;

/**
 * A long press on a picture of the preview; true when handled.
 */
public interface OnBigImageLongClickListener {
    boolean onLongClick(Activity activity, View view, int position);

    /**
     * An item of the long-press menu was chosen.
     */
    interface onDialogItemClick {
        void onItemClick(Activity activity, String item, int itemIndex, int position);
    }
}
