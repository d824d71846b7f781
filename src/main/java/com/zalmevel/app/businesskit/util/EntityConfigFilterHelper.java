/*
 * Wraps an activity's existing content in a sliding menu whose right-hand side shows one fragment
 * at a time. The constructor builds that menu as a white background view under a white fragment
 * frame with a generated id. It then moves every child of the content root into a holder that
 * becomes the menu's content, so it must run after the activity's layout is set.
 * replaceRightFragment swaps fragments into that frame, and the other methods hand off to the
 * menu.
 */
package com.zalmevel.app.businesskit.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalmevel.app.basekit.base.BaseUIActivity;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.view.slidingmenu.SlidingMenu;

/**
 * Puts the chat's entity quick-entry side menu on an activity: the activity's content is moved
 * into a {@link SlidingMenu} whose right-hand menu holds one fragment at a time.
 */
public class EntityConfigFilterHelper {

    private final BaseUIActivity activity;
    private final SlidingMenu slidingMenu;
    /**
     * Generated at runtime so the fragment frame gets an id that does not clash with resource ids;
     * every replace transaction targets it.
     */
    private final int fragmentContainerId = View.generateViewId();

    public EntityConfigFilterHelper(BaseUIActivity activity) {
        this.activity = activity;
        slidingMenu = new SlidingMenu(activity);
        FrameLayout menu = new FrameLayout(activity);
        View background = new View(activity);
        background.setId(R.id.rel_bg);
        background.setBackgroundColor(0xFFFFFFFF);
        menu.addView(background, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout fragmentFrame = new FrameLayout(activity);
        fragmentFrame.setId(fragmentContainerId);
        fragmentFrame.setBackgroundColor(0xFFFFFFFF);
        menu.addView(fragmentFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        slidingMenu.setSecondaryMenu(menu);

        // the activity's content goes under the menu
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null) {
            FrameLayout holder = new FrameLayout(activity);
            // Always takes index 0 because each removal shifts the remaining children down; a
            // child must leave its old parent before addView accepts it.
            while (content.getChildCount() > 0) {
                View child = content.getChildAt(0);
                content.removeViewAt(0);
                holder.addView(child);
            }
            slidingMenu.setContent(holder);
            content.addView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /** Shows fragment in the right-hand menu, in place of the one shown before. */
    public void replaceRightFragment(String tag, Fragment fragment) {
        // A finishing activity skips the transaction; commitAllowingStateLoss lets the swap run
        // even after state is saved, but then it may not be restored.
        if (fragment == null || activity.isFinishing()) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().replace(fragmentContainerId, fragment, tag).commitAllowingStateLoss();
    }

    public void toggleMenu() {
        slidingMenu.toggle();
    }

    public boolean isMenuShowing() {
        return slidingMenu.isMenuShowing();
    }

    public void closeMenu() {
        slidingMenu.showContent();
    }
}
