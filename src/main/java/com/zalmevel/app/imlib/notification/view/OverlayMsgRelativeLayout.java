/*
 * A draggable container for an overlay message. On a press it records the finger's screen
 * position, and while moving it shifts its own translation: sideways in both directions,
 * vertically only upward. On release it either reports a tap or, judging by how far it was
 * dragged, runs a short animation that throws it off one edge or brings it back to rest. The throw
 * animations hide the view and report the direction to the optional OnTouchViewListener. The
 * return animation calls onViewBack. downX and downY carry the press position from ACTION_DOWN to
 * the later move and up events.
 */
package com.zalmevel.app.imlib.notification.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.zalmevel.app.util.log.AppLog;

public class OverlayMsgRelativeLayout extends RelativeLayout {

    private final String TAG = "OMRelativeLayout";
    /**
     * Raw (screen) coordinates of the last ACTION_DOWN, the reference point both for drag offsets
     * and for the tap test on release.
     */
    private float downX;
    private float downY;
    /**
     * Optional; every callback site checks for null, so the view drags and animates without one.
     */
    private OnTouchViewListener onTouchViewListener;

    public OverlayMsgRelativeLayout(Context context) {
        this(context, null);
    }


    public OverlayMsgRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayMsgRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Always returns true, so the view consumes the whole gesture and keeps receiving MOVE and UP
     * even without a listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (onTouchViewListener != null) {
                    onTouchViewListener.onViewPress();
                }
                // Raw coordinates are used because they stay fixed relative to the screen while
                // the view's own translation changes; view-local coordinates would shift under the
                // finger.
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getRawX();
                // The Y value is truncated to whole pixels, while X is not.
                float moveY = (int) event.getRawY();
                // Horizontal offset follows the finger directly: pressing at x=100 and moving to
                // x=160 gives translationX=60.
                setTranslationX(moveX - downX);
                // Only upward drags are applied; moving down leaves translationY at its last
                // upward value rather than resetting it.
                if (moveY - downY < 0) {
                    setTranslationY(moveY - downY);
                }
                AppLog.i(TAG, "tx=" + getTranslationX() + ",ty=" + getTranslationY());
                break;
            case MotionEvent.ACTION_UP:
                // A release within 10 px of the press on both axes counts as a tap. With a
                // listener present the tap is reported and no dismiss or return animation runs.
                // Without one, the code falls through to the position checks below.
                if (Math.abs(downX - event.getRawX()) <= 10 && Math.abs(downY - event.getRawY()) <= 10) {
                    if (onTouchViewListener != null) {
                        onTouchViewListener.onViewClick();
                        return true;
                    }
                }
                // Vertical checks come first, so a drag that is both far up and far sideways
                // dismisses upward. Example with a 72 px status bar and a width of 1000: ty=-80
                // goes to the top; ty=-50 and tx=300 (over the integer quarter 250) goes right.
                if (this.getTranslationY() < 0 && Math.abs(getTranslationY()) > getStatusBarHeight()) {
                    animTopDismiss();
                } else if (this.getTranslationY() > 0 && Math.abs(getTranslationY()) > this.getMeasuredHeight() / 2) {
                    animBottomDismiss();
                } else if (getTranslationX() > this.getMeasuredWidth() / 4) {
                    animRightDismiss();
                } else if (getTranslationX() < -this.getMeasuredWidth() / 4) {
                    animLeftDismiss();
                } else {
                    // Restores full opacity before sliding back, in case a caller faded the view
                    // during the drag.
                    this.setAlpha(1f);
                    animBack();

                }
                break;
        }
        return true;
    }


    /**
     * Real metrics cover the full physical display, so a horizontal dismiss moves the view by the
     * whole screen width.
     */
    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getDisplay().getRealMetrics(dm);
        AppLog.i(TAG, "getScreenWidth=" + dm.widthPixels + ",h==" + dm.heightPixels);
        return dm.widthPixels;
    }


    /**
     * Slides the view in from one full height above its resting position to translation 0 over 300
     * ms.
     */
    private void animShow() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", -this.getMeasuredHeight(), 0);
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Both axes return to 0 together in 100 ms with linear timing. The listener is attached after
     * start(), yet still gets onAnimationEnd, because the end happens on a later frame.
     */
    private void animBack() {
        ObjectAnimator ax = ObjectAnimator.ofFloat(this, "translationX", getTranslationX(), 0);
        ax.setInterpolator(new LinearInterpolator());
        ObjectAnimator ay = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), 0);
        ay.setInterpolator(new LinearInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ax, ay);
        animatorSet.setDuration(100);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                AppLog.i(TAG, "tx=" + getTranslationX() + ",ty=" + getTranslationY());
                if (onTouchViewListener != null) {
                    onTouchViewListener.onViewBack();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Moves the view up by its own measured height, then marks it INVISIBLE, which keeps its
     * layout space, and reports onSlideTop.
     */
    private void animTopDismiss() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY",
                getTranslationY(), -this.getMeasuredHeight());
        animator.setDuration(100);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setVisibility(View.INVISIBLE);
                if (onTouchViewListener != null) {
                    onTouchViewListener.onSlideTop();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Moves the view down to 2.5 times its measured height before hiding it and reporting
     * onSlideBottom.
     */
    private void animBottomDismiss() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY",
                getTranslationY(), this.getMeasuredHeight() * 2.5f);
        animator.setDuration(100);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setVisibility(View.INVISIBLE);
                if (onTouchViewListener != null) {
                    onTouchViewListener.onSlideBottom();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Moves the view one full screen width to the left, then hides it and reports onSlideLeft.
     */
    private void animLeftDismiss() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", getTranslationX(), -getScreenWidth());
        animator.setDuration(100);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setVisibility(View.INVISIBLE);
                if (onTouchViewListener != null) {
                    onTouchViewListener.onSlideLeft();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Moves the view one full screen width to the right, then hides it and reports onSlideRight.
     */
    private void animRightDismiss() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", getTranslationX(), getScreenWidth());
        animator.setDuration(100);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setVisibility(View.INVISIBLE);
                if (onTouchViewListener != null) {
                    onTouchViewListener.onSlideRight();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    public void setOnTouchViewListener(OnTouchViewListener onTouchViewListener) {
        this.onTouchViewListener = onTouchViewListener;
    }

    public interface OnTouchViewListener {
        void onSlideLeft();

        void onSlideTop();

        void onSlideRight();

        void onSlideBottom();

        void onViewClick();

        void onViewPress();

        void onViewBack();
    }

    /**
     * Reads the platform dimension "status_bar_height" through the top activity's resources. When
     * the identifier is not found it returns 0, and then any upward drag at all triggers a top
     * dismiss.
     */
    private static int getStatusBarHeight() {
        Activity topActivity = ActivityUtils.getTopActivity();
        //获取status_bar_height资源的ID
        int resourceId = topActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            return topActivity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
