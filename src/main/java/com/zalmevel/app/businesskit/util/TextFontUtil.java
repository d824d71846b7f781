package com.zalmevel.app.businesskit.util;

import android.text.TextUtils;

import com.zalmevel.app.businesslib.result.InitBaseInfo;
import com.zalmevel.app.businesslib.result.initInfo.TeamConfigInfo;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.cache.utils.CacheType;

/**
 * The app's font size step (index into the font sizes of the text size setting).
 */
public class TextFontUtil {

    /** Cache key of the current font size step. */
    public static final String KEY_TEXT_FONT_INDEX = "KEY_TEXT_FONT_INDEX";

    /**
     * Takes the font size step the team configures (and_font_size) as the current one; without a
     * configured step the current one stays.
     */
    public static void resetCurrentIndexByServerSet() {
        InitBaseInfo initBaseInfo = CacheAPI.getSyn(InitBaseInfo.class);
        TeamConfigInfo teamConfigInfo = initBaseInfo == null ? null : initBaseInfo.getTeamConfigInfo();
        String size = teamConfigInfo == null ? null : teamConfigInfo.getAnd_font_size();
        if (TextUtils.isEmpty(size)) {
            return;
        }
        try {
            int index = Integer.parseInt(size.trim());
            if (index >= 0) {
                AppCacheUtils.putInt(CacheType.DEFAULT, KEY_TEXT_FONT_INDEX, index);
            }
        } catch (NumberFormatException ignored) {
            // not a step number: the current step stays
        }
    }
}
