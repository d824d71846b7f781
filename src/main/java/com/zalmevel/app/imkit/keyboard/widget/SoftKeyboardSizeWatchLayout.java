/*
 * Watches soft keyboard height changes reported for an activity and turns them into pop and close
 * notices for registered listeners. The constructor hooks a KeyboardUtils listener that feeds each
 * reported height into makeShowHeight, which settles the current height, compares it with the
 * previous one and notifies listeners only when it changes. isSoftKeyboardPop exposes the
 * resulting popped state to callers.
 */
package com.zalmevel.app.imkit.keyboard.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.KeyboardUtils;
import com.zalmevel.app.imlib.utils.LogUtils;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.utils.NavBarUtil;

import java.util.ArrayList;
import java.util.List;

public class SoftKeyboardSizeWatchLayout extends RelativeLayout {

    public static final String TAG = "SoftKeyboardSizeWatchLayout";

    /**
     * Previous keyboard height; -1 means there is no baseline yet, and makeShowHeight sends no
     * notice while it holds that value.
     */
    private int mOldh = -1;
    private int mNowh = -1;

    protected int mScreenHeight = 0;//屏幕高度
    protected boolean mIsSoftKeyboardPop = false;//软键盘是否弹出
    // 底部导航栏高度
    private int bottomNavBarHeight = 0;
    // 屏幕高度
    private int mWindowHeight = 0;
    // 是否处于平板页面
    private boolean isPad = false;


    public SoftKeyboardSizeWatchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        bottomNavBarHeight = NavBarUtil.getNavigationBarHeight(context);
        // The keyboard height reported for this view's own screen (the current one when the view
        // is not inflated by an activity) drives the pop/close notices; it starts closed.
        Activity activity = context instanceof Activity ? (Activity) context
                : AppActivityManager.getInstance().getCurrentActivity();
        if (activity != null) {
            mOldh = 0;
            KeyboardUtils.registerSoftInputChangedListener(activity, new KeyboardUtils.OnSoftInputChangedListener() {
                @Override
                public void onSoftInputChanged(int height) {
                    makeShowHeight(height);
                }
            });
        }
    }

    /**
     * A nonzero reported height is used as is; a reported 0 is instead measured as how far the
     * visible frame's bottom sits above the first bottom seen, e.g. first bottom 2000 and current
     * bottom 1200 give 800.
     */
    private void makeShowHeight(int height) {
        if (height == 0) {
            Rect r = new Rect();
            getWindowVisibleDisplayFrame(r);
            // The first measured frame bottom becomes the baseline, so this assumes the keyboard
            // is closed on the first zero report.
            if (mScreenHeight == 0) {
                //应用可以显示的区域。此处包括应用占用的区域，
                //以及ActionBar和状态栏，但不含设备底部的虚拟按键。
                mScreenHeight = r.bottom;
            }
            //计算键盘高度，这个高度会有的时候不太准确！
            //有些手机上这个高度算出来，会有一个dialog的阴影的高度
            mNowh = mScreenHeight - r.bottom;
        }else {
            mNowh = height;
        }

        LogUtils.d(TAG, "软键盘新的高度： " + mNowh + "， 旧的高度：" + mOldh);
        // Notices fire only when the height differs from the last one: 0 then 700 pops with 700,
        // 700 then 0 closes, and 700 then 700 sends nothing.
        if (mOldh != -1 && mNowh != mOldh) {
            if (mNowh > 0) {
                //软键盘弹出来了
                mIsSoftKeyboardPop = true;
                if (mListenerList != null) {
                    for (OnResizeListener l : mListenerList) {
                        // 高度只等于底部导航栏高度时按 0 处理
                        l.OnSoftPop(mNowh == bottomNavBarHeight ? 0 : mNowh);
                    }
                }
            } else {
                //软键盘关闭
                mIsSoftKeyboardPop = false;
                if (mListenerList != null) {
                    for (OnResizeListener l : mListenerList) {
                        l.OnSoftClose();
                    }
                }
            }
        } else {
            // Uses the view's own activity, or the current one when the view is not inflated by an
            // activity.
            Activity activity = getContext() instanceof Activity ? (Activity) getContext()
                    : AppActivityManager.getInstance().getCurrentActivity();
            // With no change or no baseline, no listener is told, and the popped flag is re-read
            // from KeyboardUtils instead of being kept.
            if (activity != null && KeyboardUtils.isSoftInputVisible(activity)) {
                mIsSoftKeyboardPop = true;
            } else {
                mIsSoftKeyboardPop = false;
            }
        }
        // Stored after every call so the next report is compared against this one.
        mOldh = mNowh;
    }

    /**
     * Returns the flag last set by makeShowHeight; it stays false until a report arrives.
     */
    public boolean isSoftKeyboardPop() {
        LogUtils.d(TAG, "isSoftKeyboardPop： " + mIsSoftKeyboardPop);
        return mIsSoftKeyboardPop;
    }

    public interface OnResizeListener {
        void OnSoftPop(int keyboardHeight);

        void OnSoftClose();
    }

    /**
     * Created on the first addOnResizeListener call; it stays null with no listeners, which the
     * notify loops check before iterating.
     */
    private List<OnResizeListener> mListenerList;

    /**
     * There is no duplicate check, so a listener added twice gets each notice twice.
     */
    public void addOnResizeListener(OnResizeListener l) {
        if (mListenerList == null) {
            mListenerList = new ArrayList<OnResizeListener>();
        }
        mListenerList.add(l);
    }
}
