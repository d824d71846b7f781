package com.zalmevel.app.util.autoservice;

import android.widget.LinearLayout;

/**
 * IM helpers implemented by the business layer.
 */
public interface ImService {

    boolean isFileCanPreview(String previewType);

    void setIgnoreChange(boolean isIgnoreChange);

    /**
     * Adds the emoji row of a long-press menu into contentView.
     */
    void addPopMenuEmojiView(LinearLayout contentView, int itemSize, boolean autoExpanded,
                             PopMenuEmojiViewClickListener listener);
}
