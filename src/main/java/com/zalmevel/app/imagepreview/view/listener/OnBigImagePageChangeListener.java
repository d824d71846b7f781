package com.zalmevel.app.imagepreview.view.listener;

/**
 * Paging of the preview.
 */
public interface OnBigImagePageChangeListener {
    void onPageSelected(int position);
}
