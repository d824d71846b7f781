package com.zalmevel.app.imkit.listener;

import java.util.List;

/**
 * Opens the picture/video picker of the chat input; the flags make the picked images or videos
 * burn-after-reading messages.
 */
public interface OnGalleryClick {
    void onGalleryClick(List<String> filePathList, boolean needBurnImage, boolean needBurnMedia);
}
