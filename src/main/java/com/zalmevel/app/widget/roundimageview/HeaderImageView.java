package com.zalmevel.app.widget.roundimageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A user's or group's avatar: a round image.
 */
public class HeaderImageView extends RoundedImageView {

    public HeaderImageView(Context context) {
        super(context);
    }

    public HeaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
