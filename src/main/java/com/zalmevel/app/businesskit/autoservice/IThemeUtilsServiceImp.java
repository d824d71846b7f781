package com.zalmevel.app.businesskit.autoservice;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.zalmevel.app.businesskit.module.theme.ThemeManager;
import com.zalmevel.app.businesskit.theme.ThemeUtils;
import com.zalmevel.app.util.UtilContext;
import com.zalmevel.app.util.autoservice.IThemeUtilsService;

/**
 * The team's theme (ThemeManager) for the base screens: primary colour, its pressed shade and the
 * top bar's colour (0 when the theme sets none, so the screens keep their own).
 */
public class IThemeUtilsServiceImp implements IThemeUtilsService {

    @Override
    public int getColorPrimary() {
        return ThemeUtils.getColorPrimary(UtilContext.getApp());
    }

    @Override
    public int getColorPrimaryDark() {
        return ColorUtils.blendARGB(getColorPrimary(), Color.BLACK, 0.2f);
    }

    @Override
    public int getTopBarColor() {
        return ThemeManager.getThemeConfigInstance().topBarColor;
    }
}
