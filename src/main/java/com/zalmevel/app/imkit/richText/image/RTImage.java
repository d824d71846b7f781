package com.zalmevel.app.imkit.richText.image;

/**
 * An image placed in rich text, backed by a local file.
 */
public interface RTImage {
    String getFilePath();

    boolean exists();
}
