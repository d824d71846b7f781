package com.zalmevel.app.businesskit.module.main;

import android.view.View;

/**
 * The main screen's side menu (the team switch panel on a pad): shown and hidden by
 * {@link #toggleMenu()}.
 */
public class MainFilterHelper {

    private final View menuView;
    /** Runs each time the menu is shown (null: nothing). */
    private final Runnable onShown;

    public MainFilterHelper(View menuView, Runnable onShown) {
        this.menuView = menuView;
        this.onShown = onShown;
    }

    public boolean isMenuShowing() {
        return menuView != null && menuView.getVisibility() == View.VISIBLE;
    }

    public void toggleMenu() {
        if (menuView != null) {
            menuView.setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
            if (isMenuShowing() && onShown != null) {
                onShown.run();
            }
        }
    }

    public void closeMenu() {
        if (menuView != null) {
            menuView.setVisibility(View.GONE);
        }
    }
}
