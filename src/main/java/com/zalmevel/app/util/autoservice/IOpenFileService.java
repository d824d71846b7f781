package com.zalmevel.app.util.autoservice;

import android.app.Activity;

import com.zalmevel.app.util.FileType;

/**
 * Opens a local file, inside the app or with another app.
 */
public interface IOpenFileService {

    void openFile(Activity activity, String path, FileType fileType);

    /**
     * Lets the user pick another app for the file.
     */
    void openFileWithOut(Activity activity, String path, String mimeType);
}
