/*
 * Converts theme results from the client layer into the app's ThemeConfigInfo and ThemeCategory
 * objects. transformThemeCateData walks each category and maps each nested theme through
 * transformThemeConfigData. The config mapping first rewrites the main color on the response
 * object itself for two top-bar combinations. It then parses the hex color strings into int
 * colors, picks a fallback bottom-menu background, and turns icon paths into URIs.
 */
package com.zalmevel.app.businesskit.module.theme;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.zalmevel.app.businesskit.module.theme.model.ThemeCategory;
import com.zalmevel.app.businesskit.module.theme.model.ThemeConfigInfo;
import com.zalmevel.app.businesskit.module.theme.model.ThemedHomeMenuIcon;
import com.zalmevel.app.businesslib.module.theme.client.result.ThemeCateData;
import com.zalmevel.app.businesslib.module.theme.client.result.ThemeConfigData;
import com.zalmevel.app.businesslib.module.theme.client.result.ThemedHomeMenuIconData;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.log.AppLog;

import java.util.ArrayList;
import java.util.List;

public class ThemeMapper {
    /**
     * 映射接口请求的主题数据转成业务内部使用的主题数据
     * @param dataResponse 接口请求主题数据
     * @return 主题信息
     */
    public static ThemeConfigInfo transformThemeConfigData(ThemeConfigData dataResponse) {
        ThemeConfigInfo configInfo = new ThemeConfigInfo();

        if (dataResponse != null){
            // 顶部背景色为#0560A3且主色为#53B6EB时，主色改用顶部背景色
            if (!TextUtils.isEmpty(dataResponse.getMainColor()) && "#0560A3".equals(dataResponse.getTopBgColor()) && "#53B6EB".equals(dataResponse.getMainColor())) {
                // This changes the caller's response object in place. For example, top #0560A3
                // with main #53B6EB gives main #0560A3. The match uses equals, so it is
                // case-sensitive and "#53b6eb" is left alone.
                dataResponse.setMainColor(dataResponse.getTopBgColor());
            }
            // 白底且主色为#53B6EB时，主色强制改为#0560A3
            if ("#FFFFFF".equals(dataResponse.getTopBgColor()) && "#53B6EB".equals(dataResponse.getMainColor())) {
                // Both rewrite rules end with main #0560A3. This one applies when the top bar is
                // exactly "#FFFFFF".
                dataResponse.setMainColor("#0560A3");
            }
        }

        configInfo.id = dataResponse.getId();

        // 首页顶部文字色
        configInfo.topBarTextColor = Color.parseColor(dataResponse.getTopTxtColor());

        // 首页顶部文字对其方向
        configInfo.topBarTextGravity = dataResponse.getTopTxtPosition();

        // 首页主题名
        configInfo.name = dataResponse.getName();

        // 首页顶部背景色
        configInfo.topBarColor = Color.parseColor(dataResponse.getTopBgColor());

        // 首页底部菜单默认菜单项颜色
        configInfo.homeBottomMenuDefaultColor = Color.parseColor(dataResponse.getNavColorDefault());

        // 首页底部菜单选中菜单项颜色
        configInfo.homeBottomMenuSelectedColor = Color.parseColor(dataResponse.getNavColorSelected());

        // 首页底部菜单是否显示文字
        configInfo.homeBottomMenuShowText = dataResponse.getNavShowTxt() == 1;

        // The bottom-menu background falls back to #F7F7F7 when the value is empty, lacks "#", or
        // contains "ffffff" or "FFFFFF". So "#ffffff" and "#80FFFFFF" both fall back, while a
        // mixed-case "#FfFfFf" is parsed as given.
        AppLog.i("transformThemeConfigData", "getNavBgColor:" + dataResponse.getNavBgColor());
        // 首页底部菜单背景色
        if (TextUtils.isEmpty(dataResponse.getNavBgColor())
                || !dataResponse.getNavBgColor().contains("#")
                || dataResponse.getNavBgColor().contains("ffffff")
                || dataResponse.getNavBgColor().contains("FFFFFF")) {
            AppLog.i("transformThemeConfigData", "#F7F7F7");
            configInfo.homeBottomMenuBackgroundColor = Color.parseColor("#F7F7F7");
        } else {
            configInfo.homeBottomMenuBackgroundColor = Color.parseColor(dataResponse.getNavBgColor());
        }

        // 主题色
        configInfo.primaryColor = Color.parseColor(dataResponse.getMainColor());

        // 聊天气泡背景色
        if (!TextUtils.isEmpty(dataResponse.getBubbleColor())) {
            // When the bubble color is empty, bubbleColor keeps whatever default ThemeConfigInfo
            // gives it.
            configInfo.bubbleColor = Color.parseColor(dataResponse.getBubbleColor());
        }

        // 底部菜单图标是否为主题化图标
        configInfo.homeBottomMenuShowThemedIcon = dataResponse.getIconType() == 2;

        // Each icon entry becomes a default and selected URI pair built from
        // NewAPIConst.getPhotoUrl. The pairs are appended to the list configInfo already holds,
        // and a null or empty icon list adds nothing.
        List<ThemedHomeMenuIconData> homeMenuIcons = dataResponse.getIconList();
        if (homeMenuIcons != null && !homeMenuIcons.isEmpty()) {
            for (ThemedHomeMenuIconData iconData : homeMenuIcons) {
                configInfo.homeBottomMenuThemedIconList.add(new ThemedHomeMenuIcon(Uri.parse(NewAPIConst.getPhotoUrl(iconData.getIconDefault(), null)), Uri.parse(NewAPIConst.getPhotoUrl(iconData.getIconSelected(), null))));
            }
        }

        configInfo.homeBottomMenuIconDefaultType = dataResponse.getIconStyleDefault();
        configInfo.homeBottomMenuIconSelectedType = dataResponse.getIconStyleSelected();

        return configInfo;
    }

    /**
     * 转换接口数据结构体到业务内部使用的数据结构体
     * @param themeCateList 接口主题分类数据
     * @return 主题分类类表
     */
    public static List<ThemeCategory> transformThemeCateData(List<ThemeCateData> themeCateList) {
        // A null input yields an empty list, not null.
        List<ThemeCategory> categories = new ArrayList<>();

        if (themeCateList != null) {

            for (ThemeCateData cateData : themeCateList) {
                ThemeCategory category = new ThemeCategory();
                category.name = cateData.getCateName();
                List<ThemeConfigData> themeConfigData = cateData.getThemeList();
                if (themeConfigData != null && !themeConfigData.isEmpty()) {
                    // themeList is assigned only when the category has themes. The category itself
                    // is still added to the result even when it has no themes.
                    category.themeList = new ArrayList<>();
                    for (ThemeConfigData config : themeConfigData) {
                        // Each nested theme goes through the same rewriting and parsing, so one
                        // unparsable color string aborts the whole conversion.
                        category.themeList.add(transformThemeConfigData(config));
                    }
                }

                categories.add(category);
            }

        }

        return categories;
    }
}
