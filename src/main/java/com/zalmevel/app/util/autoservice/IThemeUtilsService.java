package com.zalmevel.app.util.autoservice;

/**
 * Colours of the current theme.
 */
public interface IThemeUtilsService {

    int getColorPrimary();

    int getColorPrimaryDark();

    /** The top bar's colour, 0 when the theme sets none (the bar then takes the primary colour). */
    int getTopBarColor();
}
