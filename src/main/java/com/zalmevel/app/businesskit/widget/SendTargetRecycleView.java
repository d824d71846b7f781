/*
 * A RecyclerView that can cap its own height. Once setMaxHeight gets a value above zero, every
 * measure pass replaces the parent's height spec with an at-most spec of that size, so the list
 * grows with its content up to the cap. Zero, the default, keeps normal measuring.
 */
package com.zalmevel.app.businesskit.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 限定了最大高度的RecycleView
 */
public class SendTargetRecycleView extends RecyclerView {

    private int maxHeight = 0;
    public SendTargetRecycleView(Context context) {
        super(context);
    }

    public SendTargetRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SendTargetRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        heightMeasureSpec = maxHeight > 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置最大高度
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
