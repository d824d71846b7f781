/*
 * Fills a horizontal row with up to maxCount square seal images, each loaded by SealImageLoader,
 * and adds a "+N" counter when seals are left over. Every call removes the old children and
 * rebuilds the row from scratch.
 */
package com.jaltenia.sdk.mobilecert.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MCertOrderItemSeals;

import java.util.List;

import image.SealImageLoader;

/**
 * A row of seal images; when there are more seals than fit, the last place shows "+N".
 */
public class MobileCertSealImageHorizontalView extends LinearLayout {

    public MobileCertSealImageHorizontalView(Context context) {
        this(context, null);
    }

    public MobileCertSealImageHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * @param maxCount the most images shown
     * @param sizePx   width and height of each image
     */
    public void showSeals(List<MCertOrderItemSeals> seals, int maxCount, int sizePx) {
        removeAllViews();
        // A null or empty list leaves the row empty, because the old views have already been
        // removed.
        if (seals == null || seals.isEmpty()) {
            return;
        }
        // The gap after each image is an eighth of its size in integer division. For example, 110
        // px images (55 dp at density 2.0) get 13 px margins.
        int margin = sizePx / 8;
        // A maxCount below 1 is treated as 1. For example, 5 seals with maxCount 3 show 3 images
        // followed by "+2".
        int shown = Math.min(seals.size(), Math.max(1, maxCount));
        for (int i = 0; i < shown; i++) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LayoutParams lp = new LayoutParams(sizePx, sizePx);
            lp.setMarginEnd(margin);
            addView(image, lp);
            SealImageLoader.load(image, seals.get(i), null);
        }
        if (seals.size() > shown) {
            TextView more = new TextView(getContext());
            more.setText("+" + (seals.size() - shown));
            // The counter is as tall as the images so the row keeps one height.
            addView(more, new LayoutParams(LayoutParams.WRAP_CONTENT, sizePx));
        }
    }
}
