package com.zalmevel.app.util.autoservice;

/**
 * Colours of the current theme.
 */
public interface IThemeUtilsService {

    int getColorPrimary();

    int getColorPrimaryDark();
}
