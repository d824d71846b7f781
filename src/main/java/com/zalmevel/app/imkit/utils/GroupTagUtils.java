/*
 * Decides from a flag string and the group's cross flag whether a group shows the tag for
 * cross-department or external groups, and styles a RoundTextView to match; isShowOutOrCrossTag
 * returns the same visibility decision without touching a view.
 */
package com.zalmevel.app.imkit.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.flyco.roundview.RoundTextView;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.util.language.LanguageUtil;

/**
 * @Description 显示 外部群 与 跨部门群 标签
 */
public class GroupTagUtils {
    /**
     * @param needShowOut  是否显示外部群,跨部门群;  1 跨部门群展示  2 外部群展示
     * @param crossGroup   当前群类型 跨部门群
     * @param mRtvOutGroup 外部群, 跨部门群;
     * @param mContext
     */
    public static void renderOutOrCrossGroupTag(Context mContext, RoundTextView mRtvOutGroup, boolean crossGroup, String needShowOut) {
        // A null or empty flag string always hides the tag.
        if (TextUtils.isEmpty(needShowOut)) {
            mRtvOutGroup.setVisibility(View.GONE);
        } else {
            // Both tag types use the same localized label; only the text and stroke colors differ.
            mRtvOutGroup.setText(LanguageUtil.getTextFromId("52997", "外部"));
            // Flags are matched as substrings, so a value holding both 1 and 2 enables both cases,
            // and the group's cross flag picks which one applies.
            if (needShowOut.contains("1") && crossGroup) {
                mRtvOutGroup.setVisibility(View.VISIBLE);
                mRtvOutGroup.setTextColor(ContextCompat.getColor(mContext, R.color.et_sys_cross_group));
                mRtvOutGroup.getDelegate().setStrokeColor(ContextCompat.getColor(mContext, R.color.et_sys_cross_group));
            } else if (needShowOut.contains("2") && !crossGroup) {
                mRtvOutGroup.setVisibility(View.VISIBLE);
                mRtvOutGroup.setTextColor(ContextCompat.getColor(mContext, R.color.et_outer_group));
                mRtvOutGroup.getDelegate().setStrokeColor(ContextCompat.getColor(mContext, R.color.et_outer_group));
            }else {
                mRtvOutGroup.setVisibility(View.GONE);
            }
        }
    }

    public static boolean isShowOutOrCrossTag(boolean crossGroup, String needShowOut) {
        if (TextUtils.isEmpty(needShowOut)) {
            return false;
        } else {
            if (needShowOut.contains("1") && crossGroup) {
                // Kept in step with the branches of renderOutOrCrossGroupTag.
                return true;
            } else return needShowOut.contains("2") && !crossGroup;
        }
    }
}
