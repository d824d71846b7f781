package com.zalmevel.app.basekit.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IThemeUtilsService;
import com.zalmevel.app.util.R;

/**
 * Theme colours for the base screens: the primary colour comes from the registered
 * {@link IThemeUtilsService} (the configured theme), else from the default resources. The top
 * bar and the status bar take the theme's top bar colour, else the primary colour.
 */
public class BaseThemeUtils {

    private final Context mContext;

    public BaseThemeUtils(Context context) {
        this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public int getColorPrimary() {
        IThemeUtilsService service = EmobileServiceLoader.load(IThemeUtilsService.class);
        if (service != null && service.getColorPrimary() != 0) {
            return service.getColorPrimary();
        }
        return ContextCompat.getColor(mContext, R.color.basekit_color_primary);
    }

    public int getColorPrimaryDark() {
        IThemeUtilsService service = EmobileServiceLoader.load(IThemeUtilsService.class);
        if (service != null && service.getColorPrimaryDark() != 0) {
            return service.getColorPrimaryDark();
        }
        return ContextCompat.getColor(mContext, R.color.basekit_color_primary_dark);
    }

    public int getTopBarColor() {
        IThemeUtilsService service = EmobileServiceLoader.load(IThemeUtilsService.class);
        if (service != null && service.getTopBarColor() != 0) {
            return service.getTopBarColor();
        }
        return getColorPrimary();
    }

    public int getStatusBarColor() {
        return getTopBarColor();
    }

    /**
     * @return true when the top bar is light, so its text and icons are drawn dark
     */
    public boolean isLightTheme() {
        return ColorUtils.calculateLuminance(getTopBarColor()) > 0.5;
    }

    public int getTopBarTextColor() {
        return isLightTheme() ? Color.BLACK : Color.WHITE;
    }

    /**
     * The back arrow tinted with the top bar's text colour.
     */
    public Drawable getActionBackIcon(Context context) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.basekit_ic_back);
        if (drawable == null) {
            return null;
        }
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, getTopBarTextColor());
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /** Gives a fragment's top bar the theme's colours and back icon. */
    public void themeTopBar(androidx.fragment.app.Fragment fragment, com.zalmevel.app.basekit.view.TopBar topBar) {
        if (topBar == null || fragment == null || fragment.getContext() == null) {
            return;
        }
        topBar.setBackgroundColor(getTopBarColor());
        topBar.setTitleTextColorInt(getTopBarTextColor());
        topBar.setBackImageDrawable(getActionBackIcon(fragment.getContext()));
    }
}
