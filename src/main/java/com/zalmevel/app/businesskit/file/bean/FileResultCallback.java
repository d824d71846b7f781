package com.zalmevel.app.businesskit.file.bean;

import java.util.List;

/**
 * Result of the file picker: the paths of the chosen files, or an error.
 */
public interface FileResultCallback {
    void onFileResultSuccess(List<String> pathList);

    void onFileResultError();
}
