package com.zalmevel.app.web.webviewprocess.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.zalmevel.app.web.R;

/**
 * Keeps the bottom of a web page above the soft keyboard: the activity's content is resized to
 * the visible part of the window whenever the keyboard opens or closes (a full-screen window does
 * not resize on its own, so inputs at the bottom of a page would be covered).
 */
public class BottomView {

    public void addView(Activity activity) {
        if (activity == null) {
            return;
        }
        FrameLayout content = activity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0
                || content.getTag(R.id.web_bottom_view_tag) != null) {
            return;
        }
        final View child = content.getChildAt(0);
        content.setTag(R.id.web_bottom_view_tag, Boolean.TRUE);
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int mLastVisibleHeight;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                child.getWindowVisibleDisplayFrame(visible);
                int visibleHeight = visible.bottom - visible.top;
                if (visibleHeight == mLastVisibleHeight || visibleHeight <= 0) {
                    return;
                }
                mLastVisibleHeight = visibleHeight;
                int fullHeight = child.getRootView().getHeight();
                ViewGroup.LayoutParams params = child.getLayoutParams();
                // More than a quarter of the window hidden: the keyboard is up.
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                if (fullHeight - visibleHeight > fullHeight / 4) {
                    int[] location = new int[2];
                    child.getLocationOnScreen(location);
                    height = visible.bottom - location[1];
                }
                if (params.height != height) {
                    params.height = height;
                    child.requestLayout();
                }
            }
        });
    }
}
