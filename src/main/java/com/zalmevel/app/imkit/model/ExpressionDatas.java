package com.zalmevel.app.imkit.model;

import java.io.File;
import java.util.List;

/**
 * Server reply of the sticker list: the user's collected stickers and the custom sticker groups.
 */
public class ExpressionDatas {

    public boolean status;
    public String msg;
    public Data data;

    public static class Data {
        public List<ExpressionItem> userEmojiList;
        public List<CustomEmojiGroup> customEmojiGroup;
    }

    public static class CustomEmojiGroup {
        public String id;
        public String name;
        public String icon;
        public List<ExpressionItem> customEmojiList;
    }

    public static class ExpressionItem {
        public String id;
        public String fileId;
        public String name;
        public int width;
        public int height;
        public long size;
        /** Original file name of the picture when it is added from a chat message. */
        public String msgFileName;
        /** Local copy to upload before adding; never sent or parsed. */
        public transient File file;
        /** Selection state in the manager screen. */
        public transient boolean isSelected;
    }
}
