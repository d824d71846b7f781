/*
 * Shows one photo upload: a scaled-down image filling the view with centre crop, and a dark bar
 * along the bottom that reports upload progress or failure. setData keeps the bean for getData and
 * redraws both parts from it.
 */
package com.lorsalia.sdk.wedgit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.ui.QYSPhotoUploadBean;
import com.lorsalia.sdk.ui.QYSUploadStatus;

/**
 * The latest photo of a guided (Zhangin/HuiLang) use, with its upload state.
 */
public class QYSItemPhotoView extends FrameLayout {

    private final ImageView imageView;
    private final TextView statusView;
    /**
     * The last bean passed to setData, null included, returned as it is by getData.
     */
    private QYSPhotoUploadBean data;

    public QYSItemPhotoView(Context context) {
        this(context, null);
    }

    public QYSItemPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        statusView = new TextView(context);
        statusView.setBackgroundColor(0x80000000);
        statusView.setTextColor(0xFFFFFFFF);
        statusView.setGravity(Gravity.CENTER);
        addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        statusView.setVisibility(GONE);
    }

    public QYSPhotoUploadBean getData() {
        return data;
    }

    public void setData(QYSPhotoUploadBean bean) {
        data = bean;
        // With no bean or no path, the image and the status bar are cleared, but the bean is still
        // kept.
        if (bean == null || bean.path == null) {
            imageView.setImageDrawable(null);
            statusView.setVisibility(GONE);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of each side, a sixteenth of the pixels. For example, a 4000x3000
        // photo loads as 1000x750.
        options.inSampleSize = 4;
        // decodeFile returns null for a file it cannot decode, which leaves the image empty.
        Bitmap bitmap = BitmapFactory.decodeFile(bean.path, options);
        imageView.setImageBitmap(bitmap);
        if (bean.status == QYSUploadStatus.UPLOADING) {
            // The progress value fills the placeholder in the uploading text.
            statusView.setText(getContext().getString(R.string.qys_seal_photo_uploading, bean.progress));
            statusView.setVisibility(VISIBLE);
        } else if (bean.status == QYSUploadStatus.FAILD) {
            statusView.setText(R.string.qys_seal_photo_upload_failed);
            statusView.setVisibility(VISIBLE);
        } else {
            statusView.setVisibility(GONE);
        }
    }
}
