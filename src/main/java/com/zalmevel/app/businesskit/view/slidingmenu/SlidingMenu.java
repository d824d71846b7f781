/*
 * Holds the content, a dimming shade and a right-side menu frame as stacked children. The menu
 * slides in and out by animating its horizontal translation, and the showing flag guards against
 * repeating a transition. Every touch is fed to a fling detector from dispatchTouchEvent unless
 * its gesture began on an ignored view. Children still receive all events because the touch is
 * always passed on. setContent must run before the menu can appear, since it adds the shade and
 * the menu frame to the layout.
 */
package com.zalmevel.app.businesskit.view.slidingmenu;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A page with a secondary menu on the right: the menu slides in over the content (a left swipe
 * or {@link #toggle()}) and out again (a right swipe, a tap on the content, or {@link #showContent()}).
 * Swipes that start on an ignored view stay with that view.
 */
public class SlidingMenu extends FrameLayout {

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private static final int ANIM_MS = 250;

    private final FrameLayout menuFrame;
    private final View shade;
    private final List<View> ignoredViews = new ArrayList<>();
    private final GestureDetector detector;
    private OnOpenListener openListener;
    private OnCloseListener closeListener;
    private boolean showing;
    /**
     * Set on each ACTION_DOWN and kept for the rest of that gesture, so a swipe that starts on an
     * ignored view is never turned into a menu fling.
     */
    private boolean touchIgnored;

    public SlidingMenu(Context context) {
        super(context);
        shade = new View(context);
        shade.setBackgroundColor(0x66000000);
        shade.setVisibility(GONE);
        shade.setOnClickListener(v -> showContent());
        menuFrame = new FrameLayout(context);
        menuFrame.setClickable(true);
        // INVISIBLE rather than GONE keeps the frame measured, so its width is known when
        // showSecondaryMenu places it off-screen.
        menuFrame.setVisibility(INVISIBLE);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Only clearly horizontal flings count: the horizontal speed must be at least
                // twice the vertical one. For example vx -900 with vy 400 opens the menu, while vx
                // -700 with vy 400 does not.
                if (e1 == null || Math.abs(vx) < Math.abs(vy) * 2) {
                    return false;
                }
                if (vx < 0 && !showing) {
                    showSecondaryMenu();
                    return true;
                }
                if (vx > 0 && showing) {
                    showContent();
                    return true;
                }
                return false;
            }
        });
    }

    /** Puts the page's content under the menu. */
    public void setContent(View content) {
        // Child order sets drawing order: the shade covers the content and the menu covers the
        // shade, so a tap beside the open menu reaches the shade and closes it.
        removeAllViews();
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(shade, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The menu takes 80% of the screen width, e.g. 864px on a 1080px-wide screen, and is
        // pinned to the right edge.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
        LayoutParams lp = new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = android.view.Gravity.END;
        addView(menuFrame, lp);
    }

    /** Sets the view of the right-hand menu. */
    public void setSecondaryMenu(View menu) {
        menuFrame.removeAllViews();
        menuFrame.addView(menu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        this.openListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    public void addIgnoredView(View view) {
        if (view != null && !ignoredViews.contains(view)) {
            ignoredViews.add(view);
        }
    }

    public void clearIgnoredViews() {
        ignoredViews.clear();
    }

    public boolean isMenuShowing() {
        return showing;
    }

    public void toggle() {
        if (showing) {
            showContent();
        } else {
            showSecondaryMenu();
        }
    }

    public void showSecondaryMenu() {
        if (showing) {
            return;
        }
        showing = true;
        // Starts one menu width to the right, off-screen; before the first layout the frame width
        // is 0, so the whole container width is used instead.
        menuFrame.setTranslationX(menuFrame.getWidth() > 0 ? menuFrame.getWidth() : getWidth());
        menuFrame.setVisibility(VISIBLE);
        shade.setVisibility(VISIBLE);
        menuFrame.animate().translationX(0).setDuration(ANIM_MS).start();
        // Listeners are told when the slide starts, not when the animation ends.
        if (openListener != null) {
            openListener.onOpen();
        }
    }

    public void showContent() {
        if (!showing) {
            return;
        }
        showing = false;
        shade.setVisibility(GONE);
        // The frame is hidden only after it has slid out, so it stays visible during the
        // animation.
        menuFrame.animate().translationX(menuFrame.getWidth()).setDuration(ANIM_MS)
                .withEndAction(() -> menuFrame.setVisibility(INVISIBLE)).start();
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchIgnored = isOnIgnoredView(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchIgnored = isOnIgnoredView(ev);
        }
        // The detector sees events here, before children handle them, so flings are caught even
        // over clickable children.
        if (!touchIgnored) {
            detector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isOnIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View v : ignoredViews) {
            // A view counts only while shown, with a visible area that contains the raw touch
            // point of the down event.
            if (v.isShown() && v.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }
}
