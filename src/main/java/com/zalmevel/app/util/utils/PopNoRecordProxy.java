package com.zalmevel.app.util.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Keeps popup windows out of screenshots and screen recordings (FLAG_SECURE on the popup's
 * window, set each time the popup is shown).
 */
public class PopNoRecordProxy {

    private static class Holder {
        private static final PopNoRecordProxy INSTANCE = new PopNoRecordProxy();
    }

    public static PopNoRecordProxy instance() {
        return Holder.INSTANCE;
    }

    private PopNoRecordProxy() {
    }

    public void noScreenRecord(PopupWindow popupWindow) {
        if (popupWindow == null || popupWindow.getContentView() == null) {
            return;
        }
        final View content = popupWindow.getContentView();
        if (content.isAttachedToWindow()) {
            secure(content);
        }
        // kept after a dismissal: each time the popup is shown again it gets a new window
        content.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                secure(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private static void secure(View view) {
        View root = view.getRootView();
        ViewGroup.LayoutParams params = root.getLayoutParams();
        if (!(params instanceof WindowManager.LayoutParams)) {
            return;
        }
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) params;
        if ((lp.flags & WindowManager.LayoutParams.FLAG_SECURE) != 0) {
            return;
        }
        lp.flags |= WindowManager.LayoutParams.FLAG_SECURE;
        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.updateViewLayout(root, lp);
        }
    }
}
