/*
 * Maps the active theme configuration from ThemeManager to top-bar colors and icons, deciding
 * between light and dark variants. The config singleton is read again on every call and nothing is
 * stored here, so results follow whatever theme is active at call time. The no-argument
 * isLightTheme() is the switch: a light (exactly white) top bar gets the dark-drawn or other
 * non-white icon, any other bar gets the white one. Int getters return drawable resource ids for
 * the caller to load. Drawable getters load one base image and recolor it through tintDrawable or
 * a color filter, mutating it first so other users of the same resource keep their colors.
 */
package com.zalmevel.app.businesskit.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.graphics.drawable.DrawableCompat;

import com.blankj.utilcode.util.ResourceUtils;
import com.gyf.immersionbar.ImmersionBarUtils;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.module.theme.ThemeManager;

/**
 * Desc: 主题图标资源映射工具类
 */

public class ThemeUtils {

    /**
     * 获取动态主题主色，未配置时使用默认主色
     *
     * @param context 上下文
     * @return Primary Color 主色
     */
    public static int getColorPrimary(Context context) {
        // A stored 0 counts as unset. That is also the int for fully transparent black, so a
        // configured transparent primary would fall back to et_primary_color too.
        int colorPrimary = ThemeManager.getThemeConfigInstance().primaryColor;
        if (colorPrimary != 0) {
            return colorPrimary;
        }
        // Without a context the fallback resource cannot be resolved and 0 is returned. Callers
        // passing null may therefore get a transparent color.
        return context != null ? context.getColor(R.color.et_primary_color) : 0;
    }

    /**
     * Returns the configured value as is, with no fallback, unlike getColorPrimary; an unset 0
     * passes straight through.
     */
    public static int getTopBarBackGroundColor() {
        return ThemeManager.getThemeConfigInstance().topBarColor;
    }

    public static int getTopBarTextColor() {
        return ThemeManager.getThemeConfigInstance().topBarTextColor;
    }


    /**
     * 上下午icon是否是浅色主题
     */
    public static boolean isLightTheme() {
        // Exact equality with Color.WHITE (0xFFFFFFFF) is required. A near-white bar such as
        // 0xFFFAFAFA, or white with any transparency, counts as dark and so receives white icons.
        return ThemeManager.getThemeConfigInstance().topBarColor == Color.WHITE;
    }

    /**
     * 辅助文字是否是浅色
     */
    public static boolean isLightTheme(int color) {
        // Ignores the theme config entirely; the answer depends only on the passed color, through
        // the immersion-bar helper.
        return ImmersionBarUtils.isLightTheme(color);
    }

    public static int getHelperIcon() {
        // The icon getters share this shape: on a non-light bar the white variant is returned, on
        // a light bar the other one. They hand back resource ids only, so no tinting happens and
        // the caller inflates the icon.
        return !isLightTheme() ? R.drawable.title_help_normal_white : R.drawable.title_help_normal;
    }

