package com.zalmevel.app.basekit.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.gyf.immersionbar.ImmersionBar;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.zalmevel.app.basekit.util.BaseThemeUtils;
import com.zalmevel.app.basekit.view.TopBar;
import com.zalmevel.app.util.R;

/**
 * Base of the app's screens. onCreate sets the layout of {@link #getLayoutId()} (when not 0),
 * then calls {@link #initData} and {@link #initViews}. Unless the screen is full screen or
 * opts out ({@link #needTopBar()}, {@link #hasTopBar()}), {@link #setContentView(int)} puts the
 * layout below a {@link TopBar}, in the container {@link #getRootId()}; a negative layout id
 * gives the top bar over an empty container (for screens that add fragments).
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    protected FragmentActivity mActivty;
    protected BaseThemeUtils themeUtils;

    private TopBar mTopBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivty = this;
        themeUtils = new BaseThemeUtils(this);
        if (needDefaultAnim() && !isFullScreen()) {
            overridePendingTransition(R.anim.animation_right_in, R.anim.animation_left_out);
        }
        if (immersionBarEnabled() && !isFullScreen()) {
            ImmersionBar.with(this)
                    .statusBarColorInt(themeUtils.getStatusBarColor())
                    .statusBarDarkFont(themeUtils.isLightTheme())
                    .fitsSystemWindows(true)
                    .init();
        }
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        initData(savedInstanceState);
        initViews(savedInstanceState);
    }

    /**
     * @return the layout that onCreate sets, 0 for none
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Full-screen screens get no top bar.
     */
    protected boolean isFullScreen() {
        return false;
    }

    protected boolean needTopBar() {
        return true;
    }

    public boolean hasTopBar() {
        return true;
    }

    /**
     * Whether the screen opens with the default slide animation.
     */
    protected boolean needDefaultAnim() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        if (needDefaultAnim() && !isFullScreen()) {
            overridePendingTransition(R.anim.animation_left_in, R.anim.animation_right_out);
        }
    }

    /**
     * Whether onCreate colours the status bar with the theme.
     */
    protected boolean immersionBarEnabled() {
        return false;
    }

    protected void initData(@Nullable Bundle savedInstanceState) {
    }

    protected void initViews(@Nullable Bundle savedInstanceState) {
    }

    private boolean showsTopBar() {
        return !isFullScreen() && needTopBar() && hasTopBar();
    }

    @Override
    public void setContentView(int layoutResID) {
        if (!showsTopBar()) {
            if (layoutResID > 0) {
                super.setContentView(layoutResID);
            }
            return;
        }
        View frame = LayoutInflater.from(this).inflate(R.layout.basekit_base_layout, null);
        if (layoutResID > 0) {
            LayoutInflater.from(this).inflate(layoutResID, (ViewGroup) frame.findViewById(getRootId()), true);
        }
        super.setContentView(frame);
        mTopBar = frame.findViewById(R.id.basekit_top_bar);
        initTopBar();
    }

    /**
     * Called once the top bar exists: the back button goes back, the title is the screen's label.
     */
    public void initTopBar() {
        if (mTopBar != null && getTitle() != null) {
            mTopBar.setTitle(getTitle());
        }
    }

    /**
     * Colours the top bar (background, text, back icon) with the theme.
     */
    public void themeTopBar() {
        if (mTopBar == null) {
            return;
        }
        mTopBar.setBackgroundColor(themeUtils.getTopBarColor());
        mTopBar.setTitleTextColorInt(themeUtils.getTopBarTextColor());
        mTopBar.setBackImageDrawable(themeUtils.getActionBackIcon(this));
    }

    /**
     * Hides the top bar, for screens that draw their own title.
     */
    public void hideActivityTopBar() {
        if (mTopBar != null) {
            mTopBar.setVisibility(View.GONE);
        }
    }

    /**
     * Whether this screen runs as an activity of its own (true) rather than as a pane.
     */
    public boolean isActivityLaunchMode() {
        return true;
    }

    /**
     * @return the top bar, or null when the screen has none
     */
    public TopBar getTopBar() {
        return mTopBar;
    }

    /**
     * Whether the pages shown in this screen may use its top bar as their own
     * ({@link BaseFragment#getTopBar()}); false where the bar serves the screen itself.
     */
    public boolean lendsTopBar() {
        return true;
    }

    /**
     * Back for a page laid over the screen (the group-chat picker, a chat's info page): the page gets it
     * as its own back arrow does, else it is closed. False when no page lies over the screen.
     */
    protected boolean backToPageOnTop() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() == 0) {
            return false;
        }
        Fragment page = fm.findFragmentById(android.R.id.content);
        if (!(page instanceof BaseFragment) || !((BaseFragment) page).onBackClick()) {
            fm.popBackStack();
        }
        return true;
    }

    /**
     * @return the id of the container below the top bar
     */
    public int getRootId() {
        return R.id.content_view;
    }

    /**
     * Ties an Rx subscription to this screen: it is disposed at the matching lifecycle event.
     */
    public <T> AutoDisposeConverter<T> autoBindLifecycle() {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this));
    }
}
