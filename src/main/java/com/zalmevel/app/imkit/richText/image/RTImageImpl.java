/*
 * Wraps a file path as an RTImage; exists reports false for a null path or a file that is not on
 * disk.
 */
package com.zalmevel.app.imkit.richText.image;

import java.io.File;

/**
 * {@link RTImage} for a local image file.
 */
public class RTImageImpl implements RTImage {

    private final String filePath;

    public RTImageImpl(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public boolean exists() {
        return filePath != null && new File(filePath).exists();
    }
}
