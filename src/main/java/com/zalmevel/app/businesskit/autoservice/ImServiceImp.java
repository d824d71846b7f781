/*
 * Implements the IM service: file-preview and ignore-change calls are passed to helper classes,
 * and an emoji row is added to a pop menu. The emoji view is inserted as the first child of the
 * menu layout. Expanding it hides the sibling views and collapsing shows them again; the caller's
 * listener hears about each click first.
 */
package com.zalmevel.app.businesskit.autoservice;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.zalmevel.app.businesskit.util.CommonRequestHelper;
import com.zalmevel.app.businesskit.util.SecurityUtils;
import com.zalmevel.app.imkit.widget.PopMenuEmojiView;
import com.zalmevel.app.util.autoservice.ImService;
import com.zalmevel.app.util.autoservice.PopMenuEmojiViewClickListener;

/**
 * im接口服务
 */
public class ImServiceImp implements ImService {

    @Override
    public boolean isFileCanPreview(String previewType) {
        return CommonRequestHelper.isFileCanPreview(previewType);
    }

    @Override
    public void setIgnoreChange(boolean isIgnoreChange) {
        SecurityUtils.setIgnoreChange(isIgnoreChange);
    }

    @Override
    public void addPopMenuEmojiView(final LinearLayout contentView, final int itemSize, final boolean autoExpanded, final PopMenuEmojiViewClickListener mPopMenuEmojiViewClickListener) {
        // With no container, nothing is built or added.
        if (contentView == null) {return;}
        final PopMenuEmojiView mPopMenuEmojiView = new PopMenuEmojiView(contentView.getContext(), autoExpanded);
        mPopMenuEmojiView.setPopMenuEmojiViewClickListener(new PopMenuEmojiViewClickListener() {
            @Override
            public void onEmojiClick(String emoji) {
                if (mPopMenuEmojiViewClickListener != null) {
                    mPopMenuEmojiViewClickListener.onEmojiClick(emoji);
                }
            }

            @Override
            public void onExpandClick(boolean expand) {
                if (mPopMenuEmojiViewClickListener != null) {
                    mPopMenuEmojiViewClickListener.onExpandClick(expand);
                }

                // The divider is hidden only when there are no items and auto-expand is off. For
                // example, itemSize 0 with autoExpanded false hides it, while itemSize 3 shows it.
                // The captured values are re-checked on every expand click.
                if (itemSize <= 0 && !autoExpanded) {
                    mPopMenuEmojiView.hideDivide();
                } else {
                    mPopMenuEmojiView.showDivide();
                }

                //重新设置除PopMenuEmojiView之外其它子View的visible属性
                for (int i = 0; i < contentView.getChildCount(); i++) {
                    View childView = contentView.getChildAt(i);
                    if (!(childView instanceof PopMenuEmojiView)) {
                        // expand true sets every sibling to GONE so only the emoji view is left;
                        // false makes them VISIBLE again.
                        childView.setVisibility(expand ? View.GONE : View.VISIBLE);
                    }
                }
            }
        });

        if (itemSize <= 0 && !autoExpanded) {
            mPopMenuEmojiView.hideDivide();
        } else {
            mPopMenuEmojiView.showDivide();
        }
        // Index 0 puts the emoji row above the existing items. The container's width is then fixed
        // at 300dp whatever it was before.
        contentView.addView(mPopMenuEmojiView, 0);
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        params.width = SizeUtils.dp2px(300);
        contentView.setLayoutParams(params);
    }
}
