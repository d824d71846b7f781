/*
 * Manages one floating call window that can also show over the desktop, keyed by TAG in
 * FloatWindow's registry. show returns the registered window if one exists; otherwise it inflates
 * the window layout, sizes the window from the view's measured size, pins it to the right screen
 * edge and attaches the caller's click listener to the whole view. destroy removes the registered
 * window, so the next show builds a new one. The two listener fields only log the events they
 * receive.
 */
package com.zalmevel.app.callkit.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zalmevel.app.callkit.R;
import com.zalmevel.app.callkit.widget.floatwindow.FloatWindow;
import com.zalmevel.app.callkit.widget.floatwindow.IFloatWindow;
import com.zalmevel.app.callkit.widget.floatwindow.PermissionListener;
import com.zalmevel.app.callkit.widget.floatwindow.ViewStateListener;
import com.zalmevel.app.imkit.utils.Utility;
import com.zalmevel.app.util.log.AppLog;

public class CallMiniWindow {

    public static final String TAG = "CallMiniWindow";

    private PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onSuccess() {
            AppLog.d(TAG, "onSuccess");
        }

        @Override
        public void onFail() {
            AppLog.d(TAG, "onFail");
        }
    };

    private ViewStateListener mViewStateListener = new ViewStateListener() {
        @Override
        public void onPositionUpdate(int x, int y) {
            AppLog.d(TAG, "onPositionUpdate: x=" + x + " y=" + y);
        }

        @Override
        public void onShow() {
            AppLog.d(TAG, "onShow");
        }

        @Override
        public void onHide() {
            AppLog.d(TAG, "onHide");
        }

        @Override
        public void onDismiss() {
            AppLog.d(TAG, "onDismiss");
        }

        @Override
        public void onMoveAnimStart() {
            AppLog.d(TAG, "onMoveAnimStart");
        }

        @Override
        public void onMoveAnimEnd() {
            AppLog.d(TAG, "onMoveAnimEnd");
        }

        @Override
        public void onBackToDesktop() {
            AppLog.d(TAG, "onBackToDesktop");
        }
    };

    public static IFloatWindow show(Context context, PermissionListener listener, View.OnClickListener onClickListener) {
        // A second show while a window exists returns that window unchanged, so the listener and
        // click handler passed to that call are ignored.
        IFloatWindow floatWindow = FloatWindow.get(TAG);
        if (floatWindow != null) {
            return floatWindow;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.window_video_chat, null);

        // AT_MOST with the screen size lets the layout take its wrap size, capped at the screen
        // bounds; the measured width and height then become the window size.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(Utility.getScreenWidth(context), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(Utility.getScreenHeight(context), View.MeasureSpec.AT_MOST));
        floatWindow = FloatWindow
                .with(context.getApplicationContext()) // 请使用全局 Application，防止内存泄漏问题
                .setView(view) // 设置悬浮控件
                .setTag(TAG) // 设置标记，全局唯一
                .setWidth(view.getMeasuredWidth()) // 设置控件宽
                .setHeight(view.getMeasuredHeight()) // 设置控件高
                .setX(Utility.getScreenWidth(context) - view.getMeasuredWidth()) // 设置控件初始位置
                .setY(1, 0.3f)
                .setMoveType(2)
                .setPermissionListener(listener) // 设置权限申请结果监听
                .setDesktopShow(true) // 桌面显示
                .build();

        // The click listener goes on the root view, so a tap anywhere in the window reaches it.
        view.setOnClickListener(onClickListener);

        return floatWindow;
    }

    public static void destroy() {
        FloatWindow.destroy(TAG);
    }
}
