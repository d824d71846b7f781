package com.zalmevel.app.imkit.emoji;

/**
 * A sticker group, looked up by its name.
 */
public class StickerCategory {
    private final String name;
    private final String title;

    public StickerCategory(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
