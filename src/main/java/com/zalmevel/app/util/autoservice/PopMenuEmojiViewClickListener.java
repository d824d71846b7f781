package com.zalmevel.app.util.autoservice;

/**
 * Clicks on the emoji row of a long-press menu.
 */
public interface PopMenuEmojiViewClickListener {

    void onEmojiClick(String emoji);

    void onExpandClick(boolean expand);
}