    /**
     * 获取返回按钮
     */
    public static Drawable getActionBackIcon(Context context) {
        // Only a white-drawn back arrow is loaded. It is used unchanged on dark bars and recolored
        // black on light bars, and the reference is reassigned because tintDrawable may return a
        // wrapper object.
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_app_back_white);
        if (isLightTheme()) {
            drawable = tintDrawable(drawable, context.getColor(R.color.black));
        }
        return drawable;
    }

    /**
     * 获取消息设置按钮
     */
    public static int getMoreIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_more_white : R.drawable.ic_menu_more;
    }

    public static int getMultiMsgAsstDraftIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_draft_white : R.drawable.ic_menu_draft;
    }

    public static int getSettingIcon() {
        return !isLightTheme() ? R.drawable.ic_app_setting_white : R.drawable.ic_app_setting;
    }

    /**
     * 获取动态标识Icon
     *
     * @param context 上下文
     * @param isEnd   动态状态
     * @return Drawable icon
     */
    public static Drawable getTopicStatusDrawable(Context context, boolean isEnd) {
        // The image is chosen by isEnd alone; its color is decided afterwards from the theme.
        Drawable drawable = null;
        if (isEnd) {
            drawable = ResourceUtils.getDrawable(R.drawable.topic_end);
        } else {
            drawable = ResourceUtils.getDrawable(R.drawable.topic_talking);
        }

        // mutate() gives this instance its own state, so the filter below does not recolor other
        // uses of the same resource. SRC_IN keeps the icon's alpha shape and paints every visible
        // pixel black on a light bar or white on a dark one.
        drawable = drawable.mutate();
        if (isLightTheme()) {
            drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        } else {
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }

        return drawable;
    }

    /**
     * 获取上下文操作菜单：邀请图标(Invite)
     *
     * @return 图标资源id
     */
    public static int getInviteIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_invite_white : R.drawable.ic_menu_invite;
    }

    /**
     * 获取上下文操作菜单：创建图标(Create)
     *
     * @return 图标资源id
     */
    public static int getCreateIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_create_white : R.drawable.ic_menu_create;
    }

    /**
     * 获取上下文操作菜单：编辑图标（Edit）
     *
     * @return 图标资源id
     */
    public static int getEditIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_edit_white : R.drawable.ic_menu_edit;
    }

    /**
     * 获取上下文操作菜单：确认提交图标（Confirm/Submit）
     *
     * @return 图标资源id
     */
    public static int getConfirmIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_setting_submit_white : R.drawable.ic_menu_setting_submit;
    }

    /**
     * 获取上下文操作菜单：重置图标（Reset）
     *
     * @return 图标资源id
     */
    public static int getResetIcon() {
        return !isLightTheme() ? R.drawable.ic_reset_nav_white : R.drawable.ic_reset_nav_black;
    }

    /**
     * 获取上下文操作菜单：确认图标（Confirm）
     *
     * @return 图标资源id
     */
    public static int getConfirm2Icon() {
        return !isLightTheme() ? R.drawable.confirm_white : R.drawable.confirm_blue;
    }

    /**
     * 获取上下文操作菜单：保存图标（Save）
     *
     * @return 图标资源id
     */
    public static int getSaveIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_save_white : R.drawable.ic_menu_save;
    }

    /**
     * 获取筛选按钮Icon
     *
     * @return 图标资源id
     */
    public static int getFilterDateIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_date_normal_white : R.drawable.ic_menu_date_normal;
    }

    /**
     * 获取微信客户页：电话图标
     *
     * @return 图标资源id
     */
    public static int getWechatCallIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_call_white : R.drawable.ic_menu_call;
    }

    /**
     * 视频会议
     */
    public static int getVideoMeetingIcon() {
        return !isLightTheme() ? R.drawable.ic_video_call_title_out : R.drawable.ic_video_call_title_out_black;
    }

    /**
     * 密信图标
     */
    public static int getSecretChatIcon() {
        return !isLightTheme() ? R.drawable.secret_white : R.drawable.secret_black;
    }

    /**
     * 聊天按鈕
     */
    public static int getTopicChatIcon() {
        return !isLightTheme() ? R.drawable.topic_detail_icon : R.drawable.topic_detail_icon;
    }


    /**
     * 获取微信客户页：用户图标
     *
     * @return 图标资源id
     */
    public static int getWechatUserIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_user_white : R.drawable.ic_menu_user;
    }

    /**
     * 获取消息集合页：全部标记为未读图标
     *
     * @return 图标资源id
     */
    public static int getMessageMarkUnRead() {
        return !isLightTheme() ? R.drawable.ic_message_unread_white : R.drawable.ic_message_unread_black;
    }

    /**
     * 获取微信客户页：人员图标
     *
     * @return 图标资源id
     */
    public static int getWechatPeopleIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_people_white : R.drawable.ic_menu_people;
    }

    /**
     * 获取微信客户页：新建客户群图标
     *
     * @return 图标资源id
     */
    public static int getWechatNewGroupIcon() {
        return !isLightTheme() ? R.drawable.ic_wechat_new_group_white : R.drawable.ic_wechat_new_group;
    }

    /**
     * 获取加号(没有背景圆圈)
     *
     * @return 图标资源id
     */
    public static int getAddIconWithoutCircle() {
        return !isLightTheme() ? R.drawable.ic_app_add_white : R.drawable.ic_app_add;
    }

    /**
     * 获取AI企微扫一扫图标
     *
     * @return 图标资源id
     */
    public static int getScanIcon() {
        return !isLightTheme() ? R.drawable.ic_app_scan_white : R.drawable.ic_app_scan;
    }

    /**
     * 获取过滤按钮图标(带小红圈)
     *
     * @return 图标Drawable
     */
    public static Drawable getFilterFullIcon(Context context) {
        // Same recipe as getActionBackIcon: a white source, blackened only when the bar is light.
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_menu_filter_full_white);
        if (isLightTheme()) {
            drawable = tintDrawable(drawable, context.getColor(R.color.black));
        }
        return drawable;
    }

    /**
     * 获取过滤按钮图标
     *
     * @return 图标Drawable
     */
    public static Drawable getFilterIcon(Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_menu_filter_white);
        if (isLightTheme()) {
            drawable = tintDrawable(drawable, context.getColor(R.color.black));
        }
        return drawable;
    }

    /**
     * 获取全部标记已读图标
     *
     * @return 图标Drawable
     */
    public static Drawable getMarkReadIcon(Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_menu_wholeread_normal_white);
        if (isLightTheme()) {
            drawable = tintDrawable(drawable, context.getColor(R.color.black));
        }
        return drawable;
    }

    /**
     * 获取稍后处理标记图标
     *
     * @return 图标Drawable
     */
    public static Drawable getDealLaterMarkIcon(Context context) {
        // The reverse of the filter icons: the source is kept unchanged on light bars and tinted
        // white on dark bars.
        Drawable drawable = context.getResources().getDrawable(R.drawable.deal_later_mark);
        if (!isLightTheme()) {
            drawable = tintDrawable(drawable, context.getColor(R.color.white));
        }
        return drawable;
    }

    /**
     * 获取稍后处理设置图标
     *
     * @return 图标Drawable
     */
    public static Drawable getDealLaterSetIcon(Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.deal_later_setting);
        if (!isLightTheme()) {
            drawable = tintDrawable(drawable, context.getColor(R.color.white));
        }
        return drawable;
    }

    /**
     * 获取正常选项菜单图标(3个dot)
     *
     * @return 图标资源id
     */
    public static int getMenuOverflowIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_overflow_white : R.drawable.ic_menu_overflow;
    }

    /**
     * 获取返回首页按钮图标
     *
     * @return 图标资源id
     */
    public static int getBackHomeIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_home_white : R.drawable.ic_menu_home;
    }

    /**
     * 获取添加图标（包含背景圆圈）
     *
     * @return 图标资源id
     */
    public static int getAddIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_add_white : R.drawable.ic_menu_add;
    }

    /**
     * 获取关联图标
     *
     * @return 图标资源id
     */
    public static int getRelevanceIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_add_relevant_white : R.drawable.ic_menu_add_relevant;
    }

    /**
     * 获取标题三角下拉图标
     *
     * @return 图标资源id
     */
    public static int getToolbarDropdownIcon() {
        return !isLightTheme() ? R.drawable.ic_btn_down_titlenav_normal_white : R.drawable.ic_btn_down_titlenav_normal;
    }

    /**
     * 获取搜索图标
     *
     * @return 图标资源id
     */
    public static int getSearchIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_search_white : R.drawable.ic_menu_search;
    }

    /**
     * 获取录音图标
     *
     * @return 图标资源id
     */
    public static int getRecordIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_record_white : R.drawable.ic_menu_record;
    }

    /**
     * 获取上传图标
     *
     * @return 图标资源id
     */
    public static int getUploadIcon() {
        return !isLightTheme() ? R.drawable.ic_attachment_upload_white : R.drawable.ic_attachment_upload;
    }

    /**
     * 获取切换模板预览图标
     *
     * @return 图标资源id
     */
    public static int getSwitchPreviewIcon() {
        return !isLightTheme() ? R.drawable.ic_switch_svg_white : R.drawable.ic_switch_svg_black;
    }

    /**
     * 获取切换H5图标
     *
     * @return 图标资源id
     */
    public static int getSwitchH5Icon() {
        return !isLightTheme() ? R.drawable.switch_h5_white : R.drawable.switch_h5;
    }

    /**
     * 获取关闭图标
     *
     * @return 图标资源id
     */
    public static int getCloseIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_close_white : R.drawable.ic_menu_close;
    }

    /**
     * 获取删除图标
     *
     * @return 图标资源id
     */
    public static int getDeleteIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_delete_white : R.drawable.ic_menu_delete_blue;
    }

    /**
     * 获取ALL图标
     *
     * @return 图标资源id
     */
    public static int getAllIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_all_white : R.drawable.ic_menu_all;
    }

    /**
     * 获取取消ALL图标
     *
     * @return 图标资源id
     */
    public static int getCancelAllIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_cancel_all_white : R.drawable.ic_menu_cancel;
    }


    /**
     * 获取全选图标
     *
     * @return 图标资源id
     */
    public static int getSelectAllIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_select_all_white : R.drawable.ic_menu_select_all;
    }

    /**
     * 获取未读图标
     *
     * @return 图标资源id
     */
    public static int getUnreadIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_unread_white : R.drawable.ic_menu_unread;
    }

    /**
     * 获取紧急图标
     *
     * @return 图标资源id
     */
    public static int getUrgentIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_urgent_white : R.drawable.ic_menu_urgent;
    }

    /**
     * 获取发表图标
     *
     * @return 图标资源id
     */
    public static int getPublishIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_publish_white : R.drawable.ic_menu_publish;
    }

    /**
     * 获取实体图标
     *
     * @return 图标资源id
     */
    public static int getEntityIcon() {
        return !isLightTheme() ? R.drawable.ic_menu_entity_white : R.drawable.ic_menu_entity;
    }

    /**
     * 获取分享图标
     *
     * @return 图标资源id
     */
    public static int getShareIcon() {
        return !isLightTheme() ? R.drawable.ic_top_share2 : R.drawable.ic_top_share;
    }

    /**
     * 判断是否是默认主题
     */
    public static boolean isDefaultTheme() {
        return false;
    }

    /**
     * 生成主题顶部按钮选中颜色与默认颜色的状态图片
     * 如 3d home icon没有选中状态，需要加上选中状态
     */
    public static StateListDrawable createThemedSelectorDrawable(Context context, int aResID, int aSelectedResID) {
        // Two separate Drawables are loaded, and only the selected one is mutated and filtered
        // with the fixed color 0xFFDE5B5A. The normal icon therefore keeps its own colors even
        // when both ids are the same resource.
        Drawable aResIcon = context.getResources().getDrawable(aResID);
        Drawable aSelectedResIcon = context.getResources().getDrawable(aSelectedResID).mutate();
        aSelectedResIcon.setColorFilter(0xFFDE5B5A, PorterDuff.Mode.SRC_IN);

        // StateListDrawable uses the first entry whose states all match the view, so order
        // matters. A pressed or selected view gets the tinted icon even though it is also enabled.
        // The empty state set matches any view and must stay last as the fallback, for example for
        // a disabled, unpressed view.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_pressed}, aSelectedResIcon);
        sld.addState(new int[]{android.R.attr.state_selected}, aSelectedResIcon);
        sld.addState(new int[]{android.R.attr.state_enabled}, aResIcon);
        sld.addState(new int[]{}, aResIcon);
        return sld;
    }

    /**
     * Mutates before wrapping so the tint stays on this instance only. DrawableCompat.wrap may
     * return a different object than it was given, so callers must use the return value, as the
     * getters above do by reassigning.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }
}
